/*
 * Shows six work-order counts in a pull-to-refresh view and opens the matching order list when a
 * count row is tapped. The counts come from one server request made through the host activity's
 * serverDao. Its callback stops the spinner and copies six JSON fields into the text views.
 * onCreateView builds the view, queues the spinner and triggers a load, and pulling down calls the
 * same loadData. The host activity must be a BaseActivity, because initView casts getActivity() to
 * it and every request and message goes through that reference.
 */
package com.torvero.youke_android_client.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennevan.applib.swipe.SwipeRefreshLayout;
import com.rennevan.applib.util.NetUtil;
import com.torvero.framework.net.NetResponse;
import com.torvero.framework.net.RequestCallBack;
import com.torvero.youke_android_client.BaseActivity;
import com.torvero.youke_android_client.R;
import com.torvero.yst.api.Const;

import org.json.JSONObject;

public class OrderFragment extends Fragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener{
	private View view;
	private RelativeLayout rl_my_unsolved;
	private RelativeLayout rl_all_unassigned;
	private RelativeLayout rl_assigned_unsolved;
	private RelativeLayout rl_all_unsolved;
	private RelativeLayout rl_my_solved;
	private RelativeLayout rl_all_solved;
	private TextView tv_my_unsolved_count;
	private TextView tv_all_unassigned_count;
	private TextView tv_assigned_unsolved_count;
	private TextView tv_all_unsolved_count;
	private TextView tv_my_solved_count;
	private TextView tv_all_solved_count;
	private SwipeRefreshLayout refreshLayout;
	
	private BaseActivity baseActivity;
	
	/**
	 * Posts run on the looper of the thread that constructs the fragment, after the current
	 * callback returns.
	 */
	private Handler mHandler = new Handler();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.activity_order, null);
		initView(view);
		// Queued so the spinner appears after the view is returned. The request callback only
		// clears it if it is still showing.
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
			}
		});
		// initView has already called loadData, so creating the view sends the count request
		// twice.
		onRefresh();
		return view;
	}
	private void initView(View view) {
		rl_my_unsolved=(RelativeLayout) view.findViewById(R.id.rl_my_unsolved);
		rl_all_unassigned=(RelativeLayout) view.findViewById(R.id.rl_all_unassigned);
		rl_assigned_unsolved=(RelativeLayout) view.findViewById(R.id.rl_assigned_unsolved);
		rl_all_unsolved=(RelativeLayout) view.findViewById(R.id.rl_all_unsolved);
		rl_my_solved=(RelativeLayout) view.findViewById(R.id.rl_my_solved);
		rl_all_solved=(RelativeLayout) view.findViewById(R.id.rl_all_solved);
		tv_my_unsolved_count=(TextView) view.findViewById(R.id.tv_my_unsolved_count);
		tv_all_unassigned_count=(TextView) view.findViewById(R.id.tv_all_unassigned_count);
		tv_assigned_unsolved_count=(TextView) view.findViewById(R.id.tv_assigned_unsolved);
		tv_all_unsolved_count=(TextView) view.findViewById(R.id.tv_all_unsolved);
		tv_my_solved_count=(TextView) view.findViewById(R.id.tv_my_solved);
		tv_all_solved_count=(TextView) view.findViewById(R.id.tv_all_solved);
		refreshLayout=(SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColor(
        		android.R.color.holo_blue_bright,
        		android.R.color.holo_green_light,
        		android.R.color.holo_orange_light,
        		android.R.color.holo_red_light
        );
        refreshLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
		// Must be set before the loadData call at the end of this method, which uses it for
		// serverDao, getOpid and showMsg.
		baseActivity=(BaseActivity) getActivity();
		rl_all_solved.setOnClickListener(this);
		rl_all_unassigned.setOnClickListener(this);
		rl_assigned_unsolved.setOnClickListener(this);
		rl_all_unsolved.setOnClickListener(this);
		rl_my_solved.setOnClickListener(this);
		rl_my_unsolved.setOnClickListener(this);
		loadData();
	}
	@Override
	public void onClick(View v) {
		// The type extra tells OrderListAty which list to request and which title to show. It
		// handles 1 to 6, and any other value, or a missing one, gets its error title.
		Intent intent=new Intent(getActivity(),OrderListAty.class);
		switch (v.getId()) {
		case R.id.rl_my_unsolved:
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.rl_all_unassigned:
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.rl_assigned_unsolved:
			intent.putExtra("type", 3);
			startActivity(intent);
			break;
		case R.id.rl_all_unsolved:
			intent.putExtra("type", 4);
			startActivity(intent);
			break;
		case R.id.rl_my_solved:
			intent.putExtra("type", 5);
			startActivity(intent);
			break;
		case R.id.rl_all_solved:
			intent.putExtra("type", 6);
			startActivity(intent);
			break;
		}
	}

	private  void loadData(){
		if(NetUtil.isAvailable(getActivity())){
			// Const.comId and the operator id from the host activity are the arguments that select
			// the counts returned.
			baseActivity.serverDao.getWorksCount(Const.comId, baseActivity.getOpid(), new RequestCallBack<String>() {
				
				@Override
				public void start() {
					
					
				}
				
				@Override
				public void finish(NetResponse<String> result) {
					// Stopped whether or not the request succeeded, so a failed pull does not
					// leave the spinner running.
					if(refreshLayout.isRefreshing()){
						refreshLayout.setRefreshing(false);
					}
					if(result.netMsg.success){
						try {
							// optString gives an empty string for a missing key, so an absent
							// count shows as blank. A body that is not valid JSON throws here, and
							// the catch drops it, leaving the previous counts on screen.
							JSONObject mData=new JSONObject(result.content);
							tv_my_unsolved_count.setText(mData.optString("my_unsolve"));
							tv_all_unassigned_count.setText(mData.optString("all_unallocation"));
							tv_assigned_unsolved_count.setText(mData.optString("allocated_unsolve"));
							tv_all_unsolved_count.setText(mData.optString("all_unsolve"));
							tv_my_solved_count.setText(mData.optString("my_solved"));
							tv_all_solved_count.setText(mData.optString("all_solved"));
						} catch (Exception e) {
						}
					}
				}
			});
		}else{
			// Without a network, the spinner flags are cleared through the handler, behind the
			// queued show from onCreateView, and a notice goes out through the host activity.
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
			baseActivity.showMsg("当前网络不可用");
		}
	}
	@Override
	public void onRefresh() {
		loadData();
		
	}




}
