/*
 * Shows a pull-to-refresh list of saved phrases loaded from the server. A tap returns the phrase's
 * content to the calling screen. The top bar opens the add screen, and a long press offers
 * deletion. Creation, each resume and each pull all go through loadData. When loadData's callback
 * has a non-empty result, it stores the list in mData and builds a ListAdapter over that same list
 * object. deleteItem later removes from mData by position and notifies mAdapter, so both work on
 * one shared list.
 */
package com.torvero.youke_android_client.ui.c;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rennevan.applib.swipe.SwipeRefreshLayout;
import com.rennevan.applib.util.NetUtil;
import com.torvero.framework.net.NetResponse;
import com.torvero.framework.net.RequestCallBack;
import com.torvero.youke_android_client.BaseActivity;
import com.torvero.youke_android_client.R;
import com.torvero.youke_android_client.model.CommonLang;
import com.torvero.youke_android_client.util.DeviceUtil;
import com.torvero.yst.api.Const;

import java.util.ArrayList;
import java.util.List;

public class CommomLangAty extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
	private SwipeRefreshLayout mRefresh;
	private ListView lv_container;
	/**
	 * Replaced wholesale on every non-null load result, and the adapter keeps a reference to that
	 * same list.
	 */
	private List<CommonLang> mData = new ArrayList<CommonLang>();
	private ListAdapter mAdapter;
	private Handler mHandler = new Handler();
	private TextView tv_no_data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_lang);
		lv_container = (ListView) findViewById(R.id.lv_container);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		mRefresh = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
		mRefresh.setOnRefreshListener(this);
		mRefresh.setColor(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		mRefresh.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
		lv_container.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.putExtra("content", mData.get(position).getContent());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		ImageButton btn_left = (ImageButton) il_topbar.findViewById(R.id.lift_ibtn);
		TextView tv_title = (TextView) il_topbar.findViewById(R.id.headline_tv);
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.right_tv);
		tv_title.setText("常用语");
		btn_left.setOnClickListener(listener);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("添加");
		tv_right.setOnClickListener(listener);
		
		// Posted rather than called directly, so the spinner is switched on in a later pass of the
		// main loop, after onCreate has returned.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mRefresh.setRefreshing(true);
			}
		});
		onRefresh();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, for example after AddCommonLangAty closes, so a
		// newly added phrase shows without a manual pull.
		loadData();
	}
	
	private void loadData(){
		// When offline, both the refresh and load indicators are stopped in a posted task so a
		// started pull does not spin forever, and the list is left as it is.
		if(!NetUtil.isAvailable(this)){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(mRefresh.isRefreshing()){
						mRefresh.setRefreshing(false);
					}
					if(mRefresh.isLoading()){
						mRefresh.setLoading(false);
					}
				}
			});
			showMsg("当前网络不可用");
		}else{
			// The third argument is the current time in milliseconds as a decimal string.
			serverDao.getCommonLangList(Const.comId, System.currentTimeMillis()+"", new RequestCallBack<List<CommonLang>>() {
				@Override
				public void start() {
					
				}
				@Override
				public void finish(NetResponse<List<CommonLang>> result) {
					// Stopped before the result is examined, so the spinner ends whether or not
					// data came back.
					if(mRefresh.isRefreshing()) mRefresh.setRefreshing(false);
					if(result.content != null){
						mData = result.content;
						// An empty result hides the list and shows the no-data text. The
						// adapter is not replaced.
						if(mData.size() == 0){
							lv_container.setVisibility(View.GONE);
							tv_no_data.setVisibility(View.VISIBLE);
						}else{
							// A new adapter is built over the new list on every non-empty load,
							// and mAdapter always points at the adapter the ListView shows.
							mAdapter = new ListAdapter(mData);
							lv_container.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();	
							lv_container.setVisibility(View.VISIBLE);
							tv_no_data.setVisibility(View.GONE);
						}
					}else{
						// A null result shows the no-data text but leaves the list's visibility
						// and adapter unchanged.
						tv_no_data.setVisibility(View.VISIBLE);
						Toast.makeText(CommomLangAty.this, "暂无数据",1000).show();
					}
				}
			});
		}
	}
	
	/**
	 * Shared by the top bar's back button, which closes the screen, and its right-hand text, which
	 * opens the add screen.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lift_ibtn:
				finish();
				break;
			case R.id.right_tv:
				startActivity(new Intent(CommomLangAty.this,AddCommonLangAty.class));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reads rows straight from the list passed in, which is the activity's mData, so a removal
	 * there shows after notifyDataSetChanged.
	 */
	class ListAdapter extends BaseAdapter{
		private List<CommonLang> mData;
		private LayoutInflater inflater;
		public ListAdapter(List<CommonLang> mData) {
			this.mData = mData;
			inflater = LayoutInflater.from(CommomLangAty.this);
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
			// Positions serve as ids, so the id passed through performItemClick equals the row
			// index.
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_common_lang, null);
			}
			TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			LinearLayout ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
			final CommonLang item = mData.get(position);
			tv_content.setText(item.getContent());
			// Rows are recycled, so the listeners are set again on every bind to capture the current
			// item and position. The row takes the touch, so a tap hands itself on to the list.
			ll_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Routes the tap to the list's item listener set in onCreate, which returns
					// this row's content and finishes.
					lv_container.performItemClick(v, position, position);
				}
			});
			ll_content.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					View view = LayoutInflater.from(CommomLangAty.this).inflate(R.layout.layout_delete_msg_dialog, null);
					final Dialog dialog = new Dialog(CommomLangAty.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(view);
					dialog.show();
					TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);
					tv_delete.setText("删除");
					// Makes the delete text as wide as the screen, so the whole dialog row takes
					// the tap.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(DeviceUtil.getScreenWidth(CommomLangAty.this), 
							LinearLayout.LayoutParams.WRAP_CONTENT));
					tv_delete.setLayoutParams(params);
					tv_delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// notifyDataSetChanged here runs before the server answers, and the
							// row is removed only later in deleteItem's callback on success.
							deleteItem(item.getId(),position);
							notifyDataSetChanged();
							dialog.dismiss();
						}
					});
					return false;
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Sends the delete for the given id, shows a progress dialog while it runs, and removes the
	 * entry at the position captured when the row was bound.
	 */
	public void deleteItem(String cid,final int position){
		serverDao.doDeleteCommonLang(Const.comId, cid, System.currentTimeMillis()+"", new RequestCallBack<String>() {
			@Override
			public void start() {
				showDialog(CommomLangAty.this);
			}
			@Override
			public void finish(NetResponse<String> result) {
				finishDialog();
				// On failure nothing changes and no message is shown.
				if(result.netMsg.success){
					Toast.makeText(CommomLangAty.this, "删除成功",1000).show();
					mData.remove(position);
					mAdapter.notifyDataSetChanged();
					// With the last phrase deleted, e.g. a one-item list removing position 0, the
					// count drops to 0 and the no-data text appears.
					if(mAdapter.getCount() == 0){
						tv_no_data.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}
	
	@Override
	public void onRefresh() {
		loadData();
	}
}
