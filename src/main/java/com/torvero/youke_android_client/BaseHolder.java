/*
 * View holder base: bindViews attaches to a row's views, and bindData fills them for an item and
 * position.
 */
package com.torvero.youke_android_client;

import android.view.View;

public abstract class BaseHolder<T> {

	public abstract void bindViews(View view);
	
	public abstract void bindData(T obj, int position);
}
