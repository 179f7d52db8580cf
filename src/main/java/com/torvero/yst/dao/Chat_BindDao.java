/*
 * Binds the user's chat uid and profile fields on the server and keeps the uid in local XML
 * storage, where a non-empty value marks the device as bound. One shared instance holds the fields
 * set by postData, which then calls loadData to run exec. The uid is saved only after postAction
 * returns without throwing.
 */
package com.torvero.yst.dao;

import android.content.Context;

import com.torvero.yst.api.Const;
import com.torvero.yst.utils.XmlUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 把自己的 uid 绑定到服务器(点对点聊天)
 */
public class Chat_BindDao extends Yst_BaseDao {
	private static final String KEY_BIND_UID = "bind_uid";
	private static Chat_BindDao instance;

	private String uid, name, img, tell, qq, weixin, email;

	private Chat_BindDao(Context context) {
		super(context, null, null);
	}

	public static synchronized Chat_BindDao getIntance(Context context) {
		if (instance == null) {
			// Keeping the application context means the shared instance does not hold on to an
			// activity.
			instance = new Chat_BindDao(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Stores the arguments in fields for exec to read, then starts the request through loadData,
	 * which reports to l.
	 */
	public void postData(String uid, String name, String img, String tell, String qq, String weixin, String email, IDaoCallback l) {
		this.uid = uid;
		this.name = name;
		this.img = img;
		this.tell = tell;
		this.qq = qq;
		this.weixin = weixin;
		this.email = email;
		loadData(l);
	}

	@Override
	public void exec() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("vilden", Const.vilden);
		params.put("userNo", Const.sta_userNo);
		params.put("uid", uid);
		params.put("name", name);
		params.put("img", img);
		params.put("tell", tell);
		params.put("qq", qq);
		params.put("weixin", weixin);
		params.put("email", email);
		postAction("bindUid", params);
		XmlUtils.saveToXml(context, KEY_BIND_UID, uid);
	}

	/**
	 * 去掉本地的绑定
	 */
	public static void unBindUid(Context context) {
		// Clears only the local value; no request is sent, and isBindUid becomes false.
		XmlUtils.saveToXml(context, KEY_BIND_UID, "");
	}

	public static boolean isBindUid(Context context) {
		// Bound means a non-empty saved uid; getMyUID returns "" when none was stored.
		return getMyUID(context).length() > 0;
	}

	/**
	 * 绑定的 uid, 没有时返回 ""
	 */
	public static String getMyUID(Context context) {
		return XmlUtils.getFromXml(context, KEY_BIND_UID, "");
	}
}
