/*
 * Turns the "result" and "msg" fields of a response JSON object into a ResultCode for the applib
 * HTTP layer. A "msg" of "-1" overrides the code and marks a login timeout.
 */
package com.torvero.framework.http;

import com.rennevan.applib.MainApp;
import com.rennevan.applib.config.HttpConfig;
import com.rennevan.applib.http.ResultCode;
import com.rennevan.applib.http.ResultCodeParse;
import com.rennevan.applib.json.JsonUtil;
import com.torvero.youke_android_client.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {
	
	/**
	 * 解析报文中的 result 与 msg
	 */
	public final static ResultCodeParse RESULT_CODE_PARSE = new ResultCodeParse() {
		@Override
		public ResultCode parse(JSONObject jo) throws JSONException {
			ResultCode rc = new ResultCode();
			if (JsonUtil.isParseJson(jo, "result")) {
				String result = jo.getString("result");
				if (result.equals("succ")) {
					rc.setCode(HttpConfig.CODE_SUCCESS);
				} else if (result.equals("fail")) {
					rc.setCode(HttpConfig.CODE_FAILED);
				} else {
					// Any other result string gets code Integer.MAX_VALUE, and the raw string is
					// kept in params under "result" so callers can still read it.
					rc.setCode(Integer.MAX_VALUE);
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("result", result);
					rc.setParams(params);
				}
			}
			if (JsonUtil.isParseJson(jo, "msg")) {
				String msg = jo.getString("msg");
				// This check runs after result is parsed, so it replaces whatever code result set.
				// For example, result "succ" with msg "-1" ends as CODE_LOGIN_TIMEOUT with the
				// localized timeout message.
				if(msg.equals("-1")){
					rc.setCode(HttpConfig.CODE_LOGIN_TIMEOUT);
					rc.setMsg(MainApp.getContext().getString(R.string.dialog_login_timeout_msg));
				} else {
					rc.setMsg(msg);
				}
			}
			return rc;
		}
	};

}
