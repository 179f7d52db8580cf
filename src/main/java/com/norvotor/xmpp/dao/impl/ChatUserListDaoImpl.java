/*
 * Keeps the local yst_ChatUserList table of conversation partners for the logged-in user (opid),
 * one row per myUID/sendUID pair with name, avatar, last message, date, unread count, company id,
 * online and deleted flags. exec requests the list from the server through ServerDao and upserts
 * each returned user with analyseInfo. The other methods update counts, last message, online and
 * deleted state, and loadData(int, int) and getUserBean read rows back into ChatUserBean objects.
 * Every query is scoped by opid, which the constructor takes from the BaseActivity's login info;
 * if that is missing it shows a toast, opens the login screen and leaves opid null.
 */
package com.norvotor.xmpp.dao.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.norvotor.xmpp.dao.ChatUserBean;
import com.norvotor.xmpp.dao.Yst_BaseDao;
import com.norvotor.xmpp.db.DBHelper;
import com.norvotor.xmpp.db.DBManager;
import com.torvero.yst.utils.DateUtils;
import com.torvero.framework.dao.ServerDao;
import com.torvero.framework.dao.ServerDaoImpl;
import com.torvero.framework.net.NetResponse;
import com.torvero.framework.net.RequestCallBack;
import com.torvero.youke_android_client.BaseActivity;
import com.torvero.youke_android_client.ui.b.B1_LoginAty;
import com.norvotor.xmpp.dao.ChatUserListDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天记录的帮助类
 */
public class ChatUserListDaoImpl extends Yst_BaseDao {
	static final String URL = "http://api.sdk.example/mobileapi.php?action=chatList";

	private static String TABLE = "yst_ChatUserList";

	private static String FIELDS = "myUID,sendUID,sendUName,sendUImg, sendDate, msgCnt,comid,online";

	public boolean ret_ok;
	public String ret_msg;

	private ServerDao serverDao;

	private BaseActivity baseActivity;

	// 自己的UID
	String opid;
	String comid;
	public int page = 1, item_count = 100;

	/**
	 * Built on the constructing thread's Looper. Because exec only posts to it, the loadData
	 * callback reports success once the request is queued, before any server reply is stored.
	 */
	private Handler mHandler = new Handler();

	private ChatUserListDao chatUserListDao;

	public ChatUserListDaoImpl(Context context) {
		super(context, TABLE, FIELDS);

		serverDao = new ServerDaoImpl(context);

		// The context must be a BaseActivity; this cast is outside the try, so any other context
		// makes the constructor throw.
		baseActivity = (BaseActivity) context;
		chatUserListDao = new ChatUserListDao(context);
		try
		{
		    
			if(!TextUtils.isEmpty(baseActivity.getXmppInfo().loginname))
			{
				opid = baseActivity.getXmppInfo().loginname;
				comid = baseActivity.getXmppInfo().comid;
			}else
			{
				Toast.makeText(context, "请先登录...", Toast.LENGTH_SHORT).show();
				context.startActivity(new Intent(context, B1_LoginAty.class));
			}
		} catch (Exception e)
		{
			Toast.makeText(context, "请先登录...", Toast.LENGTH_SHORT).show();
			context.startActivity(new Intent(context, B1_LoginAty.class));
		}
	}

