/*
 * Reads two facts about the device: the screen width in pixels from the display metrics, and this
 * app's version name from the package manager.
 */
package com.torvero.youke_android_client.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 设备信息工具类
 */
public class DeviceUtil {

	/** 屏幕宽度(px) */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 版本名称，出错时返回"" */
	public static String getPackageVersionName(Context context) {
		// Any failure, such as the package lookup throwing, gives an empty string instead of an
		// exception.
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
