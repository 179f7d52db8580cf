/*
 * Keeps a local table of customer service contacts for each logged-in user, one row per pair of
 * owner (myUID) and contact userNo. Each row holds profile fields, the last message, its time and
 * an unread count. updateLastMsg inserts or updates the row for each message, clearMsgNum resets
 * the count, and getUserBean reads the profile fields. Every query is scoped by getUserNo() from
 * the base class.
 */
package com.torvero.yst.dao;

import android.content.Context;

import com.torvero.yst.dao.beans.ServiceUserBean;
import com.torvero.yst.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 客服人员列表(本地)
 */
public class ServiceUsersDao extends Yst_BaseDao {

	/**
	 * Column names handed to the base class constructor together with the table name.
	 */
	public static final String TABLE_NAME = "ServiceUsers";
	public static final String FIELDS = "myUID,userNo,name,userPhoto,tell,lastMsg,lastDate,msgCnt";

	public ServiceUsersDao(Context context) {
		super(context, TABLE_NAME, FIELDS);
	}

	@Override
	public void exec() throws Exception {

	}

	/**
	 * 更新最后一条消息, isRec==1 时未读数加1
	 */
	public void updateLastMsg(String userNo, String msg, int isRec) {
		String now = DateUtils.formatDateTime(DateUtils.now());
		// An isRec of 1 adds one unread message; any other value keeps the count, so isRec 0 only
		// refreshes lastMsg and lastDate.
		int add = (isRec == 1) ? 1 : 0;
		try {
			// Rows are matched on both keys, so each logged-in user sees only their own contacts.
			if (existsWhere("myUID=? and userNo=?", new String[] { getUserNo(), userNo })) {
				execSQL("Update ServiceUsers set lastMsg=?, lastDate=?, msgCnt=msgCnt+? Where myUID=? and userNo=?",
						new Object[] { msg, now, add, getUserNo(), userNo });
			} else {
				// A new row gets only the message columns; name, userPhoto and tell keep the table
				// defaults until written elsewhere.
				insertFieldValue("myUID,userNo,lastMsg,lastDate,msgCnt", new Object[] { getUserNo(), userNo, msg, now, add });
			}
		} catch (Exception e) {
			error(e);
		}
	}

	/**
	 * 没有记录时返回 null
	 */
	public ServiceUserBean getUserBean(String userNo) {
		ArrayList<HashMap<String, String>> list = db.findBySql("Select name,userPhoto,tell from ServiceUsers Where myUID=? and userNo=? limit 1",
				new String[] { getUserNo(), userNo });
		if (list.size() == 0) {
			return null;
		}
		HashMap<String, String> maps = list.get(0);
		ServiceUserBean bean = new ServiceUserBean();
		bean.name = db.getFieldValue(maps, "name");
		bean.userPhoto = db.getFieldValue(maps, "userPhoto");
		bean.tell = db.getFieldValue(maps, "tell");
		return bean;
	}

	public void clearMsgNum(String userNo) {
		try {
			execSQL("Update ServiceUsers set msgCnt=0 Where myUID=? and userNo=?", new Object[] { getUserNo(), userNo });
		} catch (Exception e) {
			error(e);
		}
	}
}
