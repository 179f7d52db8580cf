/*
 * Mutable holder for a parsed response: a numeric code, a message and extra parameters, exposed
 * both as public fields and through setters.
 */
package com.rennevan.applib.http;

import java.util.Map;

/**
 * 报文结果：结果码、提示信息和附加参数
 */
public class ResultCode {
	public int code;
	public String msg;
	public Map<String, Object> params;

	public void setCode(int code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}
}
