/*
 * Holds the signed-in user's profile and builds it from JSON text. Every key is read with a ""
 * fallback. Invalid JSON throws JSONException to the caller. It is Serializable, so the whole
 * profile can be passed or stored as one object.
 */
package com.torvero.youke_android_client.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier serialized forms readable as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = -940514311939415575L;
	public String userPhoto = "";//头像
	public String name = "";//姓名
	public String position = "";//职位
	public String tell = "";//手机号码
	public String qq = "";//qq
	public String helloText = "";//打招呼内容
	public String email = "";//登录账号
	public String comID = "";
	public String company = "";//公司信息
	
	public static UserInfo parseUserInfo(final String json) throws JSONException{
		// Unlike the model parsers that catch errors, malformed or null-free invalid text throws
		// here.
		JSONObject jobj = new JSONObject(json);
		UserInfo info = new UserInfo();
		info.userPhoto = jobj.optString("userPhoto","");
		info.name = jobj.optString("name","");
		info.position = jobj.optString("position","");
		info.tell = jobj.optString("tell","");
		info.qq = jobj.optString("qq","");
		info.helloText = jobj.optString("helloText","");
		// The email field is filled from the "account" key, not from an "email" key.
		info.email = jobj.optString("account","");
		info.comID = jobj.optString("comID","");
		info.company = jobj.optString("company","");
		
		return info;
	}
}
