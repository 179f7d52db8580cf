/*
 * Holds one customer's CRM record as eleven string fields and builds it from JSON text or a
 * JSONObject. The String parser checks for empty input, tries to build a JSONObject and hands the
 * result, possibly null, to the JSONObject parser. That parser returns an all-empty record for
 * null. Neither parser returns null, so callers get a usable object even for bad input.
 */
package com.torvero.youke_android_client.model;

import android.text.TextUtils;

import com.torvero.framework.base.LogOut;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户CRM信息类
 */
public class CRMInfo {
	private static final String TAG = "CRMInfo";
	/**
	 * Each field starts as "", so a record that was never filled prints and compares as empty text
	 * rather than null.
	 */
	public String viIden = "";
	public String phoneModel = "";
	public String phoneSize = "";
	public String longLocation = "";
	public String netCon = "";
	public String id = "";
	public String callNumber = "";
	public String email = "";
	public String QQ = "";
	public String otherText = "";
	public String userName = "";

	public CRMInfo() {
		super();
		this.viIden = "";
		this.id = "";
		this.phoneModel = "";
		this.phoneSize = "";
		this.longLocation = "";
		this.netCon = "";
		this.callNumber = "";
		this.email = "";
		this.QQ = "";
		this.otherText = "";
		this.userName = "";
	}
	/**
	 * Stores the arguments exactly as passed, so a null argument leaves that field null.
	 */
	public CRMInfo(String viIden, String phoneModel, String phoneSize,
			String longLocation, String netCon, String id, String callNumber,
			String email, String qQ, String otherText, String userName) {
		super();
		this.viIden = viIden;
		this.phoneModel = phoneModel;
		this.phoneSize = phoneSize;
		this.longLocation = longLocation;
		this.netCon = netCon;
		this.id = id;
		this.callNumber = callNumber;
		this.email = email;
		QQ = qQ;
		this.otherText = otherText;
		this.userName = userName;
	}
	
	/**
	 * 解析CRMinfo
	 * @param jsonString
	 * @return
	 */
	public static CRMInfo parseCRMInfo(String jsonString){
		// Null or "" returns a blank record at once. Malformed text is caught and leaves json
		// null, which the JSONObject overload also turns into a blank record.
		CRMInfo info;
		if(TextUtils.isEmpty(jsonString)){
			LogOut.d(TAG, "jsonString==jsonString or \"\" ");
			info = new CRMInfo();
		}else{
			JSONObject json = null;
			try {
				json = new JSONObject(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			info = parseCRMInfo(json);
		}
		return info;
	}
	
	/**
	 * 解析CRMinfo
	 * @param json 
	 * @return
	 */
	public static CRMInfo parseCRMInfo(final JSONObject json){
		CRMInfo info;
		String viIden;
		String phoneModel;
		String phoneSize;
		String longLocation;
		String netCon;
		String id;
		String callNumber;
		String email;
		String QQ;
		String otherText;
		String userName;
		if(json==null){
			LogOut.d(TAG, "json==null");
			info = new CRMInfo();
		}else{
			// optString with a "" fallback turns a missing key into "" and converts non-string
			// values to text, so a numeric id of 42 becomes "42".
			viIden = json.optString("viIden", "");
			phoneModel = json.optString("phoneModel", "");
			phoneSize = json.optString("phoneSize", "");
			longLocation = json.optString("longLocation", "");
			netCon = json.optString("netCon", "");
			id = json.optString("id", "");
			callNumber = json.optString("callNumber", "");
			email = json.optString("email", "");
			QQ = json.optString("QQ", "");
			otherText = json.optString("otherText", "");
			// The one-argument optString also gives "" for a missing key, so userName behaves like
			// the other fields.
			userName = json.optString("userName");
			info = new CRMInfo(viIden, phoneModel, phoneSize, longLocation,
					netCon, id, callNumber, email, QQ, otherText,userName);
		}
		return info;
	}

	@Override
	public String toString() {
		// Lists every field except userName.
		return "CRMInfo [viIden=" + viIden + ", phoneModel=" + phoneModel
				+ ", phoneSize=" + phoneSize + ", longLocation=" + longLocation
				+ ", netCon=" + netCon + ", id=" + id + ", callNumber="
				+ callNumber + ", email=" + email + ", QQ=" + QQ
				+ ", otherText=" + otherText + "]";
	}
}
