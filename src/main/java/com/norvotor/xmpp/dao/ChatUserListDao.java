/*
 * Keeps the current user's chat contacts in yst_ChatUserList, one row per myUID and sendUID pair.
 * insertToDb replaces any existing row for a contact with a fresh one. updateLastMsg raises that
 * row's message count and stores the latest text. The lookup methods read single columns by
 * sendUID, and getData pages the rows of one contact, returning them ordered by sendDate, oldest
 * first.
 */
package com.norvotor.xmpp.dao;

import android.content.Context;

import com.norvotor.xmpp.db.Yst_Pager;
import com.torvero.yst.utils.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChatUserListDao extends Yst_BaseDao {

	public static final String TABLE_NAME = "yst_ChatUserList";
	public static final String FIELDS = "myUID,sendUID,sendUName,sendUImg, sendDate, msgCnt,comid,online";

	public int mPageSize = 20;

	public ChatUserListDao(Context context) {
		super(context, TABLE_NAME, FIELDS);
	}

	@Override
	public void exec() throws Exception {
	}

	/**
	 * 插入用户到本地数据
	 * 
	 * @param sendUID
	 * @param sendUName
	 * @param sendUserImg
	 * @param online
	 */
	public void insertToDb(String sendUID, String sendUName, String sendUserImg, String online) {
		// Deleting first keeps one row per contact, but it also resets msgCnt to 0 and sendMsg to
		// empty for a contact that already existed.
		if (existsUsername(sendUID)) {
			this.deleteSqlWhere("myUID='" + getUserNo() + "' " + " and sendUID='" + sqlText(sendUID) + "'");
		}
		String fields = "myUID, sendUID,sendUName,sendUImg, sendMsg, sendDate, msgCnt,comid,online";
		Object[] objs = new Object[] { getUserNo(), sendUID, sendUName, sendUserImg, "", // sendMsg
			DateUtils.formatDateTime(new Date()), 0, // msgCnt
			0, // comid
			online };
		insertFieldValue(fields, objs);
	}

	/**
	 * 判断用户是否已经存在
	 * 
	 * @param sendUID
	 * @return
	 */
	public boolean existsUsername(String sendUID) {
		String sql = "Select * from " + TABLE_NAME + " Where myUID='" + getUserNo() + "' "
			+ " and sendUID='" + sqlText(sendUID) + "' ";
		return !isEmpty(getValue(sql));
	}

	public String getUserName(String sendUID) {
		String sql = "Select sendUName from " + TABLE_NAME + " Where myUID='" + getUserNo() + "' "
			+ " and sendUID='" + sqlText(sendUID) + "' ";
		return getValue(sql);
	}

	public String getUserImg(String sendUID) {
		String sql = "Select sendUImg from " + TABLE_NAME + " Where myUID='" + getUserNo() + "' "
			+ " and sendUID='" + sqlText(sendUID) + "' ";
		return getValue(sql);
	}

	public void updateLastMsg(String sendUID, String sendMsg) {
		// Counts up inside the database, so each call adds one. If no row matches the contact,
		// nothing changes.
		String sql = "Update " + TABLE_NAME + " set msgCnt=msgCnt+1, sendMsg=? "
			+ " Where myUID='" + getUserNo() + "' " + " and sendUID=? ";
		try {
			execSQL(sql, new Object[] { sendMsg, sendUID });
		} catch (Exception e) {
			error(e);
		}
	}

	public List<ChatUserBean> getData(final String sendUID, int pageIndex) {
		List<ChatUserBean> res = new ArrayList<ChatUserBean>();
		// Only one contact's rows match, so after insertToDb's replacement a page normally holds
		// at most one entry.
		String sqlWhere = "myUID='" + getUserNo() + "' " + "and sendUID='" + sqlText(sendUID) + "' ";
		ChatUserBean bean = null;
		Yst_Pager pager = new Yst_Pager(TABLE_NAME, "_id", sqlWhere, "_id desc", mPageSize);
		String sql = pager.getSql(pageIndex);
		List<HashMap<String, String>> list = findList(sql);
		for (HashMap<String, String> maps : list) {
			// The contact id, not the row _id, becomes the bean's uid.
			String _id = db.getFieldValue(maps, "sendUID");
			String sendUName = db.getFieldValue(maps, "sendUName");
			String sendUImg = db.getFieldValue(maps, "sendUImg");
			String sendMsg = db.getFieldValue(maps, "sendMsg");
			String sendDate = db.getFieldValue(maps, "sendDate");
			String msgCnt = db.getFieldValue(maps, "msgCnt");
			String comid = db.getFieldValue(maps, "comid");
			String online = db.getFieldValue(maps, "online");
			int isDel = strToInt(db.getFieldValue(maps, "isDel"));
			// Rows whose sendDate is null or no longer than 10 characters, such as a bare date,
			// are left out.
			if (sendDate != null && sendDate.length() > 10) {
				bean = new ChatUserBean(_id, sendUName, sendUImg, sendMsg, sendDate, strToInt(msgCnt), strToInt(comid), online, isDel);
				res.add(bean);
			}
		}
		// Sorts ascending by sendDate. If either date fails to parse, the pair compares as equal,
		// and the stable sort keeps their query order of _id descending.
		Collections.sort(res, new Comparator<ChatUserBean>() {
			@Override
			public int compare(ChatUserBean c1, ChatUserBean c2) {
				int i = 0;
				try {
					i = Long.compare(DateUtils.parseDateTime(c1.sendDate).getTime(), DateUtils.parseDateTime(c2.sendDate).getTime());
				} catch (ParseException e) {
				}
				return i;
			}
		});
		return res;
	}

	/**
	 * Doubles single quotes so values fit inside the quoted literals of the concatenated SQL. null
	 * stays null and concatenates as the text null.
	 */
	private static String sqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
