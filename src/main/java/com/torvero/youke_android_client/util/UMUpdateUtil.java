/*
 * Starts an app-update check through the update agent and reacts to the status it reports back.
 * Each method turns off debug mode and the agent's automatic popup, registers a listener, and only
 * then calls forceUpdate. Because of that order the listener is in place before the check runs,
 * and the update dialog appears only when the listener opens it. updateAuto reacts to status 0
 * alone and stays silent otherwise, while checkUpdate also reports statuses 1 to 3 with toasts.
 */
package com.torvero.youke_android_client.util;

import android.content.Context;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateConfig;
import com.umeng.update.UpdateResponse;
import com.torvero.yst.utils.ToastUtils;

public class UMUpdateUtil {
	
	public static void updateAuto(final Context context) {
		UpdateConfig.setDebug(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0://有更新
					UmengUpdateAgent.showUpdateDialog(context, updateInfo); 
					break;
				
				}
			}
		});
		UmengUpdateAgent.forceUpdate(context);
	}
	
	/**
	 * 检查更新
	 * @param context
	 * @param mTvVersion
	 */
	public static void checkUpdate(final Context context,final TextView mTvVersion) {
		UpdateConfig.setDebug(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(context, updateInfo);
					break;
				case 1: // has no update				
					ToastUtils.show(context, "当前已是最新版本");
					mTvVersion.setText("当前已是最新版本");
					break;
				case 2: // none wifi
					ToastUtils.show(context, "当前网络下未连接WIFI");
					break;
				case 3: // time out
					ToastUtils.show(context, "网络超时,请重试");
					break;
				}
			}
		});

		UmengUpdateAgent.forceUpdate(context);
	}
	
}
