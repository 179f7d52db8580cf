/*
 * Static helpers over JPushInterface. One sets or clears the push alias together with tags, and
 * the other reads the device registration ID.
 */
package com.torvero.jpush;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

/**
 * 极光推送的别名/标签设置
 */
public class JPushUtil {
	private static final String TAG = "JPushUtil";

	/**
	 * @param set true：设置别名（上班）；false：清除别名（下班，别名"-1"）
	 * @param callback 传入TagAliasCallback时回调它，否则只打印结果
	 */
	public static void setAliasAndTags(boolean set, Context context, String alias,
			Set<String> tags, Object callback) {
		if (!set) {
			alias = "-1";
		}
		// A null callback, or any object that is not a TagAliasCallback, leaves cb null.
		final TagAliasCallback cb = callback instanceof TagAliasCallback ? (TagAliasCallback) callback : null;
		JPushInterface.setAliasAndTags(context, alias, tags, new TagAliasCallback() {
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				// Every result, success or not, is written at error level under TAG before it is
				// forwarded.
				Log.e(TAG, "gotResult code=" + code + " alias=" + alias);
				if (cb != null) {
					cb.gotResult(code, alias, tags);
				}
			}
		});
	}

	/** 设备的推送注册ID */
	public static String getRegId(Context context) {
		return JPushInterface.getRegistrationID(context);
	}
}
