/*
 * Contract for turning a response JSON object into a ResultCode; it may throw JSONException.
 */
package com.rennevan.applib.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从报文中解析出 ResultCode
 */
public interface ResultCodeParse {
	ResultCode parse(JSONObject jo) throws JSONException;
}
