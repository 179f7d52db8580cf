// Stand-in for the AMap map SDK: a camera move (its zoom, -1 when it only moves the centre).
package com.amap.api.maps;

public class CameraUpdate {

	public final float zoom;

	CameraUpdate(float zoom) {
		this.zoom = zoom;
	}
}
