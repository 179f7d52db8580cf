/*
 * Binds orders into rows of item_order, each showing the order number, title, requester name,
 * creation time and a coloured state badge. The base adapter takes a holder from getHolder and the
 * row layout from getLayoutResource. The holder finds its five text views in bindViews and fills
 * them in bindData, which hands the state code to setState to pick the badge text and background.
 */
package com.torvero.youke_android_client.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torvero.youke_android_client.BaseHolder;
import com.torvero.youke_android_client.BaseSimpleAdapter;
import com.torvero.youke_android_client.R;
import com.torvero.youke_android_client.model.Order;

import java.util.List;

/**
 * <pre>
 *     desc   :工单列表Adapter
 * </pre>
 * Keeps the caller's list, so rows appended by the caller show after notifyDataSetChanged.
 */
public class OrderListAdapter extends BaseSimpleAdapter<Order> {

	public OrderListAdapter(Context context, List<Order> mData) {
		super(context);
		this.mData = mData;
	}

	@Override
	protected BaseHolder<Order> getHolder() {
		return new BaseHolder<Order>() {
			TextView tv_order_no, tv_order_title, tv_state, tv_name, tv_time;

			@Override
			public void bindViews(View view) {
				tv_order_no = (TextView) view.findViewById(R.id.tv_order_no);
				tv_order_title = (TextView) view.findViewById(R.id.tv_order_title);
				tv_state = (TextView) view.findViewById(R.id.tv_state);
				tv_name = (TextView) view.findViewById(R.id.tv_name);
				tv_time = (TextView) view.findViewById(R.id.tv_time);
			}

			@Override
			public void bindData(Order item, int position) {
				tv_order_no.setText(item.getWnum());
				tv_order_title.setText(item.getTitle());
				tv_name.setText(item.getUserName());
				tv_time.setText(item.getCtime());
				// Every branch of setState sets both the text and the background, so a row bound
				// again never keeps the badge of an earlier order.
				setState(tv_state, item.getState());
			}
		};
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.item_order;
	}

	/** 工单状态：1 未受理，2 受理中，3 待回复，4 已解决，5 已关闭 */
	private void setState(TextView tv_state, String state) {
		if ("1".equals(state)) {
			tv_state.setText("未受理");
			tv_state.setBackgroundResource(R.drawable.work_rectangle_yellow);
		} else if ("2".equals(state)) {
			tv_state.setText("受理中");
			tv_state.setBackgroundResource(R.drawable.work_rectangle_red);
		} else if ("3".equals(state)) {
			tv_state.setText("待回复");
			tv_state.setBackgroundResource(R.drawable.work_rectangle_red);
		} else if ("4".equals(state)) {
			tv_state.setText("已解决");
			tv_state.setBackgroundResource(R.drawable.work_rectangle_green);
		} else if ("5".equals(state)) {
			tv_state.setText("已关闭");
			tv_state.setBackgroundResource(R.drawable.work_rectangle_green);
		} else {
			tv_state.setText("");
			tv_state.setBackgroundResource(0);
		}
	}
}
