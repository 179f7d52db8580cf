// Stand-in for the AMap search SDK: a reverse-geocoding answer.
package com.amap.api.services.geocoder;

public class RegeocodeResult {

	private RegeocodeQuery mQuery;
	private RegeocodeAddress mAddress;

	RegeocodeResult(RegeocodeQuery query, RegeocodeAddress address) {
		mQuery = query;
		mAddress = address;
	}

	/** 这个答案所答的请求 */
	public RegeocodeQuery getRegeocodeQuery() {
		return mQuery;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return mAddress;
	}
}
