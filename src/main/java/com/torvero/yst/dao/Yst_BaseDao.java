/*
 * Adapts the inherited data access base class to this SDK. The current user comes from
 * Const.sta_userNo, and log output goes through Lg. postAction sends a form-encoded POST to the
 * SDK server and unwraps its JSON reply. Subclasses pass their table name and field list to the
 * constructor and build on these hooks.
 */
package com.torvero.yst.dao;

import android.content.Context;

import com.torvero.yst.api.Const;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.Md5Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * SDK 的数据访问基类: norvotor 的基类, 登录用户取自 Const.sta_userNo, 日志走 SDK 的 Lg, 另有提交到 SDK 服务器的方法
 */
public abstract class Yst_BaseDao extends com.norvotor.xmpp.dao.Yst_BaseDao {

	public Yst_BaseDao(Context context, String Table_Name,
			String ele_fields_str) {
		super(context, Table_Name, ele_fields_str);
	}

	@Override
	protected String getUserNo() {
		// 当前登录的 xmpp 用户, 由登录时设置
		if (isEmpty(Const.sta_userNo)) {
			error("登录用户还没始化好! ");
			// Callers get an empty string, not null, when no user is set, and the error is logged.
			return "";
		}
		return Const.sta_userNo;
	}

	/**
	 * md5(comId + 绑定的uid), 点对点聊天里自己的id
	 */
	protected String getMyMD5UID() {
		// Hashes comId concatenated with the bound uid, giving the 32-character lowercase hex from
		// Md5Util.
		return Md5Util.getMD5Str(Const.comId + Chat_BindDao.getMyUID(context));
	}

	/**
	 * 提交到 SDK 服务器(在 exec 的线程里调用), 返回 data; 失败时抛出 error_desc
	 */
	protected Object postAction(String action, Map<String, String> params) throws Exception {
		// Insertion order is kept, so action, actionTime and comId always lead the body; params
		// with the same keys replace those values but keep their position.
		Map<String, String> all = new LinkedHashMap<String, String>();
		all.put("action", action);
		// Milliseconds since the epoch at the moment of sending.
		all.put("actionTime", String.valueOf(System.currentTimeMillis()));
		all.put("comId", Const.comId == null ? "" : Const.comId);
		if (params != null) {
			all.putAll(params);
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : all.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Keys and values are URL-encoded as UTF-8, and null values become empty, so a key "a"
			// mapped to null gives "a=".
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		debug("post " + Const.m_url_file_upload + " " + sb);

		HttpURLConnection conn = (HttpURLConnection) new URL(Const.m_url_file_upload).openConnection();
		String res;
		try {
			// Connect and read each time out after 15 seconds, and a timeout reaches the caller as
			// an exception.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(sb.toString().getBytes("UTF-8"));
			out.close();
			// HttpURLConnection throws here for error status codes of 400 and above, so such
			// replies end in an exception instead of a parsed body.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
			res = new String(bos.toByteArray(), "UTF-8");
		} finally {
			// Runs even when writing or reading fails, so the connection is released on every
			// path.
			conn.disconnect();
		}
		debug(action + ">>>" + res);

		// status 可能是字符串(再解析一次)或对象
		JSONObject json = new JSONObject(res);
		Object st = json.get("status");
		// When status arrives as a string holding JSON, that string is parsed again; a status that
		// is already an object is used as is.
		JSONObject status = (st instanceof JSONObject) ? (JSONObject) st : new JSONObject(st.toString());
		// optString turns a numeric 1 into "1", so both the string and the number count as
		// success; anything else throws with error_desc as the message.
		if (!"1".equals(status.optString("succeed"))) {
			throw new Exception(status.optString("error_desc"));
		}
		// The result may be an object, array, primitive, or null when data is absent.
		return json.opt("data");
	}

	@Override
	protected void debug(String str) {
		Lg.debug(str);
	}

	@Override
	protected void info(String str) {
		Lg.info(str);
	}

	@Override
	protected void error(String str) {
		Lg.error("BaseDao>>>" + str);
	}

	@Override
	public void error(Exception e) {
		Lg.error(e);
	}

}
