/*
 * A fragment that shows one work order's title and state in a list header, followed by a paged
 * list of its replies, with pull-to-refresh and pull-to-load. The page field is shared state:
 * onRefresh sets it to 1, onLoad increments it, and loadData reads it to choose which requests to
 * send and whether to replace or append the results. Page 1 also fetches the order detail for the
 * header. When the device is offline or a later page fails, page is decremented, so the next load
 * asks for the same page again. The refresh and load spinners are cleared right away when offline,
 * or 1.5 s after a request is sent.
 */
package com.torvero.youke_android_client.ui.order;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rennevan.applib.swipe.SwipeRefreshLayout;
import com.rennevan.applib.util.NetUtil;
import com.torvero.framework.net.NetResponse;
import com.torvero.framework.net.RequestCallBack;
import com.torvero.youke_android_client.BaseActivity;
import com.torvero.youke_android_client.R;
import com.torvero.youke_android_client.adapter.OrderDetailAdapter;
import com.torvero.youke_android_client.model.OrderDetail;
import com.torvero.yst.api.Const;

import java.util.ArrayList;
import java.util.List;

public class OrderReplayFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

	private View view;
	private BaseActivity baseAty;
	/**
	 * Read from the host activity's Intent extra "wid" and sent with both requests.
	 */
	private String wid;
	private SwipeRefreshLayout refreshLayout;
	private ListView lv_container;
	private TextView tv_no_data;
	private View header;
	private TextView tv_title;
	private TextView tv_state;

	private Handler mHandler = new Handler();
	private OrderDetailAdapter mAdapter;
	/**
	 * On page 1 this field is replaced by the response list, so the adapter has to be rebuilt
	 * rather than notified.
	 */
	private List<OrderDetail> mData = new ArrayList<OrderDetail>();
	private OrderDetail orderDetail = new OrderDetail();

	/**
	 * A 1-based page number for the reply list.
	 */
	private int page = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.activity_order_replay, null);

		refreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.refreshLayout);
		tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
		baseAty = (BaseActivity) getActivity();
		wid = getActivity().getIntent().getStringExtra("wid");

		lv_container = (ListView) view.findViewById(R.id.lv_container);

		refreshLayout.setColor(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		refreshLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadListener(this);

		header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_order_replay_header, null);
		tv_title = (TextView) header.findViewById(R.id.tv_title);
		tv_state = (TextView) header.findViewById(R.id.tv_order_state);
		lv_container.addHeaderView(header);

		// Posted so the spinner is started from the handler's queue after onCreateView has run,
		// rather than during view creation.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
			}
		});
		// Called directly, so page 1 is fetched as soon as the view is created.
		onRefresh();

		return view;
	}

	private void loadData() {
		if (!NetUtil.isAvailable(getActivity())) {
			// Undoes onLoad's increment; for example, a failed load of page 3 leaves page at 2.
			// Page 1 is never decremented.
			if (page > 1) {
				page--;
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (refreshLayout.isRefreshing()) {
						refreshLayout.setRefreshing(false);
					}
					if (refreshLayout.isLoading()) {
						refreshLayout.setLoading(false);
					}
				}
			});
			Toast.makeText(getActivity(), "当前网络不可用", Toast.LENGTH_SHORT).show();
		} else {
			// The spinners are cleared on a fixed 1500 ms timer, not when either response arrives.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (refreshLayout.isRefreshing()) {
						refreshLayout.setRefreshing(false);
					}
					if (refreshLayout.isLoading()) {
						refreshLayout.setLoading(false);
					}
				}
			}, 1500);
			
			// The header is filled only when the first page is loaded.
			if (page == 1) {
				baseAty.serverDao.getWorksDetail(Const.comId,baseAty.getOpid(), wid, new RequestCallBack<OrderDetail>() {
					
					@Override
					public void start() {
					}
					
					@Override
					public void finish(NetResponse<OrderDetail> result) {
						if (result.netMsg.success) {
							orderDetail = result.content;
							tv_title.setText(orderDetail.getTitle());
							
							// States 1 to 5 each set a label and a background colour; any other
							// value leaves the header as it was.
							int state = Integer.parseInt(orderDetail.getState());
							switch (state) {
							case 1:
								tv_state.setText("未受理");
								tv_state.setBackgroundResource(R.drawable.work_rectangle_yellow);
								break;
							case 2:
								tv_state.setText("受理中");
								tv_state.setBackgroundResource(R.drawable.work_rectangle_red);
								break;
							case 3:
								tv_state.setText("待回复");
								tv_state.setBackgroundResource(R.drawable.work_rectangle_red);
								break;
							case 4:
								tv_state.setText("已解决");
								tv_state.setBackgroundResource(R.drawable.work_rectangle_green);
								break;
							case 5:
								tv_state.setText("已关闭");
								tv_state.setBackgroundResource(R.drawable.work_rectangle_green);
								break;
							}
							
							
						}
					}
				});
			}
			
			// Sent on every load, with the current page number.
			baseAty.serverDao.getWorksReplyList(Const.comId,baseAty.getOpid(), wid, page, new RequestCallBack<List<OrderDetail>>() {
				
				@Override
				public void start() {
		
					
				}
				
				@Override
				public void finish(NetResponse<List<OrderDetail>> result) {
					if (result.netMsg.success) {
						// Page 1 replaces the whole list; later pages are appended to it.
						if (page == 1) {
							mData = result.content;
							tv_no_data.setVisibility(View.GONE);
						}else {
							mData.addAll(result.content);
						}
						
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// A new adapter is needed on page 1 because mData now points to a
								// different list, and on a later page if page 1 never arrived.
								if (page == 1 || mAdapter == null) {
									mAdapter = new OrderDetailAdapter(getActivity(), mData); 
									lv_container.setAdapter(mAdapter);
									mAdapter.notifyDataSetChanged();
								}else {
									mAdapter.notifyDataSetChanged();
									// After appending, the list moves one row down from the first
									// visible row.
									lv_container.setSelection(lv_container.getFirstVisiblePosition() + 1);
								}
							}
						});
						
					} else {
						// The empty notice is shown only when the first page fails, and hidden when a
						// first page arrives. A later page that fails is asked for again next time.
						if (page == 1) {
							tv_no_data.setVisibility(View.VISIBLE);
						} else {
							page--;
						}
					}
				}
			});
			
			
			
		}
	}

	@Override
	public void onRefresh() {
		page =1;
		loadData();

	}

	/**
	 * Incremented before loading; loadData rolls it back if the device is offline or the request
	 * fails.
	 */
	@Override
	public void onLoad() {
		page++;
		loadData();
	}

}
