/*
 * Returns a device identifier, preferring the telephony device ID and falling back to the
 * ANDROID_ID setting.
 */
package com.torvero.yst.api.app;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.torvero.yst.utils.Lg;

public class DevTool {

	/**
	 * 设备号, 取不到时用 ANDROID_ID, 不返回 null
	 */
	public static String getImei(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId may throw, for example without phone permission, or may return null.
			// Both cases fall through to ANDROID_ID, and the final check turns a null from there
			// into an empty string.
			id = tm.getDeviceId();
		} catch (Exception e) {
			Lg.error(e);
		}
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}
}
