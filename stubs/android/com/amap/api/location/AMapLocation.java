// Stand-in for the AMap location SDK: a position fix.
package com.amap.api.location;

public class AMapLocation {

	private double mLatitude;
	private double mLongitude;
	private String mAddress;

	public AMapLocation(double latitude, double longitude, String address) {
		mLatitude = latitude;
		mLongitude = longitude;
		mAddress = address;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getAddress() {
		return mAddress;
	}
}
