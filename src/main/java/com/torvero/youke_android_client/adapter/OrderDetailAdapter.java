package com.torvero.youke_android_client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvero.youke_android_client.R;
import com.torvero.youke_android_client.model.OrderDetail;

import java.util.List;

/**
 * <pre>
 *     desc   :工单回复列表Adapter
 * </pre>
 */
public class OrderDetailAdapter extends BaseAdapter {
	private Context context;
	private List<OrderDetail> mData;

	public OrderDetailAdapter(Context context, List<OrderDetail> mData) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order_detail, parent, false);
		}
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
		OrderDetail item = mData.get(position);
		tv_name.setText(item.getUserName());
		tv_time.setText(item.getCtime());
		tv_content.setText(item.getContent());
		return convertView;
	}
}
