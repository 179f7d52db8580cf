/*
 * Soft keyboard helpers that target the focused view, falling back to the window's decor view when
 * nothing has focus.
 */
package com.torvero.yst.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class KeyBoaardUtils {

	public static boolean isShowKeyBoard(Activity activity){
		// Reports whether that view is the input method's active target, as
		// InputMethodManager.isActive defines it.
		return getImm(activity).isActive(getView(activity));
	}

	public static void hideKeyBoard(Activity activity){
		getImm(activity).hideSoftInputFromWindow(getView(activity).getWindowToken(), 0);
	}

	public static void showKeyBoard(Activity activity){
		getImm(activity).showSoftInput(getView(activity), InputMethodManager.SHOW_IMPLICIT);
	}

	private static InputMethodManager getImm(Activity activity){
		return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private static View getView(Activity activity){
		View v = activity.getCurrentFocus();
		if(v == null){
			v = activity.getWindow().getDecorView();
		}
		return v;
	}
}
