/*
 * Wraps the app-private preferences file named config; callers such as CreateShut read and write
 * their flags through the object that GetConfig returns.
 */
package com.torvero.youke_android_client.ui.a.welcome;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 引导页用的配置文件
 */
public class SharedConfig {
	private SharedPreferences sp;

	public SharedConfig(Context context) {
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public SharedPreferences GetConfig() {
		return sp;
	}
}
