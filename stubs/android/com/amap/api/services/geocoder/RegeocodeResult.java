// Stand-in for the AMap search SDK: a reverse-geocoding answer.
package com.amap.api.services.geocoder;

public class RegeocodeResult {

	private RegeocodeAddress mAddress;

	RegeocodeResult(RegeocodeAddress address) {
		mAddress = address;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return mAddress;
	}
}
