/*
 * Static helpers that read the "info" payload and the "total" and "pages" paging counts out of a
 * response JSON object. JsonUtil.isParseJson is checked before each read, so absent keys give
 * empty or null results instead of exceptions.
 */
package com.torvero.framework.json;

import com.rennevan.applib.json.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

	public final static String FLAG_PAGE_TOTAL = "total";
	public final static String FLAG_PAGE_COUNT = "pages";
	public final static String FLAG_PAGE_INDEX = "index";

	/**
	 * 解析 info 的字符串信息
	 */
	public static String parseDataString(JSONObject jo) throws JSONException {
		// Starts empty, so a missing "info" yields "" rather than null.
		String str = "";
		if (JsonUtil.isParseJson(jo, "info"))
			str = jo.getString("info");
		return str;
	}

	/**
	 * 解析 info 的 JSONArray 信息
	 */
	public static JSONArray parseDataStringByListPager(String content)
			throws JSONException {
		return parseDataStringByListPager(new JSONObject(content));
	}

	/**
	 * 解析 info 的 JSONArray 信息
	 */
	public static JSONArray parseDataStringByListPager(JSONObject jo)
			throws JSONException {
		if (JsonUtil.isParseJson(jo, "info")) {
			// A blank "info" value, such as "  ", returns null instead of reaching getJSONArray,
			// so callers must handle null.
			if (!jo.getString("info").trim().equals(""))
				return jo.getJSONArray("info");
		}
		return null;
	}

	/**
	 * 解析分页的 total 与 pages 信息
	 */
	public static Map<String, Object> parseDataParamsByListPager(JSONObject jo)
			throws JSONException {
		Map<String, Object> params = new HashMap<String, Object>();
		if (JsonUtil.isParseJson(jo, FLAG_PAGE_TOTAL)) {
			// An empty-string value is skipped, so the map holds only counts that are present. A
			// non-numeric value still throws JSONException from getInt.
			if (!jo.getString(FLAG_PAGE_TOTAL).equals(""))
				params.put(FLAG_PAGE_TOTAL, jo.getInt(FLAG_PAGE_TOTAL));
		}
		if (JsonUtil.isParseJson(jo, FLAG_PAGE_COUNT)) {
			if (!jo.getString(FLAG_PAGE_COUNT).equals(""))
				params.put(FLAG_PAGE_COUNT, jo.getInt(FLAG_PAGE_COUNT));
		}
		return params;
	}

	public static boolean isJSONArray(JSONObject jo, String key) {
		try {
			// getJSONArray throws when the value is not an array; that exception is caught here
			// and reported as false.
			if (JsonUtil.isParseJson(jo, key) && jo.getJSONArray(key) != null)
				return true;
		} catch (JSONException e) {
		}
		return false;
	}
}
