/*
 * Debug logging switched by the static DEBUG flag; every line goes under the fixed MY_TAG with the
 * caller's tag prefixed, as "TAG==>>msg".
 */
package com.torvero.framework.base;

import android.util.Log;

public class LogOut {

	public static boolean DEBUG = true;

	public static String MY_TAG="heiyue";

	public static void d(String TAG, String msg) {
		if (DEBUG)
			Log.d(MY_TAG, TAG + "==>>" + msg);
	}

	public static void e(String TAG, String msg) {
		if (DEBUG)
			Log.e(MY_TAG, TAG + "==>>" + msg);
	}

}
