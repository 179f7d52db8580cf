/*
 * Shows the FAQ entries for one title, taken from the launching intent's "title" extra and read
 * from Faq_DtlDao into a pull-to-refresh list. The adapter is built on the list returned here, so
 * a pull re-reads the same title and swaps the contents of that list in place, without replacing
 * the adapter.
 */
package com.torvero.android.yst.ui.help_faq;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.torvero.android.yst.libs.pullView.ListViewEx;
import com.torvero.android.yst.libs.pullView.RefreshBase;
import com.torvero.android.yst.ui.base.BaseActivity;
import com.torvero.android.yst.ui.help_faq.adapter.FaqDtlAdapter;
import com.torvero.yst.dao.Faq_DtlDao;
import com.torvero.yst.dao.beans.FaqDtlBean;
import com.torvero.yst.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityFaqDtl extends BaseActivity{
	
	ListViewEx mListView;
	FaqDtlAdapter mFaqDtlAdapter;
	List<FaqDtlBean> mList = new ArrayList<FaqDtlBean>();
	
	private Faq_DtlDao dao_dtl;
	
	private String mTitle;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.getLayoutId(getApplicationContext(),"yst_activity_faq_dtl"));
        
        mTitle = getIntent().getStringExtra("title");
        debug("___param/title:"+mTitle);
        
        dao_dtl = new Faq_DtlDao(this);
        
    	initViews();
    	initListView();
    	
    	View v = findViewById(getId("yst_top_info"));
    	if(v != null)
    		v.setVisibility(View.GONE);
	    
    }
    
	private void initListView() {
		mListView = (ListViewEx) findViewById(getId("yst_listView"));
		// The adapter keeps this object, so the refresh below must change its contents rather than
		// assign a new list; this also requires getData to return a mutable list.
		mList = dao_dtl.getData(mTitle);
		mFaqDtlAdapter = new FaqDtlAdapter(this,mList);
		mListView.getRefreshableView().setAdapter(mFaqDtlAdapter);
		
		mListView.setOnRefreshListener(new RefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// The re-read returns its list directly, so the 1200 ms delay below only keeps the
				// refresh indicator on screen.
				List<FaqDtlBean> list = dao_dtl.getData(mTitle);
				
				mList.clear();
				mList.addAll(list);
				mFaqDtlAdapter.notifyDataSetChanged();
				//1.2秒后停止刷新
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mListView.onRefreshComplete();
					}
				}, 1200);
			}
		});
		
	}
}
