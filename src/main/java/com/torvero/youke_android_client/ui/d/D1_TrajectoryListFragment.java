/*
 * Shows a guest's trajectory entries in a ListView, using the same guest-position request as the
 * map view. onCreateView inflates the layout, reads uid from the hosting activity's intent and
 * calls loadData. The callback installs a ListAdapter over the returned trajectory list. The
 * adapter fills one row per TrajectoryInfo with an image, a title, two counts, the last-visit time
 * and a price.
 */
package com.torvero.youke_android_client.ui.d;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennevan.applib.util.DateUtil;
import com.torvero.framework.base.LogOut;
import com.torvero.framework.dao.ServerDao;
import com.torvero.framework.dao.ServerDaoImpl;
import com.torvero.framework.net.NetResponse;
import com.torvero.framework.net.RequestCallBack;
import com.torvero.youke_android_client.BaseActivity;
import com.torvero.youke_android_client.R;
import com.torvero.youke_android_client.model.ClientDataInfo;
import com.torvero.youke_android_client.model.TrajectoryInfo;

import java.util.ArrayList;
import java.util.List;

public class D1_TrajectoryListFragment extends Fragment {

	private ListView lv_container;
	private ListAdapter mAdapter;
	private BaseActivity baseActivity;

	private String uid="";
	private ServerDao serverDao;
	
	/**
	 * Replaced by each non-empty response. The adapter is built over this same list object.
	 */
	private List<TrajectoryInfo> mData=new ArrayList<TrajectoryInfo>();

	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  
	        Bundle savedInstanceState) {  
		View view=inflater.inflate(R.layout.fragment_d1_trajectory,null);
		lv_container=(ListView) view.findViewById(R.id.lv_container); 
		serverDao = new ServerDaoImpl(getActivity());
		baseActivity=(BaseActivity)getActivity();
		uid = getActivity().getIntent().getStringExtra("uid"); 
		loadData();
	    return view;  
	}

	private void loadData() {
		// Sends uid, the current time in milliseconds as a string, and the comid and loginname
		// from the activity's XMPP info. Only the trajectory part of the reply is used.
		serverDao.doGuestPosition(uid, System.currentTimeMillis()+"",baseActivity.getXmppInfo().comid,baseActivity.getXmppInfo().loginname, new RequestCallBack<ClientDataInfo>() {
			
			@Override
			public void start() {
				
			}
			
			@Override
			public void finish(NetResponse<ClientDataInfo> result) {
				// A failed load or an empty trajectory leaves the list untouched. A non-empty one
				// replaces the adapter with a fresh one over the returned list.
				if (result.content == null || result.content.trajectory.size()==0) {
				}else{
					mData=result.content.trajectory;
					mAdapter = new ListAdapter(mData);
					lv_container.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	class ViewHolder{
		ImageView item_shop_iv;
		TextView item_shop_name_tv;
		TextView item_browse_count_tv;
		TextView item_browse_time_tv;
		TextView item_browse_date;
		TextView item_shop_money;
	}
	/**
	 * Reads straight from the list it was given. getCount and getItem reflect that list as it
	 * stands when the ListView asks.
	 */
	class ListAdapter extends BaseAdapter {  
        private List<TrajectoryInfo> mData;  
        private LayoutInflater inflater;  
        public ListAdapter(List<TrajectoryInfo> mData){  
            this.mData=mData;  
            // The inflater comes from the fragment's activity, so the adapter must be built while
            // the fragment is attached.
            inflater = LayoutInflater.from(getActivity());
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
        	// Rows are recycled: a new row is inflated only when there is no old one to reuse, and
        	// the fields below overwrite the old contents.
        	if (convertView==null) {  
	        	convertView=inflater.inflate(R.layout.listview_item_shop, null);    
			}
        	ImageView item_shop_iv=(ImageView) convertView.findViewById(R.id.item_shop_iv);
        	TextView item_shop_name_tv=(TextView) convertView.findViewById(R.id.item_shop_name_tv);
        	TextView item_browse_count_tv=(TextView) convertView.findViewById(R.id.item_browse_count_tv);
        	TextView item_browse_time_tv=(TextView) convertView.findViewById(R.id.item_browse_time_tv);
        	TextView item_browse_date=(TextView) convertView.findViewById(R.id.item_browse_date);
        	TextView item_shop_money=(TextView) convertView.findViewById(R.id.item_shop_money);
        	TrajectoryInfo item=mData.get(position);
        	
        	// A null entry is logged and its row is returned without binding any data.
        	if(item==null){
        		LogOut.d("norvotor", "bindData>>>position:" + position + "=null");
        		return convertView;
        	}
        	
        	// Universal Image Loader fetches imgSrc in the background and sets it on the row's
        	// image view when it is ready.
        	ImageLoader.getInstance().displayImage(item.imgSrc,item_shop_iv);
        	item_shop_name_tv.setText(item.title);
        	item_browse_count_tv.setText(item.inSum);
        	item_browse_time_tv.setText(item.viSum);
        	// lastTime is read as milliseconds and shown as "yyyy-MM-dd HH:mm". A non-numeric
        	// value throws NumberFormatException.
        	item_browse_date.setText(DateUtil.millisecondTodateStr(Long.valueOf(item.lastTime), "yyyy-MM-dd HH:mm"));
        	item_shop_money.setText(item.goodsPrice);
        	
        	
           return convertView;   
         }  
	}
}
