/*
 * Shows a pull-to-refresh screen of seven tappable rows, each with a text view for one value.
 * onCreateView inflates the layout, and initView wires up the refresh control and row clicks and
 * then starts a refresh. A refresh only drives the spinner. With a network it is hidden after 1.5
 * seconds. Without one it is hidden at once and a short toast is shown.
 */
package com.torvero.youke_android_client.ui.order;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennevan.applib.swipe.SwipeRefreshLayout;
import com.rennevan.applib.util.NetUtil;
import com.torvero.youke_android_client.R;

public class OrderAttrFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {
	private View view;
	private SwipeRefreshLayout refreshLayout;
	private LinearLayout ll_name;
	private LinearLayout ll_phone;
	private LinearLayout ll_email;
	private LinearLayout ll_kefu;
	private LinearLayout ll_state;
	private LinearLayout ll_type;
	private LinearLayout ll_level;
	private TextView tv_name;
	private TextView tv_phone;
	private TextView tv_email;
	private TextView tv_kefu;
	private TextView tv_state;
	private TextView tv_type;
	private TextView tv_level;
	
	/**
	 * Bound to the looper of the thread that constructs the fragment, so every post below runs on
	 * that thread after the current callback returns.
	 */
	private Handler mHandler=new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, and the fragment manager attaches the returned view itself.
		view=inflater.inflate(R.layout.activity_order_attr, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		refreshLayout=(SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
		ll_name=(LinearLayout) view.findViewById(R.id.ll_name);
		ll_phone=(LinearLayout) view.findViewById(R.id.ll_phone);
		ll_email=(LinearLayout) view.findViewById(R.id.ll_email);
		ll_kefu=(LinearLayout) view.findViewById(R.id.ll_kefu);
		ll_state=(LinearLayout) view.findViewById(R.id.ll_state);
		ll_type=(LinearLayout) view.findViewById(R.id.ll_type);
		ll_level=(LinearLayout) view.findViewById(R.id.ll_level);
		tv_name=(TextView) view.findViewById(R.id.tv_name);
		tv_phone=(TextView) view.findViewById(R.id.tv_phone);
		tv_email=(TextView) view.findViewById(R.id.tv_email);
		tv_kefu=(TextView) view.findViewById(R.id.tv_kefu);
		tv_state=(TextView) view.findViewById(R.id.tv_state);
		tv_type=(TextView) view.findViewById(R.id.tv_type);
		tv_level=(TextView) view.findViewById(R.id.tv_level);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColor(
        		android.R.color.holo_blue_bright,
        		android.R.color.holo_green_light,
        		android.R.color.holo_orange_light,
        		android.R.color.holo_red_light
        );
		refreshLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
		ll_name.setOnClickListener(this);
		ll_phone.setOnClickListener(this);
		ll_email.setOnClickListener(this);
		ll_kefu.setOnClickListener(this);
		ll_state.setOnClickListener(this);
		ll_type.setOnClickListener(this);
		ll_level.setOnClickListener(this);
		// Showing the spinner is queued instead of done inline, so it runs after onCreateView
		// returns. Posts made by onRefresh line up behind it, so without a network the spinner is
		// turned on and then straight off again.
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
			}
		});
		onRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
	}

	@Override
	public void onRefresh() {
		// With a network, the delay is the only work done: the spinner turned on by the queued
		// post is cleared 1500 ms later.
		if(NetUtil.isAvailable(getActivity())){
			mHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					refreshLayout.setRefreshing(false);
				}
			}, 1500);
		}else{
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					if(refreshLayout.isRefreshing()){
						refreshLayout.setRefreshing(false);
					}
					if(refreshLayout.isLoading()){
						refreshLayout.setLoading(false);
					}
				}
			});
			// getActivity() is the toast's context, so this relies on the fragment being attached
			// when a refresh runs.
			Toast.makeText(getActivity(), "当前网络不可用", Toast.LENGTH_SHORT).show();
		}
	}

}
