// Stand-in for the AMap search SDK: no geocoding service, the address is the coordinates as text.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeSearch {

	private OnGeocodeSearchListener mListener;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		mListener = listener;
	}

	/**
	 * 任何线程可调用，结果在主线程回调："纬度,经度"
	 */
	public void getFromLocationAsyn(RegeocodeQuery query) {
		final OnGeocodeSearchListener listener = mListener;
		LatLonPoint p = query.getPoint();
		final RegeocodeResult result = new RegeocodeResult(query, new RegeocodeAddress(p.getLatitude() + "," + p.getLongitude()));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onRegeocodeSearched(result, 0);
			}
		});
	}
}
