// Stand-in for the AMap map SDK: draws nothing, keeps the markers and the last camera update.
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;

public class AMap {

	private ArrayList<Marker> mMarkers = new ArrayList<Marker>();
	private CameraUpdate mCamera;
	private InfoWindowAdapter mInfoWindowAdapter;
	private OnMarkerClickListener mMarkerClickListener;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		mMarkers.add(marker);
		return marker;
	}

	/** 去掉地图上所有的标记 */
	public void clear() {
		mMarkers.clear();
	}

	public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
		ArrayList<Marker> list = new ArrayList<Marker>();
		for (MarkerOptions opt : options) {
			list.add(addMarker(opt));
		}
		return list;
	}

	public void moveCamera(CameraUpdate update) {
		mCamera = update;
	}

	/** 用户点击标记：交给 OnMarkerClickListener */
	public void clickMarker(Marker marker) {
		mMarkerClickListener.onMarkerClick(marker);
	}

	/** 信息窗：InfoWindowAdapter 给的 View（getInfoWindow 为空时用 getInfoContents） */
	public View infoWindow(Marker marker) {
		View v = mInfoWindowAdapter.getInfoWindow(marker);
		return v != null ? v : mInfoWindowAdapter.getInfoContents(marker);
	}

	/** 已添加的标记（测试读取） */
	public ArrayList<Marker> getMarkers() {
		return mMarkers;
	}

	/** 最后一次移动镜头（测试读取） */
	public CameraUpdate getCameraUpdate() {
		return mCamera;
	}
}
