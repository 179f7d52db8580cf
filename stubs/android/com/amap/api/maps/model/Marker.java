// Stand-in for the AMap map SDK: a marker kept by AMap, with the info window it shows.
package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;

public class Marker {

	private LatLng mPosition;
	private String mTitle;
	private String mSnippet;
	private View mInfoWindow;
	private AMap mMap;

	public Marker(AMap map, MarkerOptions options) {
		mMap = map;
		mPosition = options.position;
		mTitle = options.title;
		mSnippet = options.snippet;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public boolean isInfoWindowShown() {
		return mInfoWindow != null;
	}

	public void showInfoWindow() {
		mInfoWindow = mMap.infoWindow(this);
	}

	public void hideInfoWindow() {
		mInfoWindow = null;
	}

	/** 显示中的信息窗，没有显示时为 null（测试读取） */
	public View getInfoWindow() {
		return mInfoWindow;
	}
}