	@Override
	public void exec() throws Exception {
		
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// The request sends the own UID, the current time in milliseconds as text, the
				// company id and the page number as text.
				serverDao.getMsgList(opid, System.currentTimeMillis()+"",comid,page+"", new RequestCallBack<List<ChatUserBean>>()
				{
					@Override
					public void start() {}
					@Override public void finish(NetResponse<List<ChatUserBean>> result) {
						List<ChatUserBean> chatUserBeens = result
						.content;
						// An empty list from the server leaves the table unchanged.
						if (chatUserBeens.size() > 0)
						{
							for (ChatUserBean chatUserBean : chatUserBeens)
							{
								analyseInfo(chatUserBean);
							}
						}
					}

				});
			}
		});
	}

	/**
	 * A new partner is inserted with the server's last message; for an existing row only comid,
	 * name and avatar are refreshed, leaving message, date, unread count and online flag as they
	 * were. The local comid shadows the field and holds the bean's value.
	 */
	public void analyseInfo(ChatUserBean chatUserBean) {
		String uid = chatUserBean.uid;
		int comid = chatUserBean.comid;
		String sendMsg = chatUserBean.sendMsg;
		String userName = chatUserBean.sendUName;
		String userPhoto =  chatUserBean.sendUImg;
		String endtime = chatUserBean.sendDate;
		String online = chatUserBean.online ;
		// Fields and objects pair by position. sendMsg starts as the server's last message and
		// msgCnt is not set on insert.
		String vFidldds = "myUID,sendUID,sendUName,sendUImg,sendMsg,sendDate,comid,online";

		Object[] objects = { opid, uid, userName, userPhoto, sendMsg, endtime, comid,
				online };

		// 判断都好友的数据库是否存在uid
		if (!existsUser(uid)) {
			insertFieldValue(vFidldds, objects);

		} else {
			String sql = "Update " + TABLE + " set comid= ?"
					+ " , sendUName = ? , sendUImg=? Where myUID=?  and sendUID=?";
			try {
				// A failed update is ignored without logging.
				execSQL(sql, new Object[] { String.valueOf(comid), userName,
						userPhoto, opid, uid });
			} catch (Exception e) {
			}
		}

	}

	// 插入新用户
	public void insertNewUser(String sendUID, String msgBody, String sendDate,
			int msgCnt) {
		// sendUName receives the sender's UID; analyseInfo's update later replaces it with the
		// server's name.
		String vFields = "myUID,sendUID,sendUName,sendMsg,sendDate,msgCnt,online";

		Object[] objects = { opid, sendUID, sendUID, msgBody, sendDate, msgCnt,
				"1" };

		insertFieldValue(vFields, objects);
	}

	// 判断好友在总好友列表数据库是都存在
	public boolean existsUser(String sendUID) {
		// Returns false when no row matches, because queryValue turns a null result into "".
		String sql = "Select 1" + " from " + TABLE + " Where myUID=?"
				+ "  and sendUID=?  ";
		String tmp = queryValue(sql, new String[] { opid, sendUID });

		return tmp != null && tmp.toString().length() != 0;

	}

	/**
	 * Same as the base getValue but with bound parameters; synchronized on this DAO.
	 */
	private synchronized String queryValue(String sql, String[] params) {
		DBManager.initializeInstance(DBHelper.getHelper(context));
		Object tmp = db.getValue(sql, params);
		return (tmp != null) ? tmp.toString() : "";
	}

	/**
	 * Doubles single quotes for use inside a quoted SQL literal, e.g. O'Neil becomes O''Neil;
	 * String.valueOf turns null into the text "null".
	 */
	private static String quoteText(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	// 更新好友不在线新消息的总好友近况
	public void updateNewMsg(String sendUID, String msg, String msgDate) {
		// Also clears isDel, so a conversation hidden by updateDelState shows up again in
		// loadData, and sets online to 1.
		String sql = "Update " + TABLE + " set sendMsg=?"
				+ " ,isDel = 0 ," + "sendDate =?"
				+ " ,online=1 Where myUID=? and sendUID=?";

		try {
			Object[] objs = { msg, msgDate, opid, sendUID };
			execSQL(sql, objs);
		} catch (Exception e) {
			error(e);
		}
	}

	// 更新好友在线不在线的数量
	public void updateNum(String from_uid, int num) {

		Log.e("devlog", "updateNum:" + num);

		// Sets an absolute count rather than adding to it, e.g. 0 after the messages are read.
		String sql = "Update " + TABLE + " set msgCnt=" + num
				+ " Where myUID=?  and sendUID=?";
		try
		{
			execSQL(sql, new Object[] { opid, from_uid });
		} catch (Exception e1)
		{
			error(e1);
		}
	}

	// 更新好友在线不在线的数量
	public void incNum(String sendUID, String msg) {
		String sdate = DateUtils.formatDateTime(new Date());
		// The count is raised inside SQL, so no read is needed first; sendDate is set to the
		// current time.
		String sql = "Update " + TABLE + " set msgCnt=msgCnt+1 ," + "sendDate='"
				+ sdate + "',sendMsg=? Where myUID=?"
				+ "  and sendUID=?";
		try {
			Object[] objs = { msg, opid, sendUID };
			execSQL(sql, objs);
		} catch (Exception e) {
			error(e);
		}
	}

	// 从数据库获取用户列表
	public List<ChatUserBean> loadData(int pageSize, int pageIndex)
	{

		// pageIndex counts from 1: pageSize 20 and pageIndex 3 give offset 40 and "limit 40 ,20",
		// i.e. rows 41 to 60. Only rows with isDel = 0 are returned, newest sendDate first.
		int fromTop = pageSize * (pageIndex - 1);
		List<ChatUserBean> res = new ArrayList<ChatUserBean>();
		String sql = new StringBuilder("select * from ").append(TABLE)
				.append(" where myUID= '").append(quoteText(opid)).append("'")
				.append(" and isDel = 0")
				.append(" order by sendDate desc limit ").append(fromTop)
				.append(" ,").append(pageSize).toString();

		List<HashMap<String, String>> list = findList(sql);

		for (HashMap<String, String> hashMap : list) {
			String uid = db.getFieldValue(hashMap, "sendUID");
			String comid = db.getFieldValue(hashMap, "comid");
			String msg = db.getFieldValue(hashMap, "sendMsg");
			String userPhoto = db.getFieldValue(hashMap, "sendUImg");
			String userName = db.getFieldValue(hashMap, "sendUName");
			String endtime = db.getFieldValue(hashMap, "sendDate");
			// Rows inserted by analyseInfo have no msgCnt set, and strToInt turns an empty value
			// into 0.
			int msgCnt = strToInt(db.getFieldValue(hashMap, "msgCnt"));
			String online = db.getFieldValue(hashMap, "online");

			ChatUserBean chatUserBean = new ChatUserBean();
			chatUserBean.uid = uid;
			chatUserBean.comid = strToInt(comid);
			chatUserBean.msgCnt = msgCnt;
			chatUserBean.sendDate = endtime;
			chatUserBean.sendMsg = msg;
			chatUserBean.sendUImg = userPhoto;
			chatUserBean.sendUName = userName;
			chatUserBean.online = online;
			res.add(chatUserBean);

		}
		return res;

	}

	public ChatUserBean getUserBean(String ofID) {
		ChatUserBean bean = null;
		String sql = "Select * from " + TABLE + " Where myUID='" + quoteText(opid)
				+ "'  and sendUID='" + quoteText(ofID) + "'";

		List<HashMap<String, String>> list = findList(sql);
		// Never returns null: an empty bean stands for a missing row, and only the first matching
		// row is used.
		if (list.size() == 0) {
			Log.e("devlog", "null");
			bean = new ChatUserBean();
		} else {
			for (HashMap<String, String> maps : list) {
				String uid = db.getFieldValue(maps, "sendUID");
				String name = db.getFieldValue(maps, "sendUName");
				String userPhoto = db.getFieldValue(maps, "sendUImg");
				String msg = db.getFieldValue(maps, "sendMsg");

				// 最新消息
				String lastMsgDate = db.getFieldValue(maps, "sendDate");
				int msgCnt = strToInt(db.getFieldValue(maps, "msgCnt"));// 消息数
				String online = db.getFieldValue(maps, "online");
				int comid = strToInt(db.getFieldValue(maps, "comid"));
				int isDel = strToInt(db.getFieldValue(maps, "isDel"));

				bean = new ChatUserBean(uid, name, userPhoto, msg,
						lastMsgDate, msgCnt, comid, online, isDel);
				break;
			}
		}

		return bean;

	}

	/**
	 * 更新在线状态
	 * 
	 * @param sendUID
	 * @param state
	 */
	public void setOnlineState(String sendUID, String state) {
		String sql = "Update " + TABLE + " set online=?"
				+ " Where myUID=?  and sendUID=?";
		try {
			execSQL(sql, new Object[] { state, opid, sendUID });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除状态
	 * 
	 * @param sendUID
	 *            UID
	 * @param state
	 *            是否删除
	 * @param num
	 *            好友消息数
	 */
	public void updateDelState(String sendUID, int state, int num) {
		// Sets both isDel and msgCnt; a state of 1 hides the row from loadData until updateNewMsg
		// clears it.
		String sql = "Update " + TABLE + " set isDel=" + state + " ,msgCnt="
				+ num + " Where myUID=? and sendUID=?";
		try {
			execSQL(sql, new Object[] { opid, sendUID });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取消息总数
	 * 
	 * @param uid
	 * @return
	 */
	public int getTotalNoReadCount(String uid) {
		// Filters by the uid argument rather than opid. sum over no rows yields NULL, which
		// queryValue turns into "", giving 0; unparsable text also gives 0.
		int retval = 0;
		String sql = "select sum(msgCnt) from " + TABLE
				+ " as total where  myUID=?";
		String value = queryValue(sql, new String[] { uid });

		if (!isEmpty(value)) {
			try {
				retval = Integer.valueOf(value);
			} catch (Exception e) {
			}
		}

		return retval;
	}

}
