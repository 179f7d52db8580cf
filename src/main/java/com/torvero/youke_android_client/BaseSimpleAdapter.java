/*
 * Generic BaseAdapter that keeps its own list and leaves row layout and binding to subclasses.
 * getView inflates getLayoutResource once per row view, gets a BaseHolder from getHolder, calls
 * bindViews on it once and stores it as the tag. On every call it passes the item and position to
 * bindData.
 */
package com.torvero.youke_android_client;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单列表Adapter：子类给出行布局和BaseHolder，数据由setData设置
 */
public abstract class BaseSimpleAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> mData = new ArrayList<T>();

	public BaseSimpleAdapter(Context context) {
		this.context = context;
	}

	/** 替换数据并刷新 */
	public void setData(List<T> data) {
		mData.clear();
		// Copies the elements, so later changes to the passed list show only after another
		// setData. A null list throws from addAll.
		mData.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseHolder<T> holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(getLayoutResource(), parent, false);
			holder = getHolder();
			holder.bindViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (BaseHolder<T>) convertView.getTag();
		}
		holder.bindData(getItem(position), position);
		return convertView;
	}

	protected abstract BaseHolder<T> getHolder();

	/** 行布局 */
	protected abstract int getLayoutResource();
}
