/*
 * Opens the dialer with the number filled in; the user still has to start the call.
 */
package com.torvero.yst.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class SysUtils {

	/**
	 * 打电话(拨号界面)
	 */
	public static void call(Activity activity, String tel){
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
		activity.startActivity(intent);
	}
}
