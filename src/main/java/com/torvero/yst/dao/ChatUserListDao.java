/*
 * Maintains the local ChatUserList table of one-to-one chat partners. exec downloads the partner
 * list from the server and updates or inserts rows. The other methods read and change the table
 * directly: counts, paging, soft deletion, last message and unread count. Every query filters on
 * the current user number and md5 user id, so one table can hold lists for several accounts.
 * Deletion only sets isDel, and the count and page queries skip rows that have it set.
 */
package com.torvero.yst.dao;

import android.content.Context;

import com.norvotor.xmpp.db.Yst_Pager;
import com.torvero.yst.dao.beans.ChatUserListBean;
import com.torvero.yst.utils.DateUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 点对点聊天列表(会话列表)
 */
public class ChatUserListDao extends Yst_BaseDao {

	public static final String TABLE_NAME = "ChatUserList";
	/**
	 * Column order used by insert; the values array in exec must follow it exactly.
	 */
	public static final String FIELDS = "myUID,myMD5,opId,openfireId,name,userPhoto,tell";

	/**
	 * Callback for loadData; this class always passes true to it.
	 */
	public interface IUserMessageList {
		void exec(boolean isOk, List<ChatUserListBean> list);
	}

	public interface IDeleteUserMessage {
		void exec(boolean isOk, String msg);
	}

	public ChatUserListDao(Context context) {
		super(context, TABLE_NAME, FIELDS);
	}

	/**
	 * 从服务器刷新列表: 名称/头像/电话, 本地的未读数和最后消息不变
	 */
	@Override
	public void exec() throws Exception {
		String myMD5 = getMyMD5UID();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userNo", getUserNo());
		params.put("uid", Chat_BindDao.getMyUID(context));
		params.put("md5User", myMD5);
		// A null reply skips the loop and leaves the table unchanged.
		JSONArray arr = (JSONArray) postAction("getChatUserList", params);
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject o = arr.getJSONObject(i);
			String opId = o.optString("md5User");
			String openfireId = o.optString("openfireId");
			String name = o.optString("userName");
			String userPhoto = o.optString("userPhoto");
			String tell = o.optString("tell");
			// Upsert keyed on user number, partner md5 and own md5. The update leaves lastMsg,
			// lastDate, msgCnt and isDel untouched, so a partner deleted locally stays hidden
			// after a refresh.
			if (existsOpID(opId, myMD5)) {
				execSQL("Update ChatUserList set openfireId=?, name=?, userPhoto=?, tell=? Where myUID=? and opId=? and myMD5=?",
						new Object[] { openfireId, name, userPhoto, tell, getUserNo(), opId, myMD5 });
			} else {
				insert(new Object[] { getUserNo(), myMD5, opId, openfireId, name, userPhoto, tell });
			}
		}
	}

	/**
	 * 未读消息总数
	 */
	public int getTotalNoReadCount() {
		// ifnull turns the SUM over no rows, which SQL returns as NULL, into 0. Deleted partners
		// are not counted.
		return strToInt(db.getValue("Select ifnull(sum(msgCnt),0) from ChatUserList Where myUID=? and myMD5=? and isDel=0", new String[] { getUserNo(), getMyMD5UID() }).toString());
	}

	public int getCnt() {
		return strToInt(db.getValue("Select count(*) from ChatUserList Where myUID=? and myMD5=? and isDel=0", new String[] { getUserNo(), getMyMD5UID() }).toString());
	}

	/**
	 * 本地分页, pageIndex 从1开始
	 */
	public void loadData(int pageIndex, int pageSize, IUserMessageList callback) {
		// Pages over rows that are not deleted, ordered by lastDate in descending order.
		Yst_Pager pager = new Yst_Pager(TABLE_NAME, "_id", "myUID=? and myMD5=? and isDel=0", "lastDate desc", pageSize);
		List<ChatUserListBean> list = new ArrayList<ChatUserListBean>();
		for (HashMap<String, String> maps : db.findBySql(pager.getSql(pageIndex), new String[] { getUserNo(), getMyMD5UID() })) {
			list.add(toBean(maps));
		}
		// Runs synchronously on the calling thread and reports true even for an empty page.
		callback.exec(true, list);
	}

	public void deleteUser(String ofId, IDeleteUserMessage callback) {
		try {
			// Soft delete: the row is kept along with its data. ofId is matched against opId, the
			// partner's md5.
			execSQL("Update ChatUserList set isDel=1 Where myUID=? and opId=? and myMD5=?", new Object[] { getUserNo(), ofId, getMyMD5UID() });
			if (callback != null) {
				callback.exec(true, "");
			}
		} catch (Exception e) {
			error(e);
			if (callback != null) {
				callback.exec(false, e.toString());
			}
		}
	}

	public boolean existsOpID(String peerMD5, String myMD5) {
		return existsWhere("myUID=? and opId=? and myMD5=?", new String[] { getUserNo(), peerMD5, myMD5 });
	}

	/**
	 * 更新最后一条消息, isRec==1 时未读数加1 (只更新, 不新增)
	 */
	public void updateLastMsg(String peerMD5, String myMD5, String msg, int isRec) {
		try {
			// Changes only an existing row; for an unknown partner nothing happens, so the row
			// must already exist (see existsOpID and exec). For example, isRec 1 adds 1 to msgCnt,
			// and any other value adds 0 while still updating lastMsg and lastDate.
			execSQL("Update ChatUserList set lastMsg=?, lastDate=?, msgCnt=msgCnt+? Where myUID=? and opId=? and myMD5=?",
					new Object[] { msg, DateUtils.formatDateTime(DateUtils.now()), (isRec == 1) ? 1 : 0, getUserNo(), peerMD5, myMD5 });
		} catch (Exception e) {
			error(e);
		}
	}

	/**
	 * 按 opId(md5) 或 openfireId 查找, 没有时返回 null
	 */
	public ChatUserListBean getUserBeanByOpID(String id) {
		// Matches either kind of id and does not filter on isDel, so deleted partners can still be
		// found.
		ArrayList<HashMap<String, String>> list = db.findBySql("Select * from ChatUserList Where myUID=? and myMD5=? and (opId=? or openfireId=?) limit 1",
				new String[] { getUserNo(), getMyMD5UID(), id, id });
		return list.size() == 0 ? null : toBean(list.get(0));
	}

	public void clearMsgNum(String toChatUserNo, String peerMD5) {
		// An empty peerMD5 returns without touching the table.
		if (isEmpty(peerMD5)) {
			return;
		}
		try {
			execSQL("Update ChatUserList set msgCnt=0 Where myUID=? and opId=? and myMD5=?", new Object[] { getUserNo(), peerMD5, getMyMD5UID() });
		} catch (Exception e) {
			error(e);
		}
	}

	private ChatUserListBean toBean(HashMap<String, String> maps) {
		ChatUserListBean bean = new ChatUserListBean();
		bean.opId = db.getFieldValue(maps, "opId");
		bean.openfireId = db.getFieldValue(maps, "openfireId");
		bean.name = db.getFieldValue(maps, "name");
		bean.userPhoto = db.getFieldValue(maps, "userPhoto");
		bean.tell = db.getFieldValue(maps, "tell");
		bean.lastMsg = db.getFieldValue(maps, "lastMsg");
		bean.lastDate = db.getFieldValue(maps, "lastDate");
		bean.msgCnt = strToInt(db.getFieldValue(maps, "msgCnt"));
		return bean;
	}
}
