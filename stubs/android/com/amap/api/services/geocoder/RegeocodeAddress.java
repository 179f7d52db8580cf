// Stand-in for the AMap search SDK: a reverse-geocoded address.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

	private String mFormatAddress;

	RegeocodeAddress(String formatAddress) {
		mFormatAddress = formatAddress;
	}

	public String getFormatAddress() {
		return mFormatAddress;
	}
}
