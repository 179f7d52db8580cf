/*
 * Supplies a ListView to RefreshBase and tells RefreshBase when a pull may start.
 */
package com.torvero.android.yst.libs.pullView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可下拉刷新的 ListView，布局中以 yst_listView 使用；
 * 适配器、监听、选中等都设在 getRefreshableView() 上。
 */
public class ListViewEx extends RefreshBase<ListView> {

	public ListViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context);
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView lv = getRefreshableView();
		// An empty list can always be pulled.
		if (lv.getCount() == 0) {
			return true;
		}
		if (lv.getFirstVisiblePosition() == 0) {
			View first = lv.getChildAt(0);
			// With the first item showing, the list counts as at its top once that item's top is
			// not above the list's top padding. A missing first child also counts.
			return first == null || first.getTop() >= lv.getPaddingTop();
		}
		return false;
	}
}
