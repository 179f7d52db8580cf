/*
 * Application subclass that stores itself on creation so that static helpers can reach the
 * context, the package name and the applib_pref preferences. It also keeps a static list of
 * activities to finish together. Every static accessor relies on onCreate having already run.
 */
package com.rennevan.applib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.rennevan.applib.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用基类：保存全局 Context、简单配置存取和 Activity 容器
 */
public class MainApp extends Application {
	private static final String PREF_NAME = "applib_pref";

	private static MainApp instance;
	private static List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static Context getContext() {
		return instance;
	}

	public static String getPagename() {
		return instance.getPackageName();
	}

	/**
	 * 读取配置
	 */
	public static String getPref(String key, String def) {
		// A new PreferencesUtil over applib_pref is created on each read and each write.
		return new PreferencesUtil(instance, PREF_NAME).get(key, def);
	}

	/**
	 * 保存配置（同步写入）
	 */
	public static boolean savePref(String key, String value) {
		return new PreferencesUtil(instance, PREF_NAME).save(key, value);
	}

	/**
	 * 添加Activity到容器中
	 */
	public static void addActivity(Activity aty) {
		// Entries stay in the list until finishActivity clears it.
		activityList.add(aty);
	}

	/**
	 * 结束容器中所有Activity
	 */
	public static void finishActivity() {
		// Activities that are already finishing are skipped, then the whole list is emptied.
		for (Activity aty : activityList) {
			if (aty != null && !aty.isFinishing()) {
				aty.finish();
			}
		}
		activityList.clear();
	}
}
