// Stand-in for the AMap map SDK: a marker icon (its drawable id).
package com.amap.api.maps.model;

public class BitmapDescriptor {

	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
