/*
 * Carries login credentials plus company identifiers and a greeting text, and builds them from
 * stored JSON. The parser accepts the data only when both loginname and password are non-empty. It
 * returns null otherwise, so null means "no usable saved login".
 */
package com.torvero.youke_android_client.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfo {
	public String loginname;
	public String password;
	/**
	 * Left null by the no-argument and three-argument constructors; only the five-argument
	 * constructor sets it.
	 */
	public String comid;
	public String hashComid;
	public String helloText;
	
	public LoginInfo() {
		super();
	}
	
	/**
	 * @param loginname
	 * @param password
	 * @param comid
	 * @param hashComid
	 * @param helloText
	 */
	public LoginInfo(String loginname, String password, String comid,
			String hashComid, String helloText) {
		super();
		this.loginname = loginname;
		this.password = password;
		this.comid = comid;
		this.hashComid = hashComid;
		this.helloText = helloText;
	}

	/**
	 * @param loginname
	 * @param password
	 * @param helloText
	 */
	public LoginInfo(String loginname, String password, String helloText) {
		// comid and hashComid stay null here.
		super();
		this.loginname = loginname;
		this.password = password;
		this.helloText = helloText;
	}

	/**
	 * 
	 * @param jsonString
	 * @return
	 */
	public static LoginInfo parseLoginInfo(final String jsonString) throws JSONException{
		// Malformed text throws JSONException to the caller instead of being caught.
		JSONObject json = new JSONObject(jsonString);
		String loginname = json.optString("loginname", "");
		String password = json.optString("password", "");
		String comid = json.optString("comid", "");
		String hashComid = json.optString("hashComid", "");
		String helloText = json.optString("helloText", "");
		
		// For example {"loginname":"a"} gives a password of "" and so returns null, while missing
		// comid, hashComid or helloText only become "".
		if(!TextUtils.isEmpty(loginname) && !TextUtils.isEmpty(password)){
			return new LoginInfo(loginname, password, comid, hashComid, helloText);
		}
		
		return null;
	}
}
