/*
 * Reads login records that MainApp stores as JSON strings under two preference keys,
 * "loginInfo_user" and "loginInfo_xmpp", and turns them into LoginInfo objects through
 * LoginInfo.parseLoginInfo. A JSONException is printed and becomes a null record. The
 * name-returning methods turn a null record into an empty string, so they give callers "" instead
 * of null.
 */
package com.torvero.youke_android_client.util;

import com.rennevan.applib.MainApp;
import com.torvero.youke_android_client.model.LoginInfo;

import org.json.JSONException;

public class SharedPreferUtil {

	/**
	 * 获取登录帐号
	 */
	public static String getLoginName() {
		String s =  "";
		if(SharedPreferUtil.getLoginInfo() != null) {
			s = SharedPreferUtil.getLoginInfo().loginname;
		}
		return s;
	}
    
	/**
	 * 获取登录信息
	 */
	public static LoginInfo getLoginInfo() {
		LoginInfo info = null; 
		try {
			info = LoginInfo.parseLoginInfo(MainApp.getPref( "loginInfo_user", "" ));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return info;
	}
	
	/**
	 * 获取登录信息
	 */
	public static String getOpid() {
		LoginInfo info = null; 
		try {
			// Reads the same key as getXmppInfo, so the opid is the loginname of the XMPP record,
			// not of the user record.
			info = LoginInfo.parseLoginInfo(MainApp.getPref( "loginInfo_xmpp", "" ));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String opid = "";
		if(info!=null){
			opid = info.loginname;
		}
		return opid;
	}
	
	/**
	 * 获取登录信息
	 */
	public static LoginInfo getXmppInfo() {
		LoginInfo info = null; 
		try {
			info = LoginInfo.parseLoginInfo(MainApp.getPref( "loginInfo_xmpp", "" ));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}
}
