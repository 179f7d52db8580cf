/*
 * Fans connectivity-change broadcasts out to handlers kept in a static list shared across the
 * process. Callers add and remove their own entries.
 */
package com.torvero.youke_android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络变化广播（在AndroidManifest中注册），通知所有监听者
 */
public class NetBroadcastReceiver extends BroadcastReceiver {
	public static List<netEventHandler> mListeners = new ArrayList<netEventHandler>();

	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents with any other action are ignored.
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			// 复制一份，回调中增删监听者不影响遍历
			for (netEventHandler handler : new ArrayList<netEventHandler>(mListeners)) {
				handler.onNetChange();
			}
		}
	}

	public interface netEventHandler {
		void onNetChange();
	}
}
