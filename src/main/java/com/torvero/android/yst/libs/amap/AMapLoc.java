/*
 * Starts AMap location updates as soon as it is constructed and forwards each result to the
 * callback, with longitude as x, latitude as y and the address. unRegLocation stops the updates
 * and destroys the client; the owner calls it when done.
 */
package com.torvero.android.yst.libs.amap;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

/**
 * 高德定位：创建即开始定位，每次定位结果回调 exec(定位, 经度x, 纬度y, 地址)
 */
public class AMapLoc {

	public interface AACallback {
		void exec(AMapLocation loc, double x, double y, String addr);
	}

	AMapLocationClient mClient;
	AACallback mCallback;

	public AMapLoc(Context context, AACallback callback) {
		this.mCallback = callback;
		mClient = new AMapLocationClient(context);
		mClient.setLocationListener(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation loc) {
				mCallback.exec(loc, loc.getLongitude(), loc.getLatitude(), loc.getAddress());
			}
		});
		mClient.startLocation();
	}

	/**
	 * 停止定位并释放
	 */
	public void unRegLocation() {
		mClient.stopLocation();
		mClient.onDestroy();
	}
}
