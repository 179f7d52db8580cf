/*
 * Models one point of a client's location history, with a type, times, latitude and longitude kept
 * as strings. Three parsers accept a JSON string, a JSONObject or a JSONArray, and each delegates
 * to the JSONObject one. The single-object parsers return an empty instance for null input. The
 * array parser returns null for a null or empty array and skips elements that are not JSON
 * objects.
 */
package com.torvero.youke_android_client.model;

import com.torvero.framework.base.LogOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户经纬度轨迹查询模型类
 *
 */
public class ClientLocationInfo {
	/**
	 * Not final, so any code can reassign this log tag.
	 */
	public static String TAG = "ClientLocationInfo";
	public String type = "";
	public String postime = "";
	public String addtime = "";
	public String lat = "";
	public String lng = "";
	public String day ="";
	public String times ="";

	public ClientLocationInfo() {
	}

	public ClientLocationInfo(String type, String postime, String addtime,
			String lat, String lng, String day, String times) {
		super();
		this.type = type;
		this.postime = postime;
		this.addtime = addtime;
		this.lat = lat;
		this.lng = lng;
		this.day = day;
		this.times = times;
	}
	
	/**
	 * 解析jsonString
	 * @param jsonString
	 * @return
	 */
	public static ClientLocationInfo parseClientLocationInfo(final String jsonString){
		ClientLocationInfo info;
		// Only null is checked here: "" goes on to new JSONObject, throws, and ends as an empty
		// instance through the null path below.
		if(jsonString==null){
			LogOut.d(TAG,"jsonString==null");
			info = new ClientLocationInfo();
		}else{
			JSONObject json = null;
			try {
				json = new JSONObject(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			info = parseClientLocationInfo(json);
		}
		return info;
	}

	/**
	 * 解析json对象
	 * @param json
	 * @return
	 */
	public static ClientLocationInfo parseClientLocationInfo(final JSONObject json){
		ClientLocationInfo info;
		String lat;
		String lng;
		String addtime;
		String type;
		String postime;
		String times;
		String day;
		
		if(json==null){
			LogOut.d(TAG,"jsonString==null");
			info = new ClientLocationInfo();
		}else{
			type = json.optString("type", "");
			postime = json.optString("postime", "");
			addtime = json.optString("addtime", "");
			lat = json.optString("lat", "");
			lng = json.optString("lng", "");
			day = json.optString("day", "");
			times = json.optString("times", "");
			// Values stay as text, so a latitude of 31.2 in the JSON is stored as "31.2".
			info = new ClientLocationInfo(type, postime, addtime,lat,lng,day,times);
		}
		return info;
	}
	
	/**
	 * 解析jsonJSONArray
	 * @param jsonArray
	 * @return
	 */
	public static List<ClientLocationInfo> parseClientLocationInfo(final JSONArray jsonArray){
		// Returns null rather than an empty list for a null or zero-length array, unlike
		// TrajectoryInfo.
		List<ClientLocationInfo> list = null;
		if(jsonArray==null){
			LogOut.d(TAG, "jsonArray==null");
		}else if(jsonArray.length()==0){
			LogOut.d(TAG, "jsonArray lenght 0");
		}else{
			list = new ArrayList<ClientLocationInfo>();
			JSONObject json = null;
			ClientLocationInfo info;
			for(int i=0;i<jsonArray.length();i++){
				try {
					// An element that is not an object throws here and is skipped, so [{...}, 5,
					// {...}] yields a list of two.
					json = jsonArray.getJSONObject(i);
					info = parseClientLocationInfo(json);
					list.add(info);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	
	@Override
	public String toString() {
		// Leaves out day and times.
		return "ClientLocationInfo [type=" + type + ", postime=" + postime
				+ ", addtime=" + addtime + ", lat=" + lat + ", lng=" + lng
				+ "]";
	}
}
