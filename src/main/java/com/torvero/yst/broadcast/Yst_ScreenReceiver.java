/*
 * Reacts to screen broadcasts. Screen-off is only logged. Screen-on or unlock starts
 * Yst_NetworkChangeService when the network is up and XmppLogin is neither logged in nor in the
 * middle of logging in.
 */
package com.torvero.yst.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvero.yst.service.Yst_NetworkChangeService;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.NetUtils;
import com.torvero.yst.xmpp.XmppLogin;

/**
 * 屏幕变化广播：亮屏/解锁时，如果没登录就检查网络并重新登录
 */
public class Yst_ScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			Lg.debug("screen off");
		} else if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
			Lg.debug("screen on:" + action);
			XmppLogin login = XmppLogin.getInstance(context);
			// Checking isLogining stops repeated screen-on and unlock events from starting the
			// service again while a login is already under way.
			if (NetUtils.getInstance(context).isNetworkConnected() && !login.hasLogin() && !login.isLogining()) {
				context.startService(new Intent(context, Yst_NetworkChangeService.class));
			}
		}
	}
}
