/*
 * Wraps the system notification service in one shared instance, created on first use. It can
 * cancel notifications and post one that opens a given activity intent. A posted notification
 * shows the app icon, plays sound and vibrates only when asked, and goes away when tapped. Every
 * post uses the same id, notiId, so a new notification replaces the one before it.
 */
package com.torvero.android.yst.ui.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.torvero.yst.utils.ResUtils;

/**
 * 通知管理<br>
 */
public class NotificationManagerUtil {
	private static NotificationManagerUtil mInstance = null;
	public static int notiId = 1101;
	private Context mContext;
	private NotificationManager mNotificationManager;

	public static NotificationManagerUtil getInstance(Context context) {

		// Only the context from the first call is kept; contexts passed on later calls are
		// ignored.
		if (null == mInstance) {
			mInstance = new NotificationManagerUtil(context);
		}
		return mInstance;
	}

	public NotificationManagerUtil(Context context) {
		this.mContext = context;
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}


	public void cancelAll() {
		mNotificationManager.cancelAll();
	}
	
	public void cancel(int id){
		mNotificationManager.cancel(id);
	}
	
	public void postPushNotification(Intent i,String contentText,String contentTitle, boolean ifSound,boolean ifVibration) {
		

		CharSequence tickerText = contentText;
		long when = System.currentTimeMillis();

		Notification notification = new Notification(ResUtils.getDrawableId(mContext, "yst_app_noti_icon"), tickerText,
				when);
		// 添加声音提示
		if (ifSound) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}

		if (ifVibration) {
			// Android reads this as alternating off and on times in milliseconds: start at once,
			// buzz 100, pause 200, buzz 300.
			long[] vibrate = { 0, 100, 200, 300 };
			notification.vibrate = vibrate;
		}

		// Plain assignment keeps the defaults set above, because those live in a separate field.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, whose extras are
		// replaced by the newest intent's.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(mContext, contentTitle, contentText, contentIntent);
		mNotificationManager.notify(notiId, notification);
	}


}
