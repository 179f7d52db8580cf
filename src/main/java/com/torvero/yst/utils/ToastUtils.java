/*
 * Shows short toasts, either directly on the calling thread or posted to the main looper from any
 * thread.
 */
package com.torvero.yst.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

	public static void show(Context context, String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 任何线程都可以调用, 在主线程显示
	 */
	public static void showInThread(final Context context, final String msg){
		// Posting to the main looper keeps the Toast on a thread that has a Looper.
		new Handler(Looper.getMainLooper()).post(new Runnable(){
			@Override
			public void run() {
				show(context, msg);
			}
		});
	}
}
