/*
 * Lists work orders of one type in pages: pull down to reload from page 1, pull up to append the
 * next page. The type comes from the intent extra set by OrderFragment and chooses both the title
 * and the server query. page is shared by onRefresh, onLoad and loadData. The first two set it,
 * and loadData requests it and lowers it again when a later page cannot be had. Tapping a row
 * opens OrderDetailAty with that order's number and id.
 */
package com.torvero.youke_android_client.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennevan.applib.swipe.SwipeRefreshLayout;
import com.rennevan.applib.util.NetUtil;
import com.torvero.framework.net.NetResponse;
import com.torvero.framework.net.RequestCallBack;
import com.torvero.youke_android_client.BaseActivity;
import com.torvero.youke_android_client.R;
import com.torvero.youke_android_client.adapter.OrderListAdapter;
import com.torvero.youke_android_client.model.Order;
import com.torvero.yst.api.Const;

import java.util.ArrayList;
import java.util.List;

public class OrderListAty extends BaseActivity implements 
SwipeRefreshLayout.OnRefreshListener,SwipeRefreshLayout.OnLoadListener,AdapterView.OnItemClickListener{
	/**
	 * Page number, counted from 1, of the last page asked for. loadData reads it both when sending
	 * the request and inside the callback.
	 */
	private int page=1;
	private SwipeRefreshLayout refreshLayout;;
	private ListView lv_container;
	private TextView tv_no_data;
	private OrderListAdapter mAdapter;
	/**
	 * The same list the adapter holds after a first-page load, so onItemClick positions line up
	 * with the rows shown.
	 */
	private List<Order> mData=new ArrayList<>();
	
	private int type;
	
	private Handler mHandler= new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		refreshLayout=(SwipeRefreshLayout) findViewById(R.id.refreshLayout);
		lv_container=(ListView) findViewById(R.id.lv_container);
		tv_no_data=(TextView) findViewById(R.id.tv_no_data);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadListener(this);
		refreshLayout.setColor(
        		android.R.color.holo_blue_bright,
        		android.R.color.holo_green_light,
        		android.R.color.holo_orange_light,
        		android.R.color.holo_red_light
        );
		refreshLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		// Defaults to -1 when the extra is absent. It is sent to the server as text, so type 4
		// becomes "4".
		type=getIntent().getIntExtra("type", -1);
		switch (type) {
		case -1:
			initActionBar("出错了");
			break;
		case 1:
			initActionBar("我未解决的工单");
			break;
		case 2:
			initActionBar("所有未指派的新工单");
			break;
		case 3:
			initActionBar("已指派未解决的工单");
			break;
		case 4:
			initActionBar("所有未解决的工单");
			break;
		case 5:
			initActionBar("我已解决的工单");
			break;
		case 6:
			initActionBar("所有已解决的工单");
			break;
		default:
			initActionBar("出错了");
			break;
		}
		lv_container.setOnItemClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from page 1 every time the activity comes to the front, including when returning
		// from an order's details.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);				
			}
		});
		onRefresh();
	};
	
	private  void loadData(){
		if(NetUtil.isAvailable(this)){
			// Passes the current page and 10 as the size argument, along with the company and
			// operator ids.
			serverDao.getWorksList(Const.comId, getOpid(), type+"", page, 10, new RequestCallBack<List<Order>>() {
				
				@Override
				public void start() {
					
					
				}
				
				@Override
				public void finish(NetResponse<List<Order>> result) {
					if(refreshLayout.isRefreshing()){
						refreshLayout.setRefreshing(false);
					}
					if(refreshLayout.isLoading()){
						refreshLayout.setLoading(false);
					}
					if(result.netMsg.success){
						// An empty first page empties the list the adapter holds and returns, so
						// no rows from an earlier load remain under the notice.
						if(page==1){
							if(result.content.size()==0){
								tv_no_data.setVisibility(View.VISIBLE);
								mData.clear();
								if(mAdapter!=null) mAdapter.notifyDataSetChanged();
								return;
							}else{
								tv_no_data.setVisibility(View.GONE);
							}
							// A page-1 result replaces mData outright. Later pages are appended to
							// that same list, which the adapter shares.
							mData=result.content;
						}else{
							mData.addAll(result.content);
						}
						// page is read when this runs, not when it was posted. Page 1 gets a fresh
						// adapter. Later pages only notify the adapter and move the list down one
						// row from its first visible position.
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								if(page == 1){
									mAdapter=new OrderListAdapter(OrderListAty.this, mData);
									lv_container.setAdapter(mAdapter);
									mAdapter.notifyDataSetChanged();
								}else if(mAdapter!=null){
									mAdapter.notifyDataSetChanged();
									lv_container.setSelection(lv_container.getFirstVisiblePosition()+1);
								}
							}
						});
					}else{
						if(page==1){
							tv_no_data.setVisibility(View.VISIBLE);
						}else{
							// Undoes the increment from onLoad: a failed page 3 puts page back to
							// 2, so the next pull-up asks for 3 again.
							page--;
						}
					}
				}
			});
			
		}else{
			// Page 1 is never lowered, so page stays at least 1.
			if(page>1){
				page--;
			}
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
			showMsg("当前网络不可用");
		}
	}

	@Override
	public void onLoad() {
		// page is raised before the request; loadData lowers it again when that page is not had.
		// Pages after the last one add nothing.
		page++;
		loadData();
	}

	@Override
	public void onRefresh() {
		page=1;
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent(this,OrderDetailAty.class);
		// wnum is passed as order_no, which OrderDetailAty shows in its title.
		intent.putExtra("order_no", mData.get(position).getWnum());
		intent.putExtra("wid", mData.get(position).getId());
		startActivity(intent);
	}

}
