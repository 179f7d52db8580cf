package com.rennevan.applib.json;

import org.json.JSONObject;

/**
 * JSON 工具
 */
public class JsonUtil {

	/**
	 * key 存在且值不为 null 时才解析
	 */
	public static boolean isParseJson(JSONObject jo, String key) {
		return jo.has(key) && !jo.isNull(key);
	}
}
