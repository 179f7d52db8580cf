/*
 * Fills the rows of a browsing-history list from TrajectoryInfo items using the row layout named
 * in getLayoutResource. getHolder returns an anonymous BaseHolder: bindViews looks up the row's
 * image and text views into its fields, and bindData then writes one item into them. bindData
 * relies on those fields, so bindViews must run on a row before bindData does.
 */
package com.torvero.youke_android_client.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennevan.applib.util.DateUtil;
import com.torvero.framework.base.LogOut;
import com.torvero.youke_android_client.BaseHolder;
import com.torvero.youke_android_client.BaseSimpleAdapter;
import com.torvero.youke_android_client.R;
import com.torvero.youke_android_client.model.TrajectoryInfo;

/**
 * <pre>
 *     desc   :我的浏览足迹列表Adapter
 * </pre>
 */

public class TrajectoryListAdapter extends BaseSimpleAdapter<TrajectoryInfo> {
	protected static final String TAG = "TrajectoryListAdapter";
	public TrajectoryListAdapter(Context context) {
		super(context);
	}

	@Override
	protected BaseHolder<TrajectoryInfo> getHolder() {
		return new BaseHolder<TrajectoryInfo>() {
			ImageView item_shop_iv;
			TextView item_shop_name_tv;
			TextView item_browse_count_tv;
			TextView item_browse_time_tv;
			TextView item_browse_date;
			TextView item_shop_money;
			@Override
			public void bindViews(View parentView) {
				item_shop_iv = (ImageView)parentView.findViewById(R.id.item_shop_iv);
				item_shop_name_tv = (TextView)parentView.findViewById(R.id.item_shop_name_tv);
				item_browse_count_tv = (TextView)parentView.findViewById(R.id.item_browse_count_tv);
				item_browse_time_tv = (TextView)parentView.findViewById(R.id.item_browse_time_tv);
				item_browse_date = (TextView)parentView.findViewById(R.id.item_browse_date);
				item_shop_money = (TextView)parentView.findViewById(R.id.item_shop_money);
			}

			@Override
			public void bindData(TrajectoryInfo item, int position) {
				// A null item is logged with its position and skipped, so the row keeps whatever
				// it showed before.
				if (item == null) {
					LogOut.d(TAG, "bindData>>>position:"+position+"=null");
					return;
				}
				ImageLoader.getInstance().displayImage(item.imgSrc, item_shop_iv);
				item_shop_name_tv.setText(item.title);
				item_browse_count_tv.setText(item.inSum);
				item_browse_time_tv.setText(item.viSum);
				// lastTime must be a decimal string of epoch milliseconds; Long.valueOf throws
				// NumberFormatException on anything else or on null. The value is shown as, for
				// example, "2021-03-05 14:07".
				item_browse_date.setText(DateUtil.millisecondTodateStr(Long.valueOf(item.lastTime), "yyyy-MM-dd HH:mm"));
				item_shop_money.setText(item.goodsPrice);
			}
			
			
			
		};
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.listview_item_shop;
	}
	
}
