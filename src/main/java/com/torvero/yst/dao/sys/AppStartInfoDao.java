/*
 * Counts app starts and total foreground seconds in SharedPreferences through XmlUtils. onResume
 * keeps a start time in memory, and onPause adds the elapsed whole seconds, so a pause without a
 * prior resume adds nothing.
 */
package com.torvero.yst.dao.sys;

import android.content.Context;

import com.torvero.yst.utils.XmlUtils;

/**
 * 应用启动次数和使用时长
 */
public class AppStartInfoDao {
	public static final String KEY_START_CNT = "appStartCnt";
	public static final String KEY_USE_SECONDS = "appUseSeconds";
	private static AppStartInfoDao instance;

	private Context mContext;
	private long mResumeTime = 0;

	private AppStartInfoDao(Context context) {
		this.mContext = context.getApplicationContext();
	}

	public static synchronized AppStartInfoDao getInstance(Context context) {
		if (instance == null) {
			instance = new AppStartInfoDao(context);
		}
		return instance;
	}

	public void onInitStart() {
		add(KEY_START_CNT, 1);
	}

	public void onResume() {
		mResumeTime = System.currentTimeMillis();
	}

	public void onPause() {
		// A value of 0 means no open interval; resetting it after adding keeps a second onPause
		// from counting the same time twice.
		if (mResumeTime > 0) {
			// Example: 95,400 ms elapsed adds 95 seconds, and the fraction is dropped.
			add(KEY_USE_SECONDS, (System.currentTimeMillis() - mResumeTime) / 1000);
			mResumeTime = 0;
		}
	}

	private void add(String key, long n) {
		long v = Long.parseLong(XmlUtils.getFromXml(mContext, key, "0"));
		XmlUtils.saveToXml(mContext, key, String.valueOf(v + n));
	}
}
