/*
 * Reads the default display's height in pixels for the given Activity; each getInstance call makes
 * a new wrapper.
 */
package com.torvero.yst.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtils {
	private Activity mActivity;

	private ScreenUtils(Activity activity){
		this.mActivity = activity;
	}

	public static ScreenUtils getInstance(Activity activity){
		return new ScreenUtils(activity);
	}

	public int getHeight(){
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
}
