package com.torvero.youke_android_client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvero.youke_android_client.R;
import com.torvero.youke_android_client.model.Order;

import java.util.List;

/**
 * <pre>
 *     desc   :工单列表Adapter
 * </pre>
 * Keeps the caller's list, so rows appended by the caller show after notifyDataSetChanged.
 */
public class OrderListAdapter extends BaseAdapter {
	private Context context;
	private List<Order> mData;

	public OrderListAdapter(Context context, List<Order> mData) {
		this.context = context;
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order, parent, false);
			holder = new ViewHolder();
			holder.tv_order_no = (TextView) convertView.findViewById(R.id.tv_order_no);
			holder.tv_order_title = (TextView) convertView.findViewById(R.id.tv_order_title);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Order item = mData.get(position);
		holder.tv_order_no.setText(item.getWnum());
		holder.tv_order_title.setText(item.getTitle());
		holder.tv_name.setText(item.getUserName());
		holder.tv_time.setText(item.getCtime());
		setState(holder.tv_state, item.getState());
		return convertView;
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

	static class ViewHolder {
		TextView tv_order_no, tv_order_title, tv_state, tv_name, tv_time;
	}
}
