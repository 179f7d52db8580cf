// Stand-in for the AMap location SDK: no location device, a started client reports only fixes handed to deliver().
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {

	private static final List<AMapLocationClient> sStarted = new ArrayList<AMapLocationClient>();

	private AMapLocationListener mListener;

	public AMapLocationClient(Context context) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		mListener = listener;
	}

	public void startLocation() {
		synchronized (sStarted) {
			sStarted.add(this);
		}
	}

	public void stopLocation() {
		synchronized (sStarted) {
			sStarted.remove(this);
		}
	}

	public void onDestroy() {
		stopLocation();
		mListener = null;
	}

	/**
	 * 把一个定位结果交给所有已启动的客户端（主线程回调）
	 */
	public static void deliver(final AMapLocation location) {
		final List<AMapLocationClient> clients;
		synchronized (sStarted) {
			clients = new ArrayList<AMapLocationClient>(sStarted);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (AMapLocationClient c : clients) {
					AMapLocationListener l = c.mListener;
					if (l != null) {
						l.onLocationChanged(location);
					}
				}
			}
		});
	}
}
