/*
 * Stores string values in one private SharedPreferences file shared by all SDK keys.
 */
package com.torvero.yst.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的参数保存(SharedPreferences)
 */
public class XmlUtils {
	private static final String FILE_NAME = "yst_sdk";

	public static void saveToXml(Context context, String key, String value){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously before returning, so a read right afterwards sees the new
		// value.
		sp.edit().putString(key, value).commit();
	}

	public static String getFromXml(Context context, String key, String def){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, def);
	}
}
