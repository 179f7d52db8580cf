/*
 * Throttles actions by storing, per key, the last run time in milliseconds in SharedPreferences.
 */
package com.torvero.yst.utils;

import android.content.Context;

import java.util.Date;

/**
 * 限制某个操作在一段时间内只运行一次
 */
public class JustRunUtils {

	/**
	 * @return true: sec 秒内运行过; false: 没运行过, 并记下这次运行时间
	 */
	public static boolean justHasRunSec(Context context, String key, int sec){
		long now = System.currentTimeMillis();
		long last = Long.parseLong(XmlUtils.getFromXml(context, key, "0"));
		// Example: with sec 60 and a last run 30 s ago this returns true without updating; the
		// 1000L keeps the product in long range.
		if(now - last < sec * 1000L){
			return true;
		}
		XmlUtils.saveToXml(context, key, String.valueOf(now));
		return false;
	}

	public static void setJustHasRun(Context context, String key, Date when){
		XmlUtils.saveToXml(context, key, String.valueOf(when.getTime()));
	}
}
