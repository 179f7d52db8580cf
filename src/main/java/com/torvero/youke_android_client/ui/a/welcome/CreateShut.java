/*
 * Installs a home-screen shortcut once per install. The constructor does all the work: it returns
 * early when the shortcut flag in the shared config is already true, otherwise it broadcasts the
 * launcher's install action carrying the app name, the launcher icon and a launch intent for A2,
 * and then stores the flag.
 */
package com.torvero.youke_android_client.ui.a.welcome;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torvero.youke_android_client.R;

/**
 * 创建桌面快捷方式（每次安装只创建一次）
 */
public class CreateShut {
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	public CreateShut(Activity activity) {
		SharedPreferences preferences = new SharedConfig(activity).GetConfig();
		if (preferences.getBoolean("shortcut", false)) {
			return;
		}
		// 快捷方式打开的是启动页
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClass(activity, A2.class);

		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
		// Asks the launcher not to add a second icon when one with this name already exists.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, R.drawable.ic_launcher));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		activity.sendBroadcast(shortcut);

		// commit writes synchronously, and the flag is stored whether or not any launcher handled
		// the broadcast, so the shortcut is never requested again.
		preferences.edit().putBoolean("shortcut", true).commit();
	}
}
