// Stand-in for the AMap map SDK: a marker kept by AMap, with its info-window flag.
package com.amap.api.maps.model;

public class Marker {

	private LatLng mPosition;
	private String mTitle;
	private String mSnippet;
	private boolean mInfoWindowShown;

	public Marker(MarkerOptions options) {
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
		return mInfoWindowShown;
	}

	public void showInfoWindow() {
		mInfoWindowShown = true;
	}

	public void hideInfoWindow() {
		mInfoWindowShown = false;
	}
}
