/*
 * Stores and queries the current user's chat messages in yst_ChatMsgList, scoping each statement
 * by myUID = getUserNo(). insertRecMsg and insertSendMsg derive timing columns from the newest row
 * of the same two-party conversation: diffTime is the seconds since that row, and sumTime is a
 * running total reset after long gaps. Both then call insertToDb, which skips a msgId already
 * stored. Update methods set sendOK, hasRec and hasRead per msgId. The resend helpers find the
 * oldest unconfirmed outgoing message and list up to 20 from it. getData pages one conversation
 * newest-first, rebuilds the gaps between rows of that page, then sorts the page oldest-first.
 */
package com.norvotor.xmpp.dao;

import android.content.Context;

import com.norvotor.xmpp.db.Yst_Pager;
import com.torvero.yst.utils.DateUtils;
import com.norvotor.xmpp.util.IChatProtol;
import com.norvotor.xmpp.util.Lg;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChatMsgListDao extends Yst_BaseDao {

	public static final String TABLE_NAME = "yst_ChatMsgList";
	public static final String FIELDS = "myUID," + "msgId," + "sendUser," + "recUser," + "message, " + "type, " + "sendOK, "
		+ "hasRec, " + "hasRead, " + "diffTime," + "soundTime," + "imgSoundType, " + "modifyDate, " + "sumTime " + "";

	/**
	 * Rows per page handed to Yst_Pager in getData. It is public, so callers may change it before
	 * paging.
	 */
	public int mPageSize = 15;

	public ChatMsgListDao(Context context) {
		super(context, TABLE_NAME, FIELDS);
	}

	@Override
	public void exec() throws Exception {
	}

	/**
	 * 插入收到的消息
	 * 
	 * @param sendUser
	 * @param recUser
	 * @param message
	 * @param msgId
	 */
	public void insertRecMsg(String sendUser, String recUser, String message, String msgId) {
		// Both lookups must run before the insert, since each reads the newest row of this
		// conversation and would otherwise see the message being added.
		int last_sumTime = getLastSumTime(sendUser, recUser);// 插入新信息前获取最后一条信息的时间累计
		// With no earlier message this is 9999, which exceeds 60 and so starts sumTime at 0.
		int diffTime = getDiffTime(sendUser, recUser);// 时间差
		int imgSoundType = getSoundTypeValue(message);
		int soundTime = 0;
		if (imgSoundType == 2) {
			soundTime = getAudioPlayTime(message);
		}
		// Example: a last sumTime of 250 and a diffTime of 40 give 290, which is kept. A diffTime
		// of 70 resets it to 0. A last sumTime of 280 and a diffTime of 30 give 310, above 300, so
		// that is also reset to 0.
		int sumTime = diffTime + last_sumTime;
		if (diffTime > 60) {// 此处是为了解决两条信息间隔超过一分钟就重新开始累计时间
			sumTime = 0;
		}
		if (sumTime > 3600 / 12) {// 此处是为了解决每五分钟就重新计算累时
			sumTime = 0;
		}
		this.debug("  diff time:" + diffTime + "/" + sumTime);
		// Type 2 marks an incoming message, which getNoReadMsg filters on; outgoing rows use 1.
		int type = 2;
		String modifyDate = DateUtils.formatDateTime(DateUtils.now(), "yyyy-MM-dd HH:mm:ss");;
		insertToDb(sendUser, recUser, message, type, true, modifyDate, 0, msgId, diffTime, soundTime, imgSoundType, sumTime);
	}

	/**
	 * Uses the same timing derivation as insertRecMsg, but with type 1 and the caller's sendOK,
	 * which updateErrorMsg and updateSucessMsg can later overwrite.
	 */
	public void insertSendMsg(String sendUser, String recUser, String message, String msgId, boolean sendOK) {
		int last_sumTime = getLastSumTime(sendUser, recUser);// 插入新信息前获取最后一条信息的时间累计
		int diffTime = getDiffTime(sendUser, recUser);// 时间差
		int imgSoundType = getSoundTypeValue(message);
		int soundTime = 0;
		if (imgSoundType == 2) {
			soundTime = getAudioPlayTime(message);
		}
		int sumTime = diffTime + last_sumTime;
		if (diffTime > 60) {// 此处是为了解决两条信息间隔超过一分钟就重新开始累计时间
			sumTime = 0;
		}
		if (sumTime > 3600 / 12) {// 此处是为了解决每五分钟就重新计算累时
			sumTime = 0;
		}
		this.debug("  diff time:" + diffTime + "/" + sumTime);
		int type = 1;
		String modifyDate = DateUtils.formatDateTime(DateUtils.now(), "yyyy-MM-dd HH:mm:ss");
		insertToDb(sendUser, recUser, message, type, sendOK, modifyDate, 0, msgId, diffTime, soundTime, imgSoundType, sumTime);
		Lg.info("成功插入发送消息:" + sendUser + "," + recUser + "," + message + "," + modifyDate + "," + sendOK + "," + diffTime);
	}

	/**
	 * 插入消息
	 * 
	 * @param sendUser
	 * @param recUser
	 * @param message
	 * @param type
	 * @param sendOK
	 * @param modifyDate
	 * @param hasRead
	 */
	public void insertToDb(String sendUser, String recUser, String message, int type, boolean sendOK, String modifyDate, int hasRead, String msgId,
		int diffTime, int soundTime, int imgSoundType, int sumTime) {
		// A msgId already stored for this user is only logged, so a repeated delivery does not add
		// a second row here.
		if (!existsMsgId(msgId)) {
			String fields = "myUID,msgId,sendUser, recUser, message,  type, sendOK, hasRec, hasRead, diffTime, soundTime, imgSoundType, modifyDate, sumTime";
			// Values follow the order of fields. hasRec starts at 0 until updateHasRec sets it,
			// and iif stores sendOK as 1 or 0.
			Object[] objs = new Object[] { getUserNo(), msgId, sendUser, recUser, message, type, iif(sendOK, 1, 0), 0, hasRead, diffTime,
				soundTime, imgSoundType, modifyDate, sumTime };
			insertFieldValue(fields, objs);
		} else {
			error("_______________>>>>>>>>出现相同id的信息:" + message + "," + msgId);
		}
	}

	/**
	 * 判断用户是否已经存在
	 * 
	 * @param uid
	 * @return
	 */
	public boolean existsUsername(String uid) {
		// True when any message of this user, deleted or not, has uid as sender or receiver.
		String sql = "Select * from " + TABLE_NAME + " Where myUID='" + getUserNo() + "' "
			+ " and (sendUser='" + sqlText(uid) + "' or recUser='" + sqlText(uid) + "') ";
		return !isEmpty(getValue(sql));
	}

	/**
	 * Soft-deleted rows are included, so a msgId cleared by clearAllMsg still blocks a new insert.
	 */
	public boolean existsMsgId(String msgId) {
		String sql = "Select * from " + TABLE_NAME + " Where myUID='" + getUserNo() + "' "
			+ " and msgId='" + sqlText(msgId) + "' limit 1";
		return !isEmpty(getValue(sql));
	}

	public void updateErrorMsg(String msgId) {
		String sql = "Update " + TABLE_NAME + " set sendOK=0 "
			+ " Where myUID='" + getUserNo() + "' and msgId=? ";
		try {
			execSQL(sql, new Object[] { msgId });
		} catch (Exception e) {
			error(e);
		}
	}

	public void updateSucessMsg(String msgId) {
		String sql = "Update " + TABLE_NAME + " set sendOK=1 "
			+ " Where myUID='" + getUserNo() + "' and msgId=? ";
		try {
			execSQL(sql, new Object[] { msgId });
		} catch (Exception e) {
			error(e);
		}
	}

	/**
	 * 已经被接收端收到的消息
	 * 
	 * @param msgId
	 */
	public void updateHasRec(String msgId) {
		// Sets the delivery flag read by the hasRec-based getNeedResendMsg, which then no longer
		// lists this message.
		String sql = "Update " + TABLE_NAME + " set hasRec=1"
			+ " Where myUID=? and msgId=? ";
		try {
			execSQL(sql, new Object[] { getUserNo(), msgId });
		} catch (Exception e) {
			error(e);
		}
	}

	/**
	 * Marks one message read by msgId; the value written is 1 whatever hasRead holds.
	 */
	public void updateReadStatus(String msgId, int hasRead) {
		String sql = "Update " + TABLE_NAME + " set hasRead=1"
			+ " Where myUID='" + getUserNo() + "' and msgId=? ";
		Object[] args = new Object[] { msgId };
		// The msgId "0" marks every unread row of this user as read, across all contacts, with no
		// bound parameters.
		if ("0".equals(msgId)) {
			sql = "Update " + TABLE_NAME + " set hasRead=1" + " Where myUID='" + getUserNo() + "' and hasRead=0 ";
			args = new Object[0];
		}
		try {
			execSQL(sql, args);
		} catch (Exception e) {
			error(e);
		}
	}

	public ArrayList<HashMap<String, String>> getNoReadMsg(String chatToUserNo) {
		// Returns the _id and msgId of incoming messages from this contact that are unread and not
		// deleted.
		String sql = "Select _id,msgId from " + TABLE_NAME + " Where myUID='" + getUserNo() + "' "
			+ "  and type=2 and hasRead=0 and is_del=0 and sendUser='" + sqlText(chatToUserNo) + "' and recUser='" + getUserNo() + "' ";
		return findList(sql);
	}

	/**
	 * 检测发送消息是否被退出
	 * 
	 * @param chatToUserNo
	 */
	public String chkNeedResendMsg(String chatToUserNo) {
		// Finds the oldest outgoing message to this contact that is still unread. An empty result
		// means there is nothing to resend, and null is returned.
		String sql = "Select min(_id) from " + TABLE_NAME + " Where myUID='" + getUserNo() + "' "
			+ "and type=1   and hasRead=0"
			+ " and sendUser='" + getUserNo() + "' " + " and recUser='" + sqlText(chatToUserNo) + "'"
			+ " limit 20";
		String minId = getValue(sql);
		this.debug(minId);
		if (isEmpty(minId)) {
			minId = null;
		} else {
			// The id is kept if a message with a higher _id arrived from the contact. Failing
			// that, it is kept if a higher outgoing message to the contact was read. Otherwise
			// null is returned.
			sql = "Select * from " + TABLE_NAME + " Where myUID='" + getUserNo() + "'"
				+ " and _id>" + minId
				+ "  and sendUser='" + sqlText(chatToUserNo) + "'" + " and recUser='" + getUserNo() + "' ";
			String res = getValue(sql);
			if (!isNotEmpty(res)) {
				sql = "Select * from " + TABLE_NAME + " Where myUID='" + getUserNo() + "'"
					+ " and _id>" + minId
					+ " and sendUser='" + getUserNo() + "'" + " and recUser='" + sqlText(chatToUserNo) + "'"
					+ " and hasRead=1 ";
				res = getValue(sql);
				if (!isNotEmpty(res)) {
					minId = null;
				}
			}
		}
		return minId;
	}

	/**
	 * minId is concatenated without quotes, so it is expected to be the numeric id from
	 * chkNeedResendMsg. Lists up to 20 unread outgoing messages starting at it.
	 */
	public ArrayList<HashMap<String, String>> getNeedResendMsg(String chatToUserNo, String minId) {

		String sql = "Select * from " + TABLE_NAME + " Where myUID='" + getUserNo() + "'"
			+ " and _id>=" + minId
			+ "   and type=1 and hasRead=0"
			+ " and sendUser='" + getUserNo() + "' " + " and recUser='" + sqlText(chatToUserNo) + "'"
			+ " limit 20";
		return findList(sql);
	}

	public void clearAllMsg() {
		String s = "Delete from " + TABLE_NAME + "  Where myUID='" + getUserNo() + "' ";
		// Soft delete: rows get is_del=1 and stay in the table, so getData and getNoReadMsg drop
		// them while existsMsgId still finds them.
		String sql = "Update " + TABLE_NAME + " set is_del=1 " + " Where myUID='" + getUserNo() + "' ";
		try {
			execSQL(sql);
		} catch (Exception e) {
			error(e);
		}
	}

	/**
	 * Uses the delivery flag rather than read state, counting a null hasRec as 0. Returns null,
	 * not an empty list, when no undelivered outgoing message exists; otherwise returns up to 20
	 * starting from the oldest.
	 */
	public ArrayList<HashMap<String, String>> getNeedResendMsg(String chatToUserNo) {
		ArrayList<HashMap<String, String>> list = null;
		String sql = "Select min(_id) from " + TABLE_NAME + " Where myUID='" + getUserNo() + "' "
			+ " and sendUser='" + getUserNo() + "' "
			+ "  and recUser='" + sqlText(chatToUserNo) + "' "
			+ " and ifnull(hasRec,0)=0 ";
		String minId = getValue(sql);
		this.debug(minId);
		if (!isEmpty(minId)) {
			sql = "Select * from " + TABLE_NAME + " " + " Where myUID='" + getUserNo() + "' "
				+ " and _id>=" + minId
				+ " and sendUser='" + getUserNo() + "' "
				+ "  and recUser='" + sqlText(chatToUserNo) + "' "
				+ " and ifnull(hasRec,0)=0  limit 20";
			list = findList(sql);
		}
		return list;
	}

	private int getSoundTypeValue(String message) {
		int imgSoundType = 0;
		// Image is tested first, so a message matching both checks gets 1; neither gives 0.
		if (IChatProtol.isImgFile(message)) {
			imgSoundType = 1;
		} else if (IChatProtol.isAudioFile(message)) {
			imgSoundType = 2;
		}
		return imgSoundType;
	}

	/**
	 * Seconds between now and the newest message of this conversation, as given by
	 * DateUtils.getDiffSecond and cast to int. It is 9999 when there is no earlier message or its
	 * date fails to parse.
	 */
	public int getDiffTime(String sendUser, String recUser) {
		int i = 9999;
		String sLastDate = getLastDate(sendUser, recUser);
		if (!isEmpty(sLastDate)) {
			Date _lastDate;
			try {
				_lastDate = DateUtils.parseDateTime(sLastDate);
			} catch (ParseException e) {
				error(e);
				return i;
			}
			long diff = DateUtils.getDiffSecond(DateUtils.now(), _lastDate);
			i = (int) diff;
		}
		return i;
	}

	/**
	 * Matches either direction of the pair and picks the row with the highest _id, not the latest
	 * date.
	 */
	private String getLastDate(String sendUser, String recUser) {
		String sql = "Select modifyDate from " + TABLE_NAME + " Where myUID='" + getUserNo() + "' "
			+ " and ( (sendUser='" + sqlText(sendUser) + "' and recUser='" + sqlText(recUser) + "')"
			+ "     or (recUser='" + sqlText(sendUser) + "' and sendUser='" + sqlText(recUser) + "')"
			+ "  )  "
			+ " order by _id desc limit 1";
		return getValue(sql);
	}

	public int getLastSumTime(String sendUser, String recUser) {
		String sql = "Select sumTime from " + TABLE_NAME + " Where myUID='" + getUserNo() + "' "
			+ " and ( (sendUser='" + sqlText(sendUser) + "' and recUser='" + sqlText(recUser) + "')"
			+ "     or (recUser='" + sqlText(sendUser) + "' and sendUser='" + sqlText(recUser) + "')"
			+ "  )  "
			+ " order by _id desc limit 1";
		String value = getValue(sql);
		// No earlier row yields 0; a stored value that is not an integer raises
		// NumberFormatException.
		return value == null || value.length() == 0 ? 0 : Integer.valueOf(value);
	}

	/**
	 * Reads the duration text through IChatProtol. A missing or non-integer value leaves 0, and
	 * parse errors are logged.
	 */
	private int getAudioPlayTime(String msg) {
		int i = 0;
		String res = IChatProtol.getAudioTimes(msg);
		if (!isEmpty(res)) {
			try {
				i = Integer.valueOf(res);
			} catch (Exception e) {
				Lg.error(e);
			}
		}
		return i;
	}

	private int iif(boolean b, int v1, int v2) {
		return b ? v1 : v2;
	}

	/**
	 * Doubles single quotes so values fit inside the quoted literals of the concatenated SQL. null
	 * stays null and concatenates as the text null.
	 */
	private static String sqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public List<ChatMsgBean> getData(final String toChatUserNo, int pageIndex) {
		List<ChatMsgBean> res = new ArrayList<ChatMsgBean>();
		// Covers both directions between the user and the contact, skipping soft-deleted rows.
		String sqlWhere = "myUID='" + getUserNo() + "' and is_del=0 "
			+ "and "
			+ "  ( "
			+ "( sendUser='" + sqlText(toChatUserNo) + "' and recUser='" + getUserNo() + "' )"
			+ " or "
			+ "   ( recUser='" + sqlText(toChatUserNo) + "' " + " and sendUser='" + getUserNo() + "') )"
			+ " ";
		// Built for each call, so every page reads the contact asked for.
		Yst_Pager pager = new Yst_Pager(TABLE_NAME, "_id", sqlWhere, "modifyDate desc", mPageSize);
		String sql = pager.getSql(pageIndex);
		// Holds the previous row's date in query order, which is newest first. Each bean's
		// diffTime is therefore its gap to the next newer message on the page, and the first row
		// gets 999.
		String _preDate = null;
		List<HashMap<String, String>> list = findList(sql);
		for (HashMap<String, String> maps : list) {
			String _id = db.getFieldValue(maps, "_id");
			String msgId = db.getFieldValue(maps, "msgId");
			String sendUser = db.getFieldValue(maps, "sendUser");
			String recUser = db.getFieldValue(maps, "recUser");
			String message = db.getFieldValue(maps, "message");
			String type = db.getFieldValue(maps, "type");
			String sendOK = db.getFieldValue(maps, "sendOK");
			String hasRead = db.getFieldValue(maps, "hasRead");
			String diffTime = db.getFieldValue(maps, "diffTime");
			String sumTime = db.getFieldValue(maps, "sumTime");
			String imgSoundType = db.getFieldValue(maps, "imgSoundType");
			String soundTime = db.getFieldValue(maps, "soundTime");
			String modifyDate = db.getFieldValue(maps, "modifyDate");

			// Display duration drops the fraction and adds one: "3.4" becomes 4 and "3" also
			// becomes 4. Empty, null or unparsable text leaves 1.
			int iDur = 1;
			if (soundTime != null) {
				try {
					if (soundTime.length() > 0) {
						float fDur = Float.valueOf(soundTime);
						iDur = (int) fDur + 1;
					}
				} catch (Exception e) {
					error("转换错误：" + soundTime);
					error(e);
				}
			}
			int iSumTime = 0;
			if (isNotEmpty(sumTime)) {
				iSumTime = Integer.valueOf(sumTime);
			}
			// The stored diffTime is replaced by the gap recomputed from this page.
			diffTime = "" + getDiffTimeBetweenDate(_preDate, modifyDate);
			_preDate = modifyDate;
			ChatMsgBean bean = new ChatMsgBean(strToInt(_id), msgId, sendUser, recUser, message, strToInt(type),
				strToInt(sendOK), strToInt(diffTime), strToInt(imgSoundType), iDur, modifyDate, 0, iSumTime);
			bean.hasRead = strToInt(hasRead);
			res.add(bean);
		}
		// Reorders the page oldest first by modifyDate. When either date fails to parse, the _id
		// difference decides. The stable sort keeps rows from the same second in query order.
		Collections.sort(res, new Comparator<ChatMsgBean>() {
			@Override
			public int compare(ChatMsgBean c1, ChatMsgBean c2) {
				int i;
				try {
					i = Long.compare(DateUtils.parseDateTime(c1.modifyDate).getTime(), DateUtils.parseDateTime(c2.modifyDate).getTime());
				} catch (ParseException e) {
					i = (c1._id - c2._id);
				}
				return i;
			}
		});
		return res;
	}

	/**
	 * Absolute seconds between two yyyy-MM-dd HH:mm:ss strings; for example, 10:00:05 and 10:00:00
	 * give 5 in either order. Returns 999 when either is null or not 19 characters long, and 9999
	 * when parsing fails.
	 */
	private long getDiffTimeBetweenDate(String fromtDate, String toDate) {
		// yyyy-MM-dd HH:mm:ss
		long res = 999;
		if (fromtDate == null || fromtDate.length() != 19) {
			return res;
		} else if (toDate == null || toDate.length() != 19) {
			return res;
		} else {
			Date _fromtDate;
			Date _toDate;
			try {
				_fromtDate = DateUtils.parseDateTime(fromtDate);
				_toDate = DateUtils.parseDateTime(toDate);
			} catch (ParseException e) {
				error(e);
				return 9999;
			}
			long diff = DateUtils.getDiffSecond(_fromtDate, _toDate);
			if (diff <= 0) {
				diff = -diff;
			}
			return diff;
		}
	}
}
