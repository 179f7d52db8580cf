// Stand-in for the AMap map SDK: a coordinate (nothing is drawn, so nothing reads it).
package com.amap.api.maps.model;

public class LatLng {

	public LatLng(double latitude, double longitude) {
	}
}
