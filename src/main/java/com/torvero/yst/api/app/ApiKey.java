/*
 * Looks up a named meta-data value declared on the application in the manifest and returns it as a
 * string.
 */
package com.torvero.yst.api.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.torvero.yst.utils.Lg;

/**
 * 读取 AndroidManifest.xml 里 application 的 meta-data
 */
public class ApiKey {

	/**
	 * 没定义时返回 ""
	 */
	public static String getApiKey_app(Context context, String name) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = ai.metaData;
			// A value of any type (string, number, boolean) is turned into text with toString. A
			// missing bundle, a missing key or a failed package lookup gives an empty string.
			if (meta != null && meta.get(name) != null) {
				return meta.get(name).toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			Lg.error(e);
		}
		return "";
	}
}
