/*
 * Bundles one client's CRM record, browsing trajectory, location points and the ismyguest flag
 * parsed from a single JSON object. The String parser builds a JSONObject and delegates to the
 * JSONObject parser. That parser hands the "crm" object to CRMInfo, the "trajectory" array to
 * TrajectoryInfo and the "mapdata" array to ClientLocationInfo. The nested parsers differ on
 * absent data: crm is a blank record, trajectory is an empty list, but mapdata is null.
 */
package com.torvero.youke_android_client.model;

import com.torvero.framework.base.LogOut;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户数据封装类
 */
public class ClientDataInfo {
	private static final String TAG = "ClientDataInfo";
	public CRMInfo crm;
	public List<TrajectoryInfo> trajectory;
	public List<ClientLocationInfo> mapdata;
	/**
	 * Copied as text from the "ismyguest" key and set only by parseClientData; it is "" when the
	 * key is missing.
	 */
	public String ismyguest;
	/**
	 * @param crm
	 * @param trajectory
	 * @param data
	 */
	public ClientDataInfo(CRMInfo crm, List<TrajectoryInfo> trajectory,
			List<ClientLocationInfo> data) {
		super();
		this.crm = crm;
		this.trajectory = trajectory;
		this.mapdata = data;
	}

	public ClientDataInfo() {
		super();
	}
	
	/**
	 * 将json格式字符串转化为ClientDataInfo对象
	 * @param jsonString
	 * @return
	 */
	public static ClientDataInfo parseClientData(final String jsonString){
		// Unlike CRMInfo, this parser returns null both for null input and for text that is not a
		// valid JSON object.
		ClientDataInfo info = null;
		if(jsonString==null){
			LogOut.e(TAG, "parseCRMInfo()param String jsonString it null");
		}else{
			try {
				JSONObject json = new JSONObject(jsonString);
				info = parseClientData(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return info;
	}
	
	/**
	 * 将json格式对象转化为ClientDataInfo对象
	 * @param json
	 * @return
	 */
	public static ClientDataInfo parseClientData(final JSONObject json){
		// json must not be null, because optJSONObject is called on it directly.
		ClientDataInfo info = new ClientDataInfo();
		JSONObject crm = json.optJSONObject("crm");
		JSONArray trajectory = json.optJSONArray("trajectory");
		JSONArray map = json.optJSONArray("mapdata");
		info.crm = CRMInfo.parseCRMInfo(crm);
		info.trajectory = TrajectoryInfo.parseTrajectoryInfo(trajectory);
		// mapdata is null when "mapdata" is missing or is an empty array, so callers must check it
		// before iterating.
		info.mapdata = ClientLocationInfo.parseClientLocationInfo(map);
		info.ismyguest = json.optString("ismyguest");
		return info;
	}
	@Override
	public String toString() {
		// mapdata is printed under the label "data", and ismyguest is left out.
		return "ClientDataInfo [crm=" + crm + ", trajectory=" + trajectory
				+ ", data=" + mapdata + "]";
	}
	
	
	
	
}
