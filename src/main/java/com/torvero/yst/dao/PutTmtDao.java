/*
 * Sends one statistics record to the server through a shared instance. postData stores the type
 * and text, then loadData runs exec, which posts them with Const.vilden as the putTmt action.
 */
package com.torvero.yst.dao;

import android.content.Context;

import com.torvero.yst.api.Const;

import java.util.HashMap;
import java.util.Map;

/**
 * 提交统计信息
 */
public class PutTmtDao extends Yst_BaseDao {
	private static PutTmtDao instance;

	/**
	 * Only one type is defined; its enum name is what gets sent as tmtType.
	 */
	public enum TmtType {
		total
	}

	private TmtType mType;
	private String mInfo;

	private PutTmtDao(Context context) {
		super(context, null, null);
	}

	public static synchronized PutTmtDao getIntance(Context context) {
		if (instance == null) {
			instance = new PutTmtDao(context.getApplicationContext());
		}
		return instance;
	}

	public void postData(TmtType type, String info, IDaoCallback cb) {
		this.mType = type;
		this.mInfo = info;
		loadData(cb);
	}

	@Override
	public void exec() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("vilden", Const.vilden);
		// mType has to be set by postData first, because name() is called on it.
		params.put("tmtType", mType.name());
		params.put("info", mInfo);
		postAction("putTmt", params);
	}
}
