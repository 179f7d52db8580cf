/*
 * Records when tips were last shown and reports how many seconds have passed since then. It keeps
 * one millisecond timestamp per key in local XML storage.
 */
package com.torvero.yst.dao;

import android.content.Context;

import com.torvero.yst.utils.XmlUtils;

/**
 * 提示信息的运行时间记录
 */
public class MarketingListDao {
	private static final String KEY_TIPS = "tips_lastTime";
	private static final String KEY_REG_TIPS = "regTips_lastTime";

	public static long getLastRunDiffTime_tips(Context context) {
		return getDiffSec(context, KEY_TIPS);
	}

	public static void storeOpTime_tips(Context context) {
		store(context, KEY_TIPS);
	}

	public static long getLastRunDiffTime_reg_tips(Context context) {
		return getDiffSec(context, KEY_REG_TIPS);
	}

	public static void storeOpTime_reg_tips(Context context) {
		store(context, KEY_REG_TIPS);
	}

	/**
	 * 打开聊天时记录
	 */
	public static void storeOpTime(Context context) {
		// Writes the same key as storeOpTime_tips, so opening a chat also resets the tips timer.
		store(context, KEY_TIPS);
	}

	private static long getDiffSec(Context context, String key) {
		// A key that was never stored reads as 0, so the result is the whole time since the epoch,
		// a very large number.
		long last = Long.parseLong(XmlUtils.getFromXml(context, key, "0"));
		// Example: stored 1,000,000 ms and now 1,045,500 ms give 45 seconds, with the remainder
		// dropped by integer division.
		return (System.currentTimeMillis() - last) / 1000;
	}

	private static void store(Context context, String key) {
		XmlUtils.saveToXml(context, key, String.valueOf(System.currentTimeMillis()));
	}
}
