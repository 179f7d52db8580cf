/*
 * Records app sessions in the AppConn table. insertConn adds a row with the open time, and
 * updateConn stamps the close time on the newest row, so the two calls pair up in that order.
 */
package com.torvero.yst.dao.sys;

import android.content.Context;

import com.torvero.yst.dao.Yst_BaseDao;
import com.torvero.yst.utils.DateUtils;

/**
 * 应用打开/关闭时间
 */
public class AppConnDao extends Yst_BaseDao {

	public AppConnDao(Context context) {
		super(context, "AppConn", "openTime,closeTime");
	}

	@Override
	public void exec() throws Exception {

	}

	public void insertConn() {
		insertFieldValue("openTime", new Object[] { DateUtils.formatDateTime(DateUtils.now()) });
	}

	public void updateConn() {
		try {
			// The row with the largest _id is taken as the current session; with an empty table
			// nothing is updated.
			execSQL("Update AppConn set closeTime=? Where _id=(Select max(_id) from AppConn)",
					new Object[] { DateUtils.formatDateTime(DateUtils.now()) });
		} catch (Exception e) {
			error(e);
		}
	}
}
