// Stand-in for the UMeng app-update SDK: every check answers "no update".
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static UmengUpdateListener mListener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		mListener = listener;
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}

	/**
	 * 检查更新：在主线程回调 1（没有更新）
	 */
	public static void forceUpdate(Context context) {
		final UmengUpdateListener listener = mListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onUpdateReturned(1, null);
			}
		});
	}
}
