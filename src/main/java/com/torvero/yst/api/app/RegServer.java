/*
 * Registers this device with the server by posting the regDevice action with Const.vilden. The
 * request is made by a one-off anonymous Yst_BaseDao whose exec holds the call.
 */
package com.torvero.yst.api.app;

import android.content.Context;

import com.torvero.yst.api.Const;
import com.torvero.yst.dao.Yst_BaseDao;

import java.util.HashMap;
import java.util.Map;

/**
 * 向服务器注册本设备
 */
public class RegServer {
	private Context mContext;

	public RegServer(Context context) {
		this.mContext = context;
	}

	/**
	 * 在工作线程里提交, 结果只记日志
	 */
	public void regToServer() {
		// The table and field arguments are null because this DAO uses no local table. loadData
		// gets null, so no callback reports back to the caller.
		new Yst_BaseDao(mContext, null, null) {
			@Override
			public void exec() throws Exception {
				Map<String, String> params = new HashMap<String, String>();
				params.put("vilden", Const.vilden);
				postAction("regDevice", params);
				info("regDevice ok:" + Const.vilden);
			}
		}.loadData(null);
	}
}
