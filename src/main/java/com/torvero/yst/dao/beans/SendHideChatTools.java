/*
 * Lazily created singleton that builds a JSON usage summary. It reads the start count and used
 * seconds from SharedPreferences under the keys AppStartInfoDao writes. It adds the latest
 * openTime from the AppConn table and the SDK version.
 */
package com.torvero.yst.dao.beans;

import android.content.Context;

import com.norvotor.xmpp.db.Yst_DbUtil;
import com.torvero.yst.api.Const;
import com.torvero.yst.dao.sys.AppStartInfoDao;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.XmlUtils;

import org.json.JSONObject;

/**
 * 统计信息(提交用)
 */
public class SendHideChatTools {
	private static SendHideChatTools instance;
	private Context mContext;

	private SendHideChatTools(Context context) {
		// Keeping the application context means the static instance holds no Activity.
		this.mContext = context.getApplicationContext();
	}

	public static synchronized SendHideChatTools getIntance(Context context) {
		if (instance == null) {
			instance = new SendHideChatTools(context);
		}
		return instance;
	}

	public String getAppStartInfo() {
		try {
			Object lastOpen = Yst_DbUtil.getInstance().getValue("Select openTime from AppConn order by _id desc limit 1");
			JSONObject json = new JSONObject();
			json.put("startCnt", Long.parseLong(XmlUtils.getFromXml(mContext, AppStartInfoDao.KEY_START_CNT, "0")));
			json.put("useSeconds", Long.parseLong(XmlUtils.getFromXml(mContext, AppStartInfoDao.KEY_USE_SECONDS, "0")));
			// An empty string when AppConn has no rows yet.
			json.put("lastOpen", lastOpen == null ? "" : lastOpen.toString());
			json.put("sdkVer", Const.sdkVerNo);
			return json.toString();
		} catch (Exception e) {
			Lg.error(e);
		}
		// Returns null on any failure, for example a stored count that is not a number.
		return null;
	}
}
