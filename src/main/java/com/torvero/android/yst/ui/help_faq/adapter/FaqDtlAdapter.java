/*
 * Backs a ListView of FAQ detail entries held in the supplied list. getView either inflates a row
 * layout looked up by name through ResUtils or reuses a recycled row, caching the row's views in
 * an AdaWrap kept as the view tag. It then fills the title and attaches a click listener. Clicking
 * a row opens ActivityFaqDtlChild with that entry's id, title and content as Intent extras.
 */
package com.torvero.android.yst.ui.help_faq.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvero.android.yst.ui.help_faq.ActivityFaqDtlChild;
import com.torvero.yst.dao.beans.FaqDtlBean;
import com.torvero.yst.utils.ResUtils;

import java.util.List;

public class FaqDtlAdapter extends BaseAdapter {
	Context context;
	List<FaqDtlBean> mList;
	LayoutInflater mInflater;

	public FaqDtlAdapter(Context context, List<FaqDtlBean> mList) {
		super();
		this.context = context;
		this.mList = mList;
		// The inflater is fetched once here and reused by getView for every newly created row.
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public FaqDtlBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes if the list is reordered or
		// shortened.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdaWrap vAdaWrap = null;
		// A null convertView means no recycled row exists, so one is inflated and its AdaWrap is
		// stored as the tag; the else branch casts that tag back, so recycled rows must have been
		// built by this adapter.
		if (convertView == null) {
			int l_layout = ResUtils.getLayoutId(context,
					"yst_activity_faq_dtl_item");
			convertView = mInflater.inflate(l_layout, null);
			vAdaWrap = new AdaWrap();
			vAdaWrap.initView(convertView);
			convertView.setTag(vAdaWrap);
		} else {
			vAdaWrap = (AdaWrap) convertView.getTag();
		}
		// Both steps run for new and recycled rows alike, so a reused row shows the current
		// position's title and its old click listener is replaced by one bound to the current
		// bean.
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
			// Ids are resolved from their resource names at runtime through ResUtils rather than
			// from compiled constants.
			return ResUtils.getId(context, id);
		}
	}
	
	private void initView(AdaWrap wrapper,int pos){
		final FaqDtlBean info = getItem(pos);
		wrapper.title.setText(info.title);
	}
	
	private void initEvent(AdaWrap vAdaWrap,int pos){
		final FaqDtlBean info = getItem(pos);
		vAdaWrap.yst_layout_list_item.setClickable(true);
		vAdaWrap.yst_layout_list_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(info);
			}
		});
	}

	protected void startActivity(FaqDtlBean info) {
		Intent intent = new Intent(context,ActivityFaqDtlChild.class);
		// The extra keys "id", "title" and "content" must match the names the opened activity uses
		// to read them back.
		intent.putExtra("id", info.id);
		intent.putExtra("title", info.title);
		intent.putExtra("content", info.content);
		context.startActivity(intent);
	}
}
