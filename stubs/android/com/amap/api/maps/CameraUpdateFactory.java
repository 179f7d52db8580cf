// Stand-in for the AMap map SDK: builds camera moves.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdateFactory {

	public static CameraUpdate changeLatLng(LatLng latLng) {
		return new CameraUpdate(-1);
	}

	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(zoom);
	}
}
