/*
 * Searches FAQ entries by title as the user types. Each text change runs search, which queries
 * Faq_DtlDao and refills the list the adapter was built on. An empty query clears the results and
 * hides the clear controls, and the list view is hidden whenever nothing matches. The clear button
 * empties the box and the results, the keyboard's search key only hides the keyboard, and a tap on
 * the full layout closes the page.
 */
package com.torvero.android.yst.ui.help_faq;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvero.android.yst.ui.base.BaseActivity;
import com.torvero.android.yst.ui.help_faq.adapter.FaqDtlAdapter;
import com.torvero.yst.dao.Faq_DtlDao;
import com.torvero.yst.dao.beans.FaqDtlBean;
import com.torvero.yst.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityFaqSearch extends BaseActivity {

	ListView mListView;
	FaqDtlAdapter mFaqDtlAdapter;
	List<FaqDtlBean> mList = new ArrayList<FaqDtlBean>();

	private Faq_DtlDao dao_dtl;

	private View btn_kill,iv_kill;
	private EditText yst_edt_search;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtils.getLayoutId(getApplicationContext(),
				"yst_activity_faq_search"));

		dao_dtl = new Faq_DtlDao(this);

		initViews();
		initListView();
		// search uses the list view, the adapter and both clear controls, so all of them must
		// exist before the first text change reaches the watcher.
		yst_edt_search = (EditText) findViewById(getId("yst_edt_search"));
		yst_edt_search.addTextChangedListener(new TextWatcher_Enum());

		btn_kill = findViewById(getId("btn_kill"));
		iv_kill = findViewById(getId("iv_kill"));
		// Both clear controls start hidden; search shows them only while the query is non-empty.
		btn_kill.setVisibility(View.GONE);
		iv_kill.setVisibility(View.GONE);
		btn_kill.setOnClickListener(this);
		
		View yst_layout_full = findViewById(getId("yst_layout_full"));
		yst_layout_full.setOnClickListener(this);
		
		yst_edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean rs = false;
				// Only the search action is consumed: the keyboard is hidden and the results the
				// watcher already shows stay. Any other action returns false and gets the default
				// handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) yst_edt_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(getCurrentFocus ().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
					rs = true;
				} 
				return rs;
			}
		});
	}

	@Override
    public void onClick(View v) {
    	super.onClick(v);
    	if(v.getId() == getId("btn_kill")){
    		// setText("") also fires the watcher, which runs the same empty search, so the result
    		// is an empty, hidden list either way.
    		yst_edt_search.setText("");
    		search("");
    	}else if(v.getId() == getId("yst_layout_full")){
    		finish();
    	}
    }
	
	private void initListView() {
		mListView = (ListView) findViewById(getId("yst_listView"));
		// Whatever getData returns for an empty title is shown before the first keystroke; this
		// list must be mutable because search clears and refills it.
		mList = dao_dtl.getData("");
		mFaqDtlAdapter = new FaqDtlAdapter(this, mList);
		mListView.setAdapter(mFaqDtlAdapter);
		if (mList.size() == 0)
			mListView.setVisibility(View.GONE);
		else
			mListView.setVisibility(View.VISIBLE);
	}

	public void search(String txt) {
		// The query runs even for empty text, but its result is used only when the text is
		// non-empty, so clearing the box always empties the list.
		List<FaqDtlBean> list = dao_dtl.searchTitle(txt);
		mList.clear();
		if (isEmpty(txt)) {
			btn_kill.setVisibility(View.GONE);
			iv_kill.setVisibility(View.GONE);
		} else {
			mList.addAll(list);
			btn_kill.setVisibility(View.VISIBLE);
			iv_kill.setVisibility(View.VISIBLE);
		}
		if (mList.size() == 0)
			mListView.setVisibility(View.GONE);
		else
			mListView.setVisibility(View.VISIBLE);
		mFaqDtlAdapter.notifyDataSetChanged();
	}

	class TextWatcher_Enum implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Reads the whole box rather than the changed span, so each edit searches the full
			// current text.
			String txt = yst_edt_search.getText().toString();
			search(txt);
		}
	}
}
