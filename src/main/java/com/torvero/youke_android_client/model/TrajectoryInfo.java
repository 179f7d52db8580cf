/*
 * Models one page or product a client visited, with times, title, image source, counts and price
 * kept as strings. It parses from a JSON string, a JSONObject or a JSONArray, and the string and
 * array forms delegate to the JSONObject form. Null or unparsable input yields an empty instance.
 * Null or empty arrays yield an empty list, never null, which is what ClientDataInfo.trajectory
 * relies on.
 */
package com.torvero.youke_android_client.model;

import android.text.TextUtils;

import com.torvero.framework.base.LogOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户轨迹查询模型类
 *
 */
public class TrajectoryInfo {
	public static String TAG = "TrajectoryInfo";
	public String firstTime = "";
	public String title = "";
	public String imgSrc = "";
	public String viSum = "";
	public String goodsPrice = "";
	public String lastTime = "";
	public String inSum = "";

	public TrajectoryInfo(){
		
	}
	public TrajectoryInfo(String firstTime, String title, String imgSrc,
			String viSum, String goodsPrice, String lastTime, String inSum) {
		super();
		this.firstTime = firstTime;
		this.title = title;
		this.imgSrc = imgSrc;
		this.viSum = viSum;
		this.goodsPrice = goodsPrice;
		this.lastTime = lastTime;
		this.inSum = inSum;
	}
	
	/**
	 * 解析jsonString
	 * @param jsonString
	 * @return
	 */
	public static TrajectoryInfo parseTrajectoryInfo(final String jsonString){
		TrajectoryInfo info;
		// TextUtils.isEmpty catches both null and "", so "" returns an empty instance without
		// attempting a parse.
		if(TextUtils.isEmpty(jsonString)){
			LogOut.d(TAG,"jsonString==null or \"\" ");
			info = new TrajectoryInfo();
		}else{
			JSONObject json = null;
			try {
				// On a parse failure json stays null, and the call below turns that into an empty
				// instance.
				json = new JSONObject(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			info = parseTrajectoryInfo(json);
		}
		return info;
	}

	/**
	 * 解析json对象
	 * @param json
	 * @return
	 */
	public static TrajectoryInfo parseTrajectoryInfo(final JSONObject json){
		TrajectoryInfo info;
		String firstTime;
		String title;
		String imgSrc;
		String viSum;
		String goodsPrice;
		String lastTime;
		String inSum;
		if(json==null){
			LogOut.d(TAG,"jsonString==null");
			info = new TrajectoryInfo();
		}else{
			firstTime = json.optString("firstTime", "");
			title = json.optString("title", "");
			imgSrc = json.optString("imgSrc", "");
			viSum = json.optString("viSum", "");
			goodsPrice = json.optString("goodsPrice", "");
			lastTime = json.optString("lastTime", "");
			inSum = json.optString("inSum", "");
			// Argument order must match the constructor: firstTime, title, imgSrc, viSum,
			// goodsPrice, lastTime, inSum.
			info = new TrajectoryInfo(firstTime, title, imgSrc, viSum, goodsPrice, lastTime, inSum);
		}
		return info;
	}
	
	/**
	 * 解析jsonJSONArray
	 * @param jsonArray
	 * @return
	 */
	public static List<TrajectoryInfo> parseTrajectoryInfo(final JSONArray jsonArray){
		// Each branch creates a fresh ArrayList, so the result is never null even for a null or
		// zero-length array.
		List<TrajectoryInfo> list;
		if(jsonArray==null){
			LogOut.d(TAG, "jsonArray==null");
			list = new ArrayList<TrajectoryInfo>();
		}else if(jsonArray.length()==0){
			LogOut.d(TAG, "jsonArray lenght 0");
			list = new ArrayList<TrajectoryInfo>();
		}else{ 
			list = new ArrayList<TrajectoryInfo>();
			JSONObject json = null;
			TrajectoryInfo info;
					for(int i=0;i<jsonArray.length();i++){
				try {
					// Elements that are not JSON objects throw here and are skipped, so the list
					// can be shorter than the array.
					json = jsonArray.getJSONObject(i);
					info = parseTrajectoryInfo(json);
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
		// Prints all seven fields.
		return "TrajectoryInfo [firstTime=" + firstTime + ", title=" + title
				+ ", imgSrc=" + imgSrc + ", viSum=" + viSum + ", goodsPrice="
				+ goodsPrice + ", lastTime=" + lastTime + ", inSum=" + inSum
				+ "]";
	}

	
}
