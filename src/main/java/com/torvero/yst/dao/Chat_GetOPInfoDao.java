/*
 * Asks the server for a partner's chat account by the partner's md5 user id. The answer is exposed
 * in three public fields on one shared instance.
 */
package com.torvero.yst.dao;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 按对方的 md5 id 查询对方的聊天帐号
 */
public class Chat_GetOPInfoDao extends Yst_BaseDao {
	private static Chat_GetOPInfoDao instance;

	public String mRet_OpenfireId;
	public String mRet_UserName;
	public String mRet_UserPhoto;

	private String md5User;

	private Chat_GetOPInfoDao(Context context) {
		super(context, null, null);
	}

	public static synchronized Chat_GetOPInfoDao getIntance(Context context) {
		if (instance == null) {
			instance = new Chat_GetOPInfoDao(context.getApplicationContext());
		}
		return instance;
	}

	public void postData(String md5User, IDaoCallback cb) {
		this.md5User = md5User;
		// The results are cleared before each request, so a failed lookup leaves nulls rather than
		// the previous partner's data. Read them in the callback.
		mRet_OpenfireId = null;
		mRet_UserName = null;
		mRet_UserPhoto = null;
		loadData(cb);
	}

	@Override
	public void exec() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("md5User", md5User);
		JSONObject data = (JSONObject) postAction("getOpInfo", params);
		// optString returns an empty string for a missing key, so after a successful call the
		// fields are non-null.
		mRet_OpenfireId = data.optString("openfireId");
		mRet_UserName = data.optString("userName");
		mRet_UserPhoto = data.optString("userPhoto");
	}
}
