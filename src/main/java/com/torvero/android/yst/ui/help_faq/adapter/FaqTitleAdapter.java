/*
 * Backs a ListView of FAQ title entries held in the supplied list, following the same row pattern
 * as the detail adapter. getView inflates a named row layout or reuses a recycled row, keeping its
 * views in an AdaWrap tag, then sets the title and binds a click listener. A click opens
 * ActivityFaqDtl, passing the clicked title along with a fixed parent title.
 */
package com.torvero.android.yst.ui.help_faq.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvero.android.yst.ui.help_faq.ActivityFaqDtl;
import com.torvero.yst.dao.beans.FaqTitleBean;
import com.torvero.yst.utils.ResUtils;

import java.util.List;

public class FaqTitleAdapter extends BaseAdapter {
	Context context;
	List<FaqTitleBean> mList;
	LayoutInflater mInflater;

	public FaqTitleAdapter(Context context, List<FaqTitleBean> mList) {
		super();
		this.context = context;
		this.mList = mList;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public FaqTitleBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they carry no identity beyond the current ordering of
		// mList.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdaWrap vAdaWrap = null;
		// Only a freshly inflated row gets a new AdaWrap tag; a recycled row reuses the tag set
		// here, avoiding repeated findViewById calls.
		if (convertView == null) {
			int l_layout = ResUtils.getLayoutId(context,
					"yst_activity_faq_title_item");
			convertView = mInflater.inflate(l_layout, null);
			vAdaWrap = new AdaWrap();
			vAdaWrap.initView(convertView);
			convertView.setTag(vAdaWrap);
		} else {
			vAdaWrap = (AdaWrap) convertView.getTag();
		}
		// Rebinding on every call is what keeps recycled rows correct: the text and the listener's
		// captured bean both come from the current position.
		initView(vAdaWrap,position);
		initEvent(vAdaWrap,position);
		return convertView;
	}

	public class AdaWrap {
		public View yst_layout_list_item;

		public TextView title;

		public void initView(View convertView) {
			yst_layout_list_item = convertView.findViewById(getId("yst_layout_list_item"));
			title = (TextView) convertView.findViewById(getId("title"));
		}

		public int getId(String id) {
			// The name is turned into a view id at runtime through ResUtils, so the row layout
			// must contain views with these names.
			return ResUtils.getId(context, id);
		}
	}
	
	private void initView(AdaWrap wrapper,int pos){
		final FaqTitleBean info = getItem(pos);
		wrapper.title.setText(info.title);
	}
	
	private void initEvent(AdaWrap vAdaWrap,int pos){
		final FaqTitleBean info = getItem(pos);
		vAdaWrap.yst_layout_list_item.setClickable(true);
		vAdaWrap.yst_layout_list_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(info);
			}
		});
	}

	protected void startActivity(FaqTitleBean info) {
		Intent intent = new Intent(context,ActivityFaqDtl.class);
		intent.putExtra("title", info.title);
		// Unlike the detail adapter, no id or content is sent; the parent title is a constant
		// string, not taken from the bean.
		intent.putExtra("pTitle", "帮助");
		context.startActivity(intent);
	}
}
