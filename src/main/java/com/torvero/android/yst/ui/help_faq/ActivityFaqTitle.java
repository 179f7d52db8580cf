/*
 * Shows FAQ titles read from Faq_TitleDao and runs a FaqListDao load when the page is created and
 * on every pull. Stored titles appear at once, and a loading dialog is shown only when none are
 * stored. When a load succeeds, the titles are re-read from Faq_TitleDao and swapped into the
 * adapter's list in place. The top bar is hidden 300 ms after pausing and shown again on resume.
 */
package com.torvero.android.yst.ui.help_faq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.torvero.android.yst.libs.pullView.ListViewEx;
import com.torvero.android.yst.libs.pullView.RefreshBase;
import com.torvero.android.yst.ui.base.BaseActivity;
import com.torvero.android.yst.ui.help_faq.adapter.FaqTitleAdapter;
import com.torvero.yst.dao.FaqListDao;
import com.torvero.yst.dao.Faq_TitleDao;
import com.torvero.yst.dao.Yst_BaseDao;
import com.torvero.yst.dao.beans.FaqTitleBean;
import com.torvero.yst.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityFaqTitle extends BaseActivity {

	ListViewEx mListView;
	FaqTitleAdapter mFaqTitleAdapter;
	List<FaqTitleBean> mList = new ArrayList<FaqTitleBean>();

	private Faq_TitleDao dao_title;

	private View yst_layout_top;
	private Handler mHandler = new Handler(); // onPause 延迟隐藏顶栏, onResume 取消

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtils.getLayoutId(getApplicationContext(),
				"yst_activity_faq_title"));

		dao_title = new Faq_TitleDao(this);

		initViews();
		initListView();
	}

	@Override
	protected void initViews() {
		super.initViews();

		yst_layout_top = findViewById(getId("yst_layout_top"));

		View v = findViewById(getId("yst_btn_search"));
		if (v != null) {
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showSearchView();
				}
			});
		}
	}

	@Override
	public void onPause() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				yst_layout_top.setVisibility(View.GONE);
			}
		}, 300);
		super.onPause();
	}

	@Override
	public void onResume() {
		mHandler.removeCallbacksAndMessages(null); // 暂停时还没执行的隐藏不再执行
		// Shown on every resume, so a hide that already ran during the pause is undone.
		yst_layout_top.setVisibility(View.VISIBLE);
		super.onResume();
	}

	/**
	 * 显示搜索页面
	 */
	protected void showSearchView() {
		startActivity(new Intent(this, ActivityFaqSearch.class));
	}

	private void initListView() {
		mListView = (ListViewEx) findViewById(getId("yst_listView"));
		mList = dao_title.getData();
		mFaqTitleAdapter = new FaqTitleAdapter(this, mList);
		mListView.getRefreshableView().setAdapter(mFaqTitleAdapter);
		
		mListView.setOnRefreshListener(new RefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				loadData();
			}
		});
		
		// The dialog covers only a first load with no stored titles; if titles are stored, the
		// list shows them while the load runs.
		if(mList == null || mList.size() == 0){
			showDailogLoading(this, "");
		}
		
		loadData();
		
	}
	
	private void loadData(){

		FaqListDao dao = new FaqListDao(this);
		dao.loadData(new Yst_BaseDao.IDaoCallback() {

			@Override
			public void exec(boolean result, Object obj) {
				// The dialog and the refresh indicator are cleared on success and failure alike,
				// whether the load came from creation or from a pull.
				hideDailogLoading();
				if (mListView != null ) 
					mListView.onRefreshComplete();
				
				if(result){
					// The adapter holds the same mList object, so it is refilled in place rather
					// than replaced.
					List<FaqTitleBean> list = dao_title.getData();

					mList.clear();
					mList.addAll(list);
					mFaqTitleAdapter.notifyDataSetChanged();
				}else{
					// On failure the result object is only printed, and the list keeps its current
					// contents.
					System.out.println(""+obj);
				}
			}
		});
	}

}
