/*
 * Binds order replies into rows of item_order_detail, each showing the reply's author name, time
 * and text. The base adapter asks getHolder for a row holder and getLayoutResource for the row
 * layout. The holder looks up its three text views once in bindViews and fills them from each item
 * in bindData.
 */
package com.torvero.youke_android_client.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torvero.youke_android_client.BaseHolder;
import com.torvero.youke_android_client.BaseSimpleAdapter;
import com.torvero.youke_android_client.R;
import com.torvero.youke_android_client.model.OrderDetail;

import java.util.List;

/**
 * <pre>
 *     desc   :工单回复列表Adapter
 * </pre>
 * Keeps the caller's list, so rows appended by the caller show after notifyDataSetChanged.
 */
public class OrderDetailAdapter extends BaseSimpleAdapter<OrderDetail> {

	public OrderDetailAdapter(Context context, List<OrderDetail> mData) {
		super(context);
		this.mData = mData;
	}

	@Override
	protected BaseHolder<OrderDetail> getHolder() {
		return new BaseHolder<OrderDetail>() {
			TextView tv_name, tv_time, tv_content;

			@Override
			public void bindViews(View view) {
				tv_name = (TextView) view.findViewById(R.id.tv_name);
				tv_time = (TextView) view.findViewById(R.id.tv_time);
				tv_content = (TextView) view.findViewById(R.id.tv_content);
			}

			@Override
			public void bindData(OrderDetail item, int position) {
				// The three values are shown exactly as the model holds them, with no formatting
				// of the time string.
				tv_name.setText(item.getUserName());
				tv_time.setText(item.getCtime());
				tv_content.setText(item.getContent());
			}
		};
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.item_order_detail;
	}
}
