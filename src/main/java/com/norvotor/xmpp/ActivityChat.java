/*
 * Runs one chat screen with a single peer over XMPP, in either customer-service mode or
 * peer-to-peer mode. onCreate reads the peer from intent extras, loads stored history a page at a
 * time into mList, and shows it through ChatAdapter. Outgoing text, position, image, audio and
 * video messages are added to mList before they go out through MsgSend, then marked sent or failed
 * by send callbacks, receipts and a delayed timeout check that can reconnect and resend. Incoming
 * messages arrive through a listener registered in onCreate and removed in onDestroy; they are
 * filtered, merged with angle-bracket typing previews and appended. mList, mChatAdapter and
 * mSubject are read by most methods, so initListView must run before any send or receive touches
 * the list.
 */
package com.norvotor.xmpp;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norvotor.xmpp.dao.impl.ChatUserListDaoImpl;
import com.rennevan.applib.MainApp;
import com.torvero.android.yst.R;
import com.torvero.android.yst.YoukeApi;
import com.torvero.android.yst.libs.pullView.ListViewEx;
import com.torvero.android.yst.libs.pullView.RefreshBase;
import com.torvero.android.yst.ui.chat.adapter.ChatAdapter;
import com.torvero.android.yst.ui.chat.chatcs.AudioSoundChat;
import com.torvero.android.yst.ui.chat.chatcs.FaceImageUtils;
import com.torvero.android.yst.ui.chat.chatcs.ImagePhotoChat;
import com.torvero.android.yst.ui.chat.chatcs.ImagePhotoUpload;
import com.torvero.android.yst.ui.chat.chatcs.MsgSend;
import com.torvero.android.yst.ui.help_faq.ActivityFaqDtlChild;
import com.torvero.android.yst.ui.utils.NetCheck;
import com.torvero.framework.net.NetResponse;
import com.torvero.framework.net.RequestCallBack;
import com.torvero.youke_android_client.BaseActivity;
import com.torvero.youke_android_client.model.CommonLang;
import com.torvero.youke_android_client.model.Faq;
import com.torvero.youke_android_client.ui.d.D1_ClientDataAty;
import com.torvero.yst.api.BaseApi;
import com.torvero.yst.api.Const;
import com.torvero.yst.dao.ChatMsgListDao;
import com.torvero.yst.dao.ChatUserListDao;
import com.torvero.yst.dao.Chat_BindDao;
import com.torvero.yst.dao.FaqListDao;
import com.torvero.yst.dao.Faq_DtlDao;
import com.torvero.yst.dao.Faq_TitleDao;
import com.torvero.yst.dao.MarketingListDao;
import com.torvero.yst.dao.ServiceUsersDao;
import com.torvero.yst.dao.beans.ChatMsgBean;
import com.torvero.yst.dao.beans.ChatUserListBean;
import com.torvero.yst.dao.beans.FaqDtlBean;
import com.torvero.yst.dao.beans.ServiceUserBean;
import com.torvero.yst.listener.ListenerManager;
import com.torvero.yst.listener.NotiListener;
import com.torvero.yst.utils.DateUtils;
import com.torvero.yst.utils.DialogUtils;
import com.torvero.yst.utils.FileDownloadUtils;
import com.torvero.yst.utils.FileUtils;
import com.torvero.yst.utils.KeyBoaardUtils;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.Md5Util;
import com.torvero.yst.utils.NetUtils;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.utils.StringUtils;
import com.torvero.yst.utils.SysUtils;
import com.torvero.yst.utils.XmlUtils;
import com.torvero.yst.xmpp.ChatProtocol;
import com.torvero.yst.xmpp.XmppChatListener;
import com.torvero.yst.xmpp.XmppLogin;
import com.torvero.yst.xmpp.XmppSendMsg;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both click and touch listeners so one instance can serve every bar button, emoji cell
 * and the input field; onClick tells them apart by resource ids resolved by name at runtime.
 */
public class ActivityChat extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Intent extra keys read in onCreate; CONST_TOUID fills both mToUID and touid, and
	 * CONST_sendUserId is only a fallback when CONST_NO is missing or empty.
	 */
	public final static String CONST_NO = "no";

	public final static String CONST_NAME = "name";

	public final static String CONST_IMG = "img";

	public final static String CONST_TELL = "tell";

	public final static String CONST_STATUS = "online";

	public final static String CONST_TOUID = "touid";

	public final static String CONST_sendUserId = "sendUserId";

	/**
	 * Static counter for the local row id of each message this process adds itself; it starts at
	 * 10000 and is incremented by addSendMsg and addSendMsg_Goods, and it is shared by every
	 * instance of the activity.
	 */
	static int mNewRec = 10000;

	/**
	 * 
	 * 输入框状态
	 * 
	 */
	private enum BarStatus {
		/**
		 * NET_ERR hides every input panel; SEND_STATUS shows only the text bar; IMG_PHO_STATUS
		 * adds the attachment panel; EMOJI adds the emoji pager; AUDIO is the final else branch of
		 * setStatus and shows only the voice bar.
		 */
		NET_ERR, SEND_STATUS, IMG_PHO_STATUS, EMOJI, AUDIO

	};

	/**
	 * Serves as both the extra key and the value it must hold: an extra "1" stored under key "1"
	 * selects peer-to-peer mode, and any other value or no extra keeps service mode.
	 */
	public final static String CONST_IS_CHATUSERLIST = "1";
	private boolean mIsServiceUsers = true;

	/**
	 * Empty in service mode; in peer mode it is "<md5>_<toUID>". getFromUID and getToUID split it
	 * at the first underscore, so every history query, unread reset and new row takes its uid pair
	 * from this value.
	 */
	private String mSubject = "";

	private MsgSend msgSend = new MsgSend(this);

	private ImagePhotoChat mImgPho = null;

	private ChatMsgListDao dao_chat = new ChatMsgListDao(this);
	private ServiceUsersDao dao_servers = new ServiceUsersDao(this);

	private ChatUserListDao dao_chatuserlist = new ChatUserListDao(this);

	/**
	 * Built in a field initializer, before onCreate, with the callback from getNetCallback;
	 * initViews calls init, regListener registers it and onDestroy unregisters it.
	 */
	private NetCheck netchk = new NetCheck(this, getNetCallback());

	private View yst_btn_send;
	private View yst_chatnew_btn_more;
	private View yst_page_faq;

	private ImageView yst_iv_imgbq;
	private View yst_layout_imgpho_all;
	private View yst_layout_foot_faq;

	private View yst_layout_audio;

	private View yst_layout_foot_emoj;

	private View yst_layout_send;

	private TextView yst_btn_setting;

	private EditText yst_ed_msg;
	private TextView txt_faq_content_1;

	private TextView txt_faq_content_2;

	private TextView txt_faq_content_3;
	private View line_faq_content_1;

	private View line_faq_content_2;

	private View line_faq_content_3;
	/**
	 * Set true by upload progress callbacks and false once the upload finishes; while it is true,
	 * the back key and the back button leave the screen open.
	 */
	private boolean mIsUploadFile = false;

	private AudioSoundChat soundPlay;

	List<ChatMsgBean> mList;

	/**
	 * Number of the next history page to load; initListView loads page 1 and post-increments, so
	 * the first pull-to-refresh asks for page 2.
	 */
	int mPageIndex = 1;
	/**
	 * Written by the background thread in addNewData and read by the handler on the main thread
	 * once the thread posts its message.
	 */
	List<ChatMsgBean> mList_new;

	private String touid = "";

	/**
	 * Becomes true after a page comes back empty; later pulls then end the refresh at once without
	 * querying.
	 */
	private boolean isEndRefresh = false;

	/**
	 * mNeedRefresh is set by sendAndWaitBack and cleared by any matched receipt in updateBackMsg;
	 * mRefreshMsgCount counts delayed checks still pending.
	 */
	protected boolean mNeedRefresh = false;
	int mRefreshMsgCount = 0;

	/**
	 * Seconds sendAndWaitBack waits before it decides whether a reconnect is needed.
	 */
	final int mMinWaitSecond = 8;

	Handler mHandler = new Handler();

	/**
	 * Last typing-preview text sent by sendTempTxt, so identical consecutive text is not sent
	 * twice.
	 */
	String _lastSendTxt = "";

	// 当前登入者
	private String mFromUID;
	// 发给谁（用户名）
	private String mToChatUserName;
	// 发给谁（guid号）
	private String mToChatUserNo;
	// 发给谁（头像）
	private String mToChatUserImg;
	// 发给谁（手机号码）
	private String mToChatUserTell;
	// 发给谁（uid）
	private String mToUID;

	private ViewPager viewPager;
	private ViewPager faq_viewPager;

	private RadioGroup radioGroup;
	private RadioGroup radiogroup_faq_circle;
	ListViewEx mListView;
	ChatAdapter mChatAdapter;
	private BarStatus mStatus;

	/**
	 * Created lazily by sendTempTxt and reused; sendFirstMsg builds its own listener on every call
	 * instead.
	 */
	XmppChatListener chat;
	private Faq_TitleDao dao_title;
	private Faq_DtlDao mFaq_DtlDao;

	private FaqPagerAdapter mFaqAdapter;
	/**
	 * Last dot index applied by the pager radio listeners, so checking the tab that is already
	 * current does not repaint the dots.
	 */
	private int mLastIndex = -1;// 防止多次点击同一个按钮执行点
	private int mFaqIndex = -1;// 防止多次点击同一个按钮执行点
	/**
	 * Pages for the FAQ pager; getCommonCls appends to this list and returns it.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	private List<CommonLang> commonList = new ArrayList<CommonLang>();
	private List<Faq> faqList = new ArrayList<Faq>();

	ChatUserListDaoImpl chatUserListDaoImpl;

	DialogUtils dailog = new DialogUtils(this);

	/**
	 * Setup order matters: extras and mode first, then views and list, then the message listener,
	 * and finally the start-up requests, which need mToChatUserNo and mSubject to be set.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtils.getLayoutId(this, "yst_activity_chat_new"));
		chatUserListDaoImpl = new ChatUserListDaoImpl(this);
		mToChatUserNo = getIntent().getStringExtra(CONST_NO);
		mToChatUserName = getIntent().getStringExtra(CONST_NAME);
		mToChatUserImg = getIntent().getStringExtra(CONST_IMG);
		mToChatUserTell = getIntent().getStringExtra(CONST_TELL);
		mToUID = getIntent().getStringExtra(CONST_TOUID);
		touid = getIntent().getStringExtra(CONST_TOUID);
		// The logged-in user's uid; in peer mode it feeds the hash in mSubject.
		mFromUID = Chat_BindDao.getMyUID(this);
		// Reads the saved common phrases before initViews so commonList is filled by the time
		// getFaqList builds the FAQ pager.
		getCommonList();
		mIsServiceUsers = (!(CONST_IS_CHATUSERLIST.equals(getIntent().getStringExtra(CONST_IS_CHATUSERLIST))));
		if (mIsServiceUsers) {
			debug("客服系统聊天");
			mSubject = "";
		} else {
			debug("点对点用户聊天");
			// Example: if the hash of Const.comId plus mFromUID is H and mToUID is "42", the
			// subject is "H_42" and getToUID(mSubject) returns "42".
			mSubject = Md5Util.getMD5Str(Const.comId + mFromUID) + "_"
					+ mToUID;
		}
		// Falls back to the sendUserId extra and then fills name, avatar and phone from the local
		// user tables.
		if (mToChatUserNo == null || mToChatUserNo.length() == 0) {
			mToChatUserNo = getIntent().getStringExtra(CONST_sendUserId);
			if (mToChatUserNo == null || mToChatUserNo.length() == 0) {
				showMsg("没定义发送用户值:" + CONST_sendUserId);
				// 没有聊天对象: 关闭, 余下的设置按空 id 走完
				finish();
				mToChatUserNo = "";
			} else {
				mToChatUserNo = getIntent().getStringExtra(CONST_sendUserId);
				initSendUserInfo(mToChatUserNo);
			}
		}
		// A number given without a name still gets its name, avatar and phone looked up from the
		// local tables.
		if (isEmpty(mToChatUserName)) {
			initSendUserInfo(mToChatUserNo);
		}
		setTitle(mToChatUserName);
		debug("____" + mToChatUserNo + "," + mToChatUserName + "," + mToChatUserImg);
		Log.e("norvotor", "mToChatUserNO" + mToChatUserNo);
		// Refuses a chat whose peer number equals the logged-in user's own number.
		if (mToChatUserNo.equals(Const.sta_userNo)) {
			showMsg("不可以和自己聊天！");
			finish();
		}
		// Publishes the open peer's number in a static field; onResume sets it again, and onPause
		// and onDestroy clear it.
		NotiListener.mChatNotiID = mToChatUserNo;
		// View setup failures are caught here, logged and shown as a toast, so the activity stays
		// open even when a layout resource cannot be found.
		try {
			initViews();
			initViewPager();
			initOnlineStatus(getIntent().getStringExtra(CONST_STATUS));
			setStatus(BarStatus.SEND_STATUS);
			initListView();
		} catch (Exception ex) {
			Lg.error(ex);
			Log.e("norvotor", ex.toString());
			showMsg("资源文件缺失!" + ex);
		}
		setEditListener(yst_ed_msg);
		regListener();
		NotiListener.clearNotification(this);
		notificationManager.cancelAll();
		// Wires emoji cells and delete keys that sit inside the main layout; the pager pages are
		// wired separately in getView.
		initImageClick(findViewById(getId("include_chat_event1")));
		// Created after initViews because it needs the login name from getXmppInfo; its callback
		// drives the image and video upload rows.
		mImgPho = new ImagePhotoChat(this, this.getXmppInfo().loginname,
				getImagePhotoChat());
		// 全屏或点击,恢复状态
		if (mListView != null)
			mListView.getRefreshableView().setOnTouchListener(
					new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Touching the message list folds any open panel back to the text bar
							// and hides the keyboard and FAQ strip; returning false lets the list
							// still scroll and click.
							if (ActivityChat.this.mStatus != BarStatus.NET_ERR
									&& ActivityChat.this.mStatus != BarStatus.SEND_STATUS) {
								ActivityChat.this
										.setStatus(BarStatus.SEND_STATUS);
							}
							if (isShowKeyBoard()) {
								hideKeyBoard();
							}
							hideFaq();
							return false;
						}
					});
		MarketingListDao.storeOpTime(this);
		try {
			// Three JSON requests go to the peer at start-up; each has its own try block so one
			// failure does not stop the others, and sendFirstMsg does nothing when not logged in.
			sendFirstMsg("{\"type\":\"getTrack\",\"data\":{\"p\":1,\"ps\":10}}");
		} catch (Exception e) {
			Lg.error(e);
		}
		try {
			sendFirstMsg("{\"type\":\"getPositionTrack\"}");
		} catch (Exception e) {
			Lg.error(e);
		}
		try {
			sendFirstMsg("{\"type\":\"getLocation\"}");
		} catch (Exception e) {
			Lg.error(e);
		}
	}

	/**
	 * 发送常用语
	 */
	private void sendCommonLang() {
		// Sends the text from getHelloText as a new visible message, using the current millisecond
		// time as its id.
		sendMsg(System.currentTimeMillis() + "", getHelloText(), true);
	}

	/**
	 * 发送商品信息过去
	 */
	private void sendGoodsMsgTo() {
		// Sends the goods JSON straight through sendFirstMsg, so nothing is added to the list or
		// to the database; any exception is only logged.
		try {
			JSONObject obj = getGoodsJson();
			if (obj != null) {
				sendFirstMsg(obj.toString());
			} else {
				Lg.error("getGoodsJson is null!");
			}
		} catch (Exception ex) {
			Lg.error(ex);
		}
	}

	/**
	 * 组装商品信息消息
	 */
	private JSONObject getGoodsJson() {
		// Builds {"type":"goods","data":{...}}; on a JSONException the exception text is stored
		// under "status" and the partly built object is still returned.
		JSONObject mngObj = new JSONObject();
		try {
			mngObj.put("type", "goods");
			mngObj.put("data", getGoodsData());
		} catch (JSONException e) {
			Lg.error(e);
			try {
				mngObj.put("status", e + "");
			} catch (JSONException e1) {
				Lg.error(e1);
			}
		}
		return mngObj;
	}

	private JSONObject getGoodsData() {
		JSONObject arrayObj = new JSONObject();
		try {
			// Each value comes from XmlUtils storage with "" as the default; with nothing stored
			// the data is {"title":"","image":"","price":""}.
			String goodsTitle = XmlUtils
					.getFromXml(this, "GOODS_TITLE", "");
			String goodsPrice = XmlUtils.getFromXml(this, "GOODS_PRICE", "");
			String goodsImg = XmlUtils.getFromXml(this, "GOODS_IMG", "");
			arrayObj.put("title", goodsTitle);
			arrayObj.put("image", goodsImg);
			arrayObj.put("price", goodsPrice);
		} catch (JSONException e) {
			Lg.error(e);
			try {
				arrayObj.put("status", e + "");
			} catch (JSONException e1) {
				Lg.error(e1);
			}
		}
		return arrayObj;
	}

	/**
	 * 发送订单信息过去
	 */
	private void sendOrderMsgTo() {
		// Same flow as sendGoodsMsgTo, but with the order JSON.
		try {
			JSONObject obj = getOrderJson();
			if (obj != null) {
				sendFirstMsg(obj.toString());
			} else {
				Lg.error("getGoodsJson is null!");
			}
		} catch (Exception ex) {
			Lg.error(ex);
		}
	}

	/**
	 * 组装订单信息消息
	 */
	private JSONObject getOrderJson() {
		// Builds {"type":"order","data":{...}}, and reports a JSON failure under "status" in the
		// same way as getGoodsJson.
		JSONObject mngObj = new JSONObject();
		try {
			mngObj.put("type", "order");
			mngObj.put("data", getOrderData());
		} catch (JSONException e) {
			Lg.error(e);
			try {
				mngObj.put("status", e + "");
			} catch (JSONException e1) {
				Lg.error(e1);
			}
		}
		return mngObj;
	}

	private JSONObject getOrderData() {
		JSONObject arrayObj = new JSONObject();
		try {
			// Reads five stored order values, each defaulting to "", and maps them to title,
			// image, price, orderid and time.
			String orderTitle = XmlUtils
					.getFromXml(this, "ORDER_TITLE", "");
			String orderPrice = XmlUtils.getFromXml(this, "ORDER_PRICE", "");
			String orderImg = XmlUtils.getFromXml(this, "ORDER_IMG", "");
			String orderId = XmlUtils.getFromXml(this, "ORDER_ID", "");
			String orderTime = XmlUtils.getFromXml(this, "ORDER_TIME", "");
			arrayObj.put("title", orderTitle);
			arrayObj.put("image", orderImg);
			arrayObj.put("price", orderPrice);
			arrayObj.put("orderid", orderId);
			arrayObj.put("time", orderTime);
		} catch (JSONException e) {
			Lg.error(e);
			try {
				arrayObj.put("status", e + "");
			} catch (JSONException e1) {
				Lg.error(e1);
			}
		}
		return arrayObj;
	}

	public void onResume() {
		super.onResume();
		YoukeApi.getInstance(this).onResume();
		NotiListener.mChatNotiID = mToChatUserNo;
	}

	public void onPause() {
		YoukeApi.getInstance(this).onPause();
		NotiListener.mChatNotiID = null;
		super.onPause();
	}

	/**
	 * 已登入时,直接向聊天对象发送一条消息
	 * 
	 * @param msg
	 *            消息内容
	 * @throws Exception
	 */
	public void sendFirstMsg(String msg) throws Exception {
		// Sends the raw text with a millisecond id and the current subject, only while logged in;
		// the message is neither shown in the list nor stored by this method.
		if (XmppLogin.getInstance(this).hasLogin()) {
			XmppChatListener chat = new XmppChatListener(this, mToChatUserNo,
			null);
			chat.sendMsg(msg, System.currentTimeMillis() + "", mSubject);
		}
	}

	// 刷新用户信息
	private void initSendUserInfo(String sendUserId) {
		// Service mode tries the service-user table first and falls back to the chat-user table;
		// peer mode goes straight to the chat-user table.
		if (this.mIsServiceUsers) {
			ServiceUserBean serUserBean = this.dao_servers
					.getUserBean(sendUserId);
			if (serUserBean != null) {
				mToChatUserName = serUserBean.name;
				mToChatUserImg = serUserBean.userPhoto;
				mToChatUserTell = serUserBean.tell;
				// The adapter is still null when this runs from onCreate, because initListView
				// comes later; the avatar is then passed to the adapter's constructor instead.
				if (mChatAdapter != null)
					mChatAdapter.setUserImg(mToChatUserImg);

				TextView t = (TextView) findViewById(getId("yst_comm_title"));
				if (t != null)
					t.setText(getTitle());
			} else {
				initChatUserBean(sendUserId);
			}
		} else {
			initChatUserBean(sendUserId);
		}
	}

	// 刷新用户信息
	private void initChatUserBean(String sendUserId) {
		// Looks the peer up by its number; when no row exists, name, avatar and phone keep their
		// earlier values.
		ChatUserListBean mChatUserBean = this.dao_chatuserlist
				.getUserBeanByOpID(sendUserId);
		if (mChatUserBean != null) {
			mToChatUserName = mChatUserBean.name;
			mToChatUserImg = mChatUserBean.userPhoto;
			mToChatUserTell = mChatUserBean.tell;
			if (mChatAdapter != null)
				mChatAdapter.setUserImg(mToChatUserImg);
			TextView t = (TextView) findViewById(getId("yst_comm_title"));
			if (t != null)
				t.setText(getTitle());
		}
	}

	/**
	 * Resets the unread counters in both tables before clearing mToChatUserNo, because both reset
	 * calls need the peer number.
	 */
	public void onDestroy() {
		super.onDestroy();
		netchk.unRegListener();
		ListenerManager.getInstance().removeMessageListener(mMsgListener);
		mChatAdapter.freeeBmp();
		dao_servers.clearMsgNum(mToChatUserNo);
		dao_chatuserlist.clearMsgNum(this.mToChatUserNo,
				getToUID(mSubject));
		mToChatUserNo = "";
		NotiListener.mChatNotiID = null;
	}

	/**
	 * Only logs the new orientation; the screen is not rebuilt here.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			debug("横屏模式");
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			debug("竖屏模式");
		}
	}

	/**
	 * Any value other than "1", null included, shows the offline text; the status view is then
	 * hidden, so only the title change is visible.
	 */
	private void initOnlineStatus(String online) {
		// 在线状态
		((TextView) findViewById(getId("yst_comm_title")))
				.setText(mToChatUserName);
		TextView v = (TextView) findViewById(getId("yst_chat_status"));
		if ("1".equals(online)) {
			v.setText("在线");
			v.setBackgroundResource(ResUtils.getDrawableId(this,
					"yst_online_bg_on"));
		} else {
			v.setText("离线");
			v.setBackgroundResource(ResUtils.getDrawableId(this,
					"yst_online_bg_off"));
		}
		v.setVisibility(View.GONE);
	}

	/**
	 * Walks a view tree: delete keys and every ImageView get this activity as click listener, and
	 * a LinearLayout with a tag is treated as one clickable cell; untagged layouts are searched
	 * child by child, and other view types are left alone.
	 */
	private void initImageClick(View rootView) {
		if (rootView == null)
			return;
		if (rootView.getId() == getId("yst_keyboard_del_01")
				|| rootView.getId() == getId("yst_keyboard_del_02")
				|| rootView.getId() == getId("yst_keyboard_del_03")
				|| rootView.getId() == getId("yst_keyboard_del_04")) {
			rootView.setOnClickListener(this);
		} else if (rootView instanceof ImageView) {
			rootView.setOnClickListener(this);
		} else if (rootView instanceof LinearLayout) {
			if (rootView != null && rootView.getTag() != null) {
				rootView.setOnClickListener(this);
			} else {
				LinearLayout view = (LinearLayout) rootView;
				for (int t = 0; t < view.getChildCount(); t++) {
					initImageClick(view.getChildAt(t));
				}
			}
		}
	}

	/**
	 * Views fetched here without a null check throw if the layout lacks them; onCreate catches
	 * that exception.
	 */
	private void initViews() {
		TextView t = (TextView) findViewById(getId("yst_comm_title"));
		if (t == null) {
			showMsg("yst_comm_title资源丢失!");
		} else {
			t.setText(this.getTitle());
		}
		View yst_btn_back = findViewById(getId("yst_btn_back"));
		if (yst_btn_back != null)
			yst_btn_back.setOnClickListener(this);

		View yst_btn_setting = findViewById(getId("yst_btn_setting"));
		if (yst_btn_setting != null)
			yst_btn_setting.setOnClickListener(this);

		View yst_btn_tel = findViewById(getId("yst_btn_tel"));
		View yst_iv_tel = findViewById(getId("yst_iv_tel"));
		// The call button and icon are hidden in both chat modes.
		if (yst_btn_tel != null && yst_iv_tel != null) {
			yst_btn_tel.setOnClickListener(this);
			if (this.mIsServiceUsers) {
				yst_btn_tel.setVisibility(View.GONE);
				yst_iv_tel.setVisibility(View.GONE);
			} else {
				yst_btn_tel.setVisibility(View.GONE);
				yst_iv_tel.setVisibility(View.GONE);
			}
		}
		findViewById(getId("yst_btn_setting"));

		View yst_page_error = findViewById(getId("yst_page_error"));
		if (yst_page_error != null)
			yst_page_error.setOnClickListener(this);

		this.netchk.init();

		yst_iv_imgbq = (ImageView) findViewById(getId("yst_iv_imgbq"));

		yst_layout_send = findViewById(getId("yst_layout_send"));

		findViewById(getId("yk_btn_sound")).setOnClickListener(this);
		yst_btn_send = findViewById(getId("yst_btn_send"));
		yst_btn_send.setOnClickListener(this);
		// The send button starts hidden; TextWatcher_Enum swaps it with the more button as soon as
		// the input holds text.
		yst_btn_send.setVisibility(View.GONE);

		yst_chatnew_btn_more = findViewById(getId("yst_chatnew_btn_more"));
		yst_chatnew_btn_more.setOnClickListener(this);
		yst_chatnew_btn_more.setVisibility(View.VISIBLE);

		findViewById(getId("yk_btn_imgbq")).setOnClickListener(this);
		yst_layout_foot_faq = findViewById(getId("yst_layout_foot_faq"));

		yst_ed_msg = (EditText) findViewById(getId("yst_ed_msg"));
		yst_ed_msg.setOnClickListener(this);
		yst_ed_msg.setOnTouchListener(this);

		yst_layout_imgpho_all = findViewById(getId("yst_layout_imgpho_all"));
		findViewById(getId("yst_layout_img")).setOnClickListener(this);
		findViewById(getId("yst_layout_pho")).setOnClickListener(this);
		findViewById(getId("yst_layout_pos")).setOnClickListener(this);
		findViewById(getId("yst_layout_sound")).setOnClickListener(this);
		findViewById(getId("yst_layout_common")).setOnClickListener(this);
		yst_layout_audio = findViewById(getId("yst_layout_audio"));
		findViewById(getId("yk_btn_more_audio")).setOnClickListener(this);
		findViewById(getId("yk_btn_key_audio")).setOnClickListener(this);
		this.soundPlay = new AudioSoundChat(this, this.getXmppInfo().loginname,
				getAudioSoundCallback());
		yst_page_faq = findViewById(getId("yst_page_faq"));
		txt_faq_content_1 = (TextView) findViewById(getId("txt_faq_content_1"));
		txt_faq_content_2 = (TextView) findViewById(getId("txt_faq_content_2"));
		txt_faq_content_3 = (TextView) findViewById(getId("txt_faq_content_3"));
		line_faq_content_1 = findViewById(getId("line_faq_content_1"));
		line_faq_content_2 = findViewById(getId("line_faq_content_2"));
		line_faq_content_3 = findViewById(getId("line_faq_content_3"));
		txt_faq_content_1.setOnClickListener(this);
		txt_faq_content_2.setOnClickListener(this);
		txt_faq_content_3.setOnClickListener(this);
		// The FAQ strip starts hidden; initFaqData fills the local FAQ tables, and getFaqList
		// fetches the server list for the FAQ pager.
		hideFaq();
		initFaqData();
		yst_layout_foot_emoj = findViewById(getId("yst_layout_foot_emoj"));
		getFaqList();
	}

	private void initListView() {
		mListView = (ListViewEx) findViewById(getId("yst_listView"));
		// Loads page 1 and advances mPageIndex; the adapter gets this same list instance, so
		// adding to mList and calling notifyDataSetChanged is how the screen is updated.
		mList = dao_chat
				.getData(mToChatUserNo, getToUID(mSubject), mPageIndex++);

		ChatAdapter.ICallback_chat callback_ada = new ChatAdapter.ICallback_chat() {
			public void exec(ChatAdapter.AdaWrap adaWrap, View view,
					ChatMsgBean info, int index) {
				onClickLisItemEvent(view, info, index);
			}

			public void showSettingInfo() {
				showUserInfo();
			}

			public void onSendFileMsg(ChatAdapter.AdaWrap adaWrap, View view,
					ChatMsgBean info, int index) {

			}

			@Override
			public void reSend(String msgId, String msg, ChatMsgBean info) {
				reSendFailedMsg(msgId, msg, info);
			}
		};
		mChatAdapter = new ChatAdapter(this, mList, callback_ada,
				mToChatUserImg);
		mListView.getRefreshableView().setAdapter(mChatAdapter);
		mListView.setPullLabel("下拉即可加载更多.");
		mListView.setReleaseLabel("松开即可加载更多.");
		mListView.setRefreshingLabel("加载中,请稍后...");
		// Pull-to-refresh loads older history, unless an empty page has already been seen.
		mListView.setOnRefreshListener(new RefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (isEndRefresh) {
					mListView.onRefreshComplete();
				} else {
					addNewData();
				}
			}
		});

		mListView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int pos, long arg3) {
						System.out.println(">>>>>setOnItemClickListener/pos="
								+ pos + ",arg3=" + arg3);
					}
				});
		mListView
				.getRefreshableView()
				.setOnItemLongClickListener(
						new AdapterView.OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick(
									AdapterView<?> adapterView, View view,
									int pos, long arg3) {
								System.out
										.println(">>>>>setOnItemLongClickListener/pos="
												+ pos + ",arg3=" + arg3);
								return false;
							}

						});
		registerForContextMenu(mListView.getRefreshableView());
		// Scrolls to the newest message once the first page is shown.
		gotoBottom();
	}

	/**
	 * A background thread loads the next page, waits one second and then posts to a Handler
	 * created on the calling main thread, so all list changes happen on the UI thread.
	 */
	protected void addNewData() {

		final Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				try {
					// An empty page ends paging for good and changes all three labels to the
					// no-more-data text.
					if (mList_new.size() == 0) {
						// 没更多数据了
						isEndRefresh = true;
						mListView.onRefreshComplete();
						mListView.setPullLabel("已经没更多数据了");
						mListView.setReleaseLabel("已经没更多数据了");
						mListView.setRefreshingLabel("已经没更多数据了");
					} else {
						// Turns off transcript mode so that prepending does not jump the list to
						// the bottom.
						mListView.getRefreshableView()
								.setTranscriptMode(
										android.widget.ListView.TRANSCRIPT_MODE_DISABLED);

						mList.addAll(0, mList_new);
						mChatAdapter.notifyDataSetChanged();
						// Keeps the reading position: after 10 older messages are inserted at
						// index 0, selection 9 is the last of them, directly above the previous
						// top row.
						int pos = mList_new.size();
						if (pos > 1)
							mListView.getRefreshableView().setSelection(pos - 1);
					}
				} finally {
					mListView.onRefreshComplete();
				}
			}
		};

		new Thread() {
			public void run() {
				mList_new = dao_chat.getData(mToChatUserNo,
						getToUID(mSubject), mPageIndex++);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Only the per-row send button counts: failed image, audio or video rows re-upload the local
	 * file found from the URL in the message, and any other row sends its text again as a new
	 * message with a fresh id, which adds a new row.
	 */
	protected void onClickLisItemEvent(View view, ChatMsgBean info, int index) {
		if (view.getId() == this.getId("yst_btn_send")) {
			// 重发失败的消息
			String msg = info.message;
			if (ChatProtocol.isImgFile(msg) && info.sendOK == 0) {
				// 重新上传文件
				String url = ChatProtocol.getImgFile(msg);
				String fileName = FileUtils.getLocalFileName(this, url);
				File file = new File(fileName);
				this.mImgPho.uploadFileToServer(
						this.getXmppInfo().loginname, file);
			} else if (ChatProtocol.isAudioFile(msg) && info.sendOK == 0) {
				String url = ChatProtocol.getAudioFile(msg);
				String fileName = FileUtils.getLocalFileName(this, url);
				File file = new File(fileName);
				this.mImgPho.uploadFileToServer(
						this.getXmppInfo().loginname, file);
			} else if (ChatProtocol.isVideoFile(msg) && info.sendOK == 0) {
				String url = ChatProtocol.getVideoFile(msg);
				String fileName = FileUtils.getLocalFileName(this, url);
				File file = new File(fileName);
				this.mImgPho.uploadFileToServer(
						this.getXmppInfo().loginname, file);
			} else {
				sendMsg(System.currentTimeMillis() + "", msg, true);
			}
		}
	}

	/**
	 * Each branch sets all five panels, so the bar always ends in exactly the layout of the chosen
	 * state; the FAQ strip is hidden after every change.
	 */
	private void setStatus(BarStatus flag) {
		mStatus = flag;
		if (flag == BarStatus.NET_ERR) {
			hideKeyBoard();
			yst_layout_send.setVisibility(View.GONE);
			yst_layout_imgpho_all.setVisibility(View.GONE);
			yst_layout_audio.setVisibility(View.GONE);
			yst_layout_foot_emoj.setVisibility(View.GONE);
			yst_layout_foot_faq.setVisibility(View.GONE);
		} else if (flag == BarStatus.SEND_STATUS) {

			yst_layout_send.setVisibility(View.VISIBLE);
			yst_layout_imgpho_all.setVisibility(View.GONE);
			yst_layout_audio.setVisibility(View.GONE);
			yst_layout_foot_emoj.setVisibility(View.GONE);
			yst_layout_foot_faq.setVisibility(View.GONE);
			// Text mode restores the emoji icon; EMOJI swaps in the keyboard icon, so the same
			// button switches back.
			yst_iv_imgbq.setImageDrawable(getResources().getDrawable(
					R.drawable.yst_chatnew_iv_imgbq));
			gotoBottom();
		} else if (flag == BarStatus.IMG_PHO_STATUS) {
			hideKeyBoard();
			yst_layout_send.setVisibility(View.VISIBLE);
			yst_layout_imgpho_all.setVisibility(View.VISIBLE);
			yst_layout_audio.setVisibility(View.GONE);
			yst_layout_foot_emoj.setVisibility(View.GONE);
			yst_layout_foot_faq.setVisibility(View.GONE);
			gotoBottom();
		} else if (flag == BarStatus.EMOJI) {
			hideKeyBoard();
			yst_iv_imgbq.setImageDrawable(getResources().getDrawable(
					R.drawable.yst_chatnew_iv_boardkey));
			yst_layout_send.setVisibility(View.VISIBLE);
			yst_layout_imgpho_all.setVisibility(View.GONE);
			yst_layout_audio.setVisibility(View.GONE);
			yst_layout_foot_emoj.setVisibility(View.VISIBLE);
			yst_layout_foot_faq.setVisibility(View.GONE);
			gotoBottom();
		} else {
			hideKeyBoard();
			yst_layout_send.setVisibility(View.GONE);
			yst_layout_imgpho_all.setVisibility(View.GONE);
			yst_layout_audio.setVisibility(View.VISIBLE);
			yst_layout_foot_emoj.setVisibility(View.GONE);
			yst_layout_foot_faq.setVisibility(View.GONE);
			gotoBottom();
		}
		hideFaq();
	}

	/**
	 * Back first resets the unread count, then closes the attachment panel, then the emoji panel,
	 * and only then runs the default back action; during an upload it returns false and the screen
	 * stays.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		debug("  keyCode=" + keyCode);

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 如果点返回
			debug("  form/back!");
			chatUserListDaoImpl.updateNum(touid, 0);
			if (yst_layout_imgpho_all.getVisibility() == View.VISIBLE) {
				yst_layout_imgpho_all.setVisibility(View.GONE);
			} else if (yst_layout_foot_emoj.getVisibility() == View.VISIBLE) {
				yst_layout_foot_emoj.setVisibility(View.GONE);
			} else {
				if (!mIsUploadFile) {
					res = super.onKeyDown(keyCode, event);
				}
			}
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	@Override
	public boolean onTouch(View v, MotionEvent arg1) {
		if (v.getId() == this.getId("yst_ed_msg")) {
			if (isShowKeyBoard()) {
				this.setStatus(BarStatus.SEND_STATUS);
			} else if (mStatus == BarStatus.IMG_PHO_STATUS
					|| mStatus == BarStatus.EMOJI || mStatus == BarStatus.AUDIO) {
				this.setStatus(BarStatus.SEND_STATUS);
			}
		}
		return false;
	}

	public void onClick(View v) {

		// FAQ suggestions are tested before the tag test because they also carry a tag, the
		// question title, and would otherwise be handled as an emoji.
		if (v.getId() == getId("txt_faq_content_1")
				|| v.getId() == getId("txt_faq_content_2")
				|| v.getId() == getId("txt_faq_content_3")) {
			// 点击搜索出来的问题内容
			showFaqDtl(v.getTag() + "");
		} else if (v != null && v.getTag() != null) {
			// 点击表情
			debug(v.getTag().toString());
			// Example: the tag "emoji_2" appends "[" plus the second label plus "]"; the whole
			// text is then rebuilt into image spans and the cursor is moved to the end.
			String stxt = "[" + getChiEmoji(v.getTag().toString()) + "]";
			yst_ed_msg.append(stxt);
			yst_ed_msg.setText(FaceImageUtils.getImageFromSDCARD(this,
					yst_ed_msg.getText().toString()));
			int ind = yst_ed_msg.getText().toString().length();
			yst_ed_msg.setSelection(ind);
		} else if (v.getId() == getId("yst_btn_back")) {
			// 返回
			if (isShowKeyBoard()) {
				hideKeyBoard();
			}
			// During an upload the back button only hides the keyboard.
			if (!mIsUploadFile) {
				chatUserListDaoImpl.updateNum(touid, 0);
				finish();
			}

		} else if (v.getId() == getId("yst_btn_setting")) {
			// 客户详细信息
			showUserInfo();
		} else if (v.getId() == getId("yst_btn_tel")) {
			// 致电
			click_call();
		} else if (v.getId() == getId("yst_page_error")) {
			// 刷新数据
			netchk.connectAgain();
		} else if (v.getId() == getId("yk_btn_sound")) {
			// 切换至语音
			setStatus(BarStatus.AUDIO);
		} else if (v.getId() == getId("yst_btn_send")) {
			// 点击发送
			click_send(v);
		} else if (v.getId() == getId("yst_chatnew_btn_more")) {
			// 主要功能按钮
			if (mStatus == BarStatus.IMG_PHO_STATUS) {
				// The more button and the emoji button each act as a toggle: pressing again in the
				// same state returns to text mode and opens the keyboard.
				setStatus(BarStatus.SEND_STATUS);
				showKeyBoard();
			} else {
				setStatus(BarStatus.IMG_PHO_STATUS);
			}
		} else if (v.getId() == getId("yk_btn_imgbq")) {
			// 表情
			if (mStatus == BarStatus.EMOJI) {
				setStatus(BarStatus.SEND_STATUS);
				showKeyBoard();
			} else {
				setStatus(BarStatus.EMOJI);
			}
		} else if (v.getId() == getId("yst_ed_msg")) {
			// 编辑状态
			if (isShowKeyBoard()) {
				this.setStatus(BarStatus.SEND_STATUS);
			} else if (mStatus == BarStatus.IMG_PHO_STATUS
					|| mStatus == BarStatus.EMOJI || mStatus == BarStatus.AUDIO) {
				this.setStatus(BarStatus.SEND_STATUS);
			}
		} else if (v.getId() == getId("yst_layout_img")) {
			// 选择图片
			click_sel_img(v);
		} else if (v.getId() == getId("yst_layout_pho")) {
			// 拍照
			click_take_pho(v);
		} else if (v.getId() == getId("yst_layout_pos")) {
			// 位置
			click_send_pos(v);
		} else if (v.getId() == getId("yst_layout_sound")) {
			// 录视频
			click_video();
		} else if (v.getId() == getId("yst_layout_common")) {
			// 常用语
			click_common();
		} else if (v.getId() == getId("yk_btn_more_audio")) {
			// 语音界面的附加按钮
			setStatus(BarStatus.IMG_PHO_STATUS);
		} else if (v.getId() == getId("yk_btn_key_audio")) {
			// 切换为键盘
			setStatus(BarStatus.SEND_STATUS);
		} else if (v.getId() == getId("yst_keyboard_del")
				|| v.getId() == getId("yst_keyboard_del_01")
				|| v.getId() == getId("yst_keyboard_del_02")
				|| v.getId() == getId("yst_keyboard_del_03")
				|| v.getId() == getId("yst_keyboard_del_04")) {
			// 删除
			doDeleteInput();
		}
		// 个人设置
		else if (v.getId() == getId("yst_btn_setting")) {
			Intent i = new Intent(this, D1_ClientDataAty.class);
			i.putExtra("uid", mToChatUserNo);
			i.putExtra("comid", this.getXmppInfo().comid);
			startActivity(i);
		}
	}

	/**
	 * Maps "emoji_N" to its label for N from 1 to 133; any other number, a suffix that is not a
	 * number (which is logged and leaves index 0), or a tag without the prefix returns the input
	 * unchanged. Example: "emoji_45" gives "OK", and "emoji_200" stays "emoji_200".
	 */
	private String getChiEmoji(String string) {
		String res = string;
		if (string.startsWith("emoji_")) {
			int index = 0;
			try {
				index = Integer.valueOf(string
						.substring("emoji_".length()));
			} catch (Exception er) {
				Lg.error(er);
			}
			switch (index) {
			case 1:
				string = "哈哈";
				break;
			case 2:
				string = "微笑";
				break;
			case 3:
				string = "开心";
				break;
			case 4:
				string = "嘻嘻";
				break;
			case 5:
				string = "眨眼";
				break;
			case 6:
				string = "色";
				break;
			case 7:
				string = "飞吻";
				break;
			case 8:
				string = "亲亲";
				break;
			case 9:
				string = "调皮";
				break;
			case 10:
				string = "吐舌";
				break;
			case 11:
				string = "尴尬";
				break;
			case 12:
				string = "嘿嘿";
				break;
			case 13:
				string = "思考";
				break;
			case 14:
				string = "害羞";
				break;
			case 15:
				string = "生气";
				break;
			case 16:
				string = "愁";
				break;
			case 17:
				string = "纠结";
				break;
			case 18:
				string = "伤心";
				break;
			case 19:
				string = "笑哭";
				break;
			case 20:
				string = "流泪";
				break;
			case 21:
				string = "感冒";
				break;
			case 22:
				string = "尴尬汗";
				break;
			case 23:
				string = "恶寒";
				break;
			case 24:
				string = "汗";
				break;
			case 25:
				string = "惊";
				break;
			case 26:
				string = "惊呆";
				break;
			case 27:
				string = "生气了";
				break;
			case 28:
				string = "怒";
				break;
			case 29:
				string = "抓狂";
				break;
			case 30:
				string = "好吃";
				break;
			case 31:
				string = "病了";
				break;
			case 32:
				string = "XXD";
				break;
			case 33:
				string = "恶魔";
				break;
			case 34:
				string = "奸笑";
				break;
			case 35:
				string = "宝宝";
				break;
			case 36:
				string = "女人";
				break;
			case 37:
				string = "天使";
				break;
			case 38:
				string = "外星人";
				break;
			case 39:
				string = "便便";
				break;
			case 40:
				string = "星星";
				break;
			case 41:
				string = "睡觉";
				break;
			case 42:
				string = "嘴唇";
				break;
			case 43:
				string = "强";
				break;
			case 44:
				string = "弱";
				break;
			case 45:
				string = "OK";
				break;
			case 46:
				string = "耶";
				break;
			case 47:
				string = "拜托";
				break;
			case 48:
				string = "鼓掌";
				break;
			case 49:
				string = "肌肉";
				break;
			case 50:
				string = "跳舞";
				break;
			case 51:
				string = "夫妇";
				break;
			case 52:
				string = "女士帽";
				break;
			case 53:
				string = "高跟鞋";
				break;
			case 54:
				string = "长靴";
				break;
			case 55:
				string = "衬衫";
				break;
			case 56:
				string = "裙子";
				break;
			case 57:
				string = "比基尼";
				break;
			case 58:
				string = "手提包";
				break;
			case 59:
				string = "丝带";
				break;
			case 60:
				string = "雨伞";
				break;
			case 61:
				string = "口红";
				break;
			case 62:
				string = "心";
				break;
			case 63:
				string = "心碎";
				break;
			case 64:
				string = "戒指";
				break;
			case 65:
				string = "钻石";
				break;
			case 66:
				string = "脚印";
				break;
			case 67:
				string = "猪";
				break;
			case 68:
				string = "章鱼";
				break;
			case 69:
				string = "鲸鱼";
				break;
			case 70:
				string = "樱花";
				break;
			case 71:
				string = "郁金香";
				break;
			case 72:
				string = "好运";
				break;
			case 73:
				string = "玫瑰";
				break;
			case 74:
				string = "向日葵";
				break;
			case 75:
				string = "叶子";
				break;
			case 76:
				string = "棕榈树";
				break;
			case 77:
				string = "月亮";
				break;
			case 78:
				string = "太阳";
				break;
			case 79:
				string = "云";
				break;
			case 80:
				string = "闪电";
				break;
			case 81:
				string = "下雨";
				break;
			case 82:
				string = "龙卷风";
				break;
			case 83:
				string = "南瓜";
				break;
			case 84:
				string = "幽灵";
				break;
			case 85:
				string = "圣诞老人";
				break;
			case 86:
				string = "礼物";
				break;
			case 87:
				string = "派对";
				break;
			case 88:
				string = "气球";
				break;
			case 89:
				string = "相机";
				break;
			case 90:
				string = "手机";
				break;
			case 91:
				string = "铃铛";
				break;
			case 92:
				string = "钥匙";
				break;
			case 93:
				string = "灯泡";
				break;
			case 94:
				string = "洗澡";
				break;
			case 95:
				string = "吃药";
				break;
			case 96:
				string = "打针";
				break;
			case 97:
				string = "钱";
				break;
			case 98:
				string = "书本";
				break;
			case 99:
				string = "调色板";
				break;
			case 100:
				string = "麦克风";
				break;
			case 101:
				string = "音乐";
				break;
			case 102:
				string = "麻将";
				break;
			case 103:
				string = "足球";
				break;
			case 104:
				string = "滑雪";
				break;
			case 105:
				string = "游泳";
				break;
			case 106:
				string = "咖啡";
				break;
			case 107:
				string = "奶瓶";
				break;
			case 108:
				string = "干杯";
				break;
			case 109:
				string = "刀叉";
				break;
			case 110:
				string = "汉堡";
				break;
			case 111:
				string = "煎蛋";
				break;
			case 112:
				string = "生日";
				break;
			case 113:
				string = "巧克力";
				break;
			case 114:
				string = "棒棒糖";
				break;
			case 115:
				string = "苹果";
				break;
			case 116:
				string = "西瓜";
				break;
			case 117:
				string = "草莓";
				break;
			case 118:
				string = "医院";
				break;
			case 119:
				string = "爱情旅馆";
				break;
			case 120:
				string = "火箭";
				break;
			case 121:
				string = "飞机";
				break;
			case 122:
				string = "高铁";
				break;
			case 123:
				string = "公共汽车";
				break;
			case 124:
				string = "汽车";
				break;
			case 125:
				string = "警车";
				break;
			case 126:
				string = "救护车";
				break;
			case 127:
				string = "自行车";
				break;
			case 128:
				string = "婴儿";
				break;
			case 129:
				string = "十八禁";
				break;
			case 130:
				string = "红叉";
				break;
			case 131:
				string = "红圈";
				break;
			case 132:
				string = "三点钟";
				break;
			case 133:
				string = "中国国旗";
				break;
			default:
				string = res;
				break;
			}

		}
		return string;
	}

	/**
	 * Resolves a view id by its resource name, so layouts can be swapped without changes to R.
	 */
	private int getId(String id) {
		return ResUtils.getId(this.getApplicationContext(), id);
	}

	/**
	 * Passes the peer details to the client-data screen; "uid" also carries the peer number, and
	 * "isServiceUsers" is "1" or "0".
	 */
	private void showUserInfo() {
		Intent i = new Intent(this, D1_ClientDataAty.class);
		i.putExtra("no", mToChatUserNo);
		i.putExtra("name", mToChatUserName);
		i.putExtra("img", mToChatUserImg);
		i.putExtra("tell", mToChatUserTell);
		i.putExtra("uid", mToChatUserNo);
		if (mIsServiceUsers) {
			i.putExtra("isServiceUsers", "1");
		} else {
			i.putExtra("isServiceUsers", "0");
		}
		startActivity(i);
	}

	private void click_call() {
		SysUtils.call(this, mToChatUserTell);
	}

	/**
	 * Deletes the character before the cursor, or a whole bracketed emoji when the text ends in
	 * "]".
	 */
	private void doDeleteInput() {
		clearLastInput();
	}

	// 删除光标前的一个字符或一个表情
	protected void clearLastInput() {
		// Empty text is left alone and single-character text is cleared.
		if (yst_ed_msg.getText().toString().length() == 0) {
		} else if (yst_ed_msg.getText().toString().length() == 1)
			this.yst_ed_msg.setText("");
		else {

			// A cursor before position 2 clears the whole text; for example, cursor 1 in "abc"
			// leaves "".
			int index = yst_ed_msg.getSelectionStart();
			if (index < 2)
				yst_ed_msg.setText("");
			else {
				Editable editable = this.yst_ed_msg.getText();
				// str runs from two characters before the cursor to the end of the text, so the
				// emoji test looks at the text's final character, which is the character before
				// the cursor when the cursor is at the end.
				String str = yst_ed_msg.getText().toString()
						.substring(index - 2);
				String str_pre = yst_ed_msg.getText().toString()
						.substring(0, index);
				// Example: "ab[OK]" with the cursor at 6 finds "[" at 2 and deletes 2 to 6,
				// leaving "ab"; when no "[" exists, everything up to the cursor is removed.
				if (isEmoji(str)) {
					int start = str_pre.lastIndexOf("[");
					if (start == -1) {
						start = 0;
					}
					editable.delete(start, index);
				} else {
					editable.delete(index - 1, index);
				}
			}
		}

	}

	private boolean isEmoji(String str) {
		return str.endsWith("]");
	}

	/**
	 * Opens the common-phrase panel over the text bar without changing mStatus, so the next state
	 * change hides it again.
	 */
	private void click_common() {
		this.yst_layout_foot_faq.setVisibility(View.VISIBLE);
		yst_layout_send.setVisibility(View.VISIBLE);
		this.yst_layout_imgpho_all.setVisibility(View.GONE);
		this.yst_layout_audio.setVisibility(View.GONE);
		yst_layout_foot_emoj.setVisibility(View.GONE);
	}

	private void click_video() {
		this.mImgPho.takeVideo();
	}

	private void click_sel_img(View v) {
		this.mImgPho.selectImage();
	}

	private void click_take_pho(View v) {
		this.mImgPho.takePhoto();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are passed to the picker helper; canceled picks are ignored, and
		// any exception it throws becomes a toast.
		if (resultCode == RESULT_OK && mImgPho != null) {
			try {
				mImgPho.onActivityResult(requestCode, resultCode, data);
			} catch (Exception er) {
				Lg.error(er);
				showMsg("哎呀,相机出现异常了,需要重新启动你的手机才行!");
			}
		}
	}

	private void click_send_pos(View v) {
		// Needs a location provider set on BaseApi.instance; the loading dialog is hidden and the
		// coordinates are sent only in the success callback.
		if (BaseApi.instance.getListenerLocal() != null) {
			dailog.showDailogLoading("正在获取您的位置,请稍后...");
			BaseApi.instance.getListenerLocal().onExec(
					new BaseApi.LocalListener() {
						@Override
						public void onExec(BaseApi.LocalListener listener) {
						}

						@Override
						public void onSucess(double lat, double lng,
								String addr) {
							dailog.hideDailogLoading();
							debug(addr);
							sendPos(lat + "", lng + "");
						}
					});
		} else {
			showMsg("获取位置失败,请定义好api定位方法[setListenerLocal]。");
		}
	}

	protected void sendPos(String lat, String lng) {
		// Example: lat 31.2 and lng 121.5 are sent as "{lat:31.2,lng:121.5}", with unquoted keys.
		sendMsg(System.currentTimeMillis() + "", String.format(
				"{lat:%s,lng:%s}", lat, lng), true);
	}

	/**
	 * Sends non-empty input and clears the field; the success callback in sendMsg clears it once
	 * more.
	 */
	private void click_send(View v) {
		String msg = this.yst_ed_msg.getText().toString();
		if (this.isNotEmpty(msg)) {
			sendMsg(System.currentTimeMillis() + "", msg, true);
			yst_ed_msg.setText("");
		} else {
			showMsg("请输入发送内容");
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param id
	 *            消息id
	 * @param msg
	 *            消息内容
	 * @param isSend
	 *            是否显示到列表中
	 */
	private void sendMsg(String id, final String msg, final boolean isSend) {
		// isSend false is used after media uploads, whose row already exists, so the callbacks
		// store and update without adding another row.
		if (this.isEmpty(mToChatUserNo)) {
			showMsg("出现异常异常错误,发送对象丢失!");
		} else {
			msgSend.sendMsg(id, msg, mToChatUserNo, mSubject,
					new BaseApi.SendMessageListener() {
						public void onSucess(String id, String toUser,
								String msgBody) {
							// On success the chat-list summary gets the body and the current time,
							// and the message is stored as sent under the logged-in number.
							ActivityChat.this.yst_ed_msg.setText("");
							if (msg.startsWith("{\"audio\"")) {
								chatUserListDaoImpl.updateNewMsg(touid, msg,
										System.currentTimeMillis() + "");
							} else if (msg.startsWith("{\"image\"")) {
								chatUserListDaoImpl.updateNewMsg(touid, msg,
										System.currentTimeMillis() + "");
							} else if (msg.startsWith("{\"video\"")) {
								chatUserListDaoImpl.updateNewMsg(touid, msg,
										System.currentTimeMillis() + "");
							} else {
								chatUserListDaoImpl.updateNewMsg(touid, msg,
										System.currentTimeMillis() + "");
							}
							dao_chat.insertSendMsg(Const.sta_userNo,
									mToChatUserNo, msg, id, true, mSubject);
						}

						public void onFailed(String id, String toUser,
								String msgBody, String msgError) {
							error("发送失败/onFailed>>>" + msgError);
							// On failure the message is stored as failed, and for visible sends a
							// second row with sendOK 0 is added next to the row added by
							// onBeforeSend.
							dao_chat.insertSendMsg(Const.sta_userNo,
									mToChatUserNo, msg, id, false, mSubject);
							if (isSend)
								addSendMsg(id, mToChatUserNo, msg, 0, 0, 0, 0);
						}

						public void onBeforeSend(String id, String toUser,
								String msgBody) {
							// The visible row appears before the network call with sendOK 1 and
							// the in-progress flag set; a receipt or the timeout check settles it
							// later.
							if (isSend) {
								if (ChatProtocol.isAudioFile(msg)) {
									String soundTime = ChatProtocol
											.getAudioTimes(msg);
									// A missing, empty or "0" audio duration shows as 0; otherwise
									// the text is parsed, so "5" becomes 5.
									if (soundTime == null
											|| soundTime.length() <= 0
											|| "0".equals(soundTime)) {
										addSendMsg(id, toUser, msgBody, 1, 0, 0, 1);
									} else {
										addSendMsg(id, toUser, msgBody, 1, 0,
												Integer.valueOf(soundTime), 1);
									}
								} else {
									addSendMsg(id, toUser, msgBody, 1, 0, 0, 1);
								}
							}
						}
					});
			// Every send schedules its own timeout check.
			sendAndWaitBack();
		}
	}

	private Handler getHandler() {
		if (mHandler == null)
			mHandler = new Handler();
		return mHandler;
	}

	/**
	 * Example: sends at 0 s and 1 s make the count 2; a receipt at 3 s clears mNeedRefresh, so the
	 * checks at 8 s and 9 s only count down to 0. With no receipt, the check at 8 s calls
	 * reConnetServer.
	 */
	protected void sendAndWaitBack() {
		this.mNeedRefresh = true;
		this.mRefreshMsgCount++;
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(mNeedRefresh && mRefreshMsgCount > 0){
					Lg.error("___________________重新连接服务器>>>>>");
					reConnetServer();
				}
				mRefreshMsgCount--;
				debug("发送标记 mRefreshMsgCount:"+mRefreshMsgCount);
			}
		}, mMinWaitSecond * 1000);
	}

	/**
	 * Without network, rows in progress for over one second are marked failed; while a login is
	 * running nothing happens; when logged in, it disconnects, logs in again and resends pending
	 * rows, or marks them failed if the login fails. When neither logged in nor logging in, it
	 * does nothing.
	 */
	private void reConnetServer() {
		/**
		 * 1)重新连接服务器 2)把正在发送中的消息都改成发送失败
		 */
		if (!NetUtils.getInstance(this).isNetworkConnected()) {
			Lg.error("reConnetServer:本地网络错误!");
			try {
				if(updateOverToFailed(1)){
					mChatAdapter.notifyDataSetChanged();
				}
			} catch (ParseException e) {
				error(e);
			}
		} else if(XmppLogin.getInstance(this).isLogining()){
			Lg.info("reConnetServer:正在连接中。。。");
		} else if (XmppLogin.getInstance(this).hasLogin()) {
			Lg.info("reConnetServer:断开连接");
			XmppLogin.getInstance(this).disconnect();
			Lg.info("reConnetServer:自动登入中。。。。。。");
			XmppLogin.getInstance(this).autoLoginServer(
					new BaseApi.LoginListener() {
						@Override
						public void onSucess() {
							debug("___________重新发送正在发送的消息_____________");
							reSendFailedMsg();
							mChatAdapter.notifyDataSetChanged();
						}

						@Override
						public void onFailed(int status, String msg) {
							try {
								if(updateOverToFailed(1)){
									mChatAdapter.notifyDataSetChanged();
								}
							} catch (ParseException e) {
								error(e);
							}
						}
					});
		}
	}

	/**
	 * 重新发送正在发送的消息
	 */
	protected void reSendFailedMsg() {
		// Rows still in progress or failed are sent again with their stored id and receiver,
		// except image and audio bodies; each resent row is marked sent and in progress again
		// until a receipt arrives.
		for (ChatMsgBean item : mList) {
			if (item.isDoing == 1 || item.sendOK == 0) {
				if (ChatProtocol.isImgFile(item.message)
						|| ChatProtocol.isAudioFile(item.message)) {
					Lg.info("图片/语音不重发：" + item.message);
				} else {
					debug(">>>>重新发：" + item.message + "," + item.msgId);
					XmppSendMsg.getInstance(this).sendMsg(item.msgId,
							item.recUser, item.message, mSubject,null);
					item.sendOK = 1;
					item.isDoing = 1;
					mChatAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	
	/**
	 * 重新发送消息
	 */
	protected void reSendFailedMsg(String msgId, String msg, ChatMsgBean info) {
		// Runs the same pass over the whole list as the no-argument version, so a resend tapped on
		// one row retries every pending non-image, non-audio message.
		for (ChatMsgBean item : mList) {
			if (item.isDoing == 1 || item.sendOK == 0) {
				if (ChatProtocol.isImgFile(item.message)
						|| ChatProtocol.isAudioFile(item.message)) {
					Lg.info("图片/语音不重发：" + item.message);
				} else {
					Log.e("norvotor", ">>>>重新发：" + item.message + "," + item.msgId);
					XmppSendMsg.getInstance(this).sendMsg(item.msgId,
							item.recUser, item.message, mSubject, null);
					item.sendOK = 1;
					item.isDoing = 1;
					mChatAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Matches a receipt to the first row with that id, stores it as sent, clears the in-progress
	 * flag and cancels the pending reconnect; returns false when the list is null or no row
	 * matches.
	 */
	protected boolean updateBackMsg(String msgId) {
		if (this.mList != null)
			for (ChatMsgBean info : mList) {
				if (msgId.equals(info.msgId)) {
					updateSucessMsgToDb(info.msgId);
					info.isDoing = 0;
					this.mNeedRefresh = false;
					return true;
				}
			}
		return false;
	}

	/**
	 * 检查正在发送的消息,超过waiSec秒还没收到回执的,强行标记为发送失败.
	 * @param waiSec 等待秒数
	 * @throws ParseException 
	 */
	protected boolean updateOverToFailed(int waiSec) throws ParseException {
		// Example with waiSec 1: a row last changed at 10:00:00 and checked at 10:00:08 lies
		// before the cutoff of 10:00:07, so it is marked failed in memory and in the database.
		boolean res = false;
		for (ChatMsgBean info : mList) {
			if (info.isDoing == 1) {
				String sendMsgDate = info.modifyDate;
				String beforeSec = DateUtils.formatDateTime(DateUtils.addSecond(new Date(), (-1 *waiSec)));
				// Rows whose date is missing or 11 characters or shorter are skipped; a longer
				// date that cannot be parsed throws ParseException to the caller.
				if(sendMsgDate == null || sendMsgDate.length() <= 11)continue;
				long sendMsgTime = DateUtils.parseDateTime(sendMsgDate).getTime();
				long beforeTime = DateUtils.parseDateTime(beforeSec).getTime();
				if (sendMsgTime<beforeTime) {
					info.sendOK = 0;
					info.isDoing = 0;
					info.doPercent = 0;
					res = true;
					error(info.msgId + "," + info.message+"消息没收到回执，强制标记失败!");
					updateFailedToDb(info.msgId);
				}
			}
		}
		return res;
	}

	public void updateFailedToDb(String msgId) {
		this.dao_chat.updateErrorMsg(msgId);
	}

	public void updateSucessMsgToDb(String msgId) {
		this.dao_chat.updateSucessMsgToDb(msgId);
	}

	private void setEditListener(EditText edt) {
		if (edt != null)
			edt.addTextChangedListener(new TextWatcher_Enum());
	}

	public void sendTempTxt(String msg) throws Exception {
		// Sends the input as a typing preview wrapped in angle brackets, with an id starting
		// "_tmp_", only while logged in and only when the text differs from the last preview sent.
		if (XmppLogin.getInstance(this).hasLogin()) {
			if (chat == null) {
				chat = new XmppChatListener(this, mToChatUserNo, null);
			}
			if (!msg.equals(this._lastSendTxt)) {
				chat.sendMsg("<" + msg + ">", "_tmp_" + System.currentTimeMillis(), mSubject);
				if (!msg.equals(this._lastSendTxt)) {
					this._lastSendTxt = msg;
				}
			}
		}
	}

	private NetCheck.INetCallback getNetCallback() {
		// Network loss only switches the status text to offline; login success needs no action
		// here.
		return new NetCheck.INetCallback() {
			public void onNetError() {
				initOnlineStatus("0");
			}

			public void onLoginSucess() {
			}
		};
	}

	private BaseApi.MessageListener mMsgListener; // onDestroy 时移除

	/**
	 * The listener is stored in mMsgListener so onDestroy can remove the same instance.
	 */
	private void regListener() {
		this.netchk.regListener();
		// 消息回调监听
		YoukeApi.getInstance(this).addMessageListener(mMsgListener =
				new BaseApi.MessageListener() {
					// Only messages from the open peer are handled; hidden protocol bodies are
					// dropped first.
					public void onSingleChatMsg(String sendUser, String id,
							String msgId, String msgBody, String msgDate,
							String msgFullMsg) {
						// 聊天窗
						if (sendUser.equals(mToChatUserNo)) {
							// 有过滤协议,后跳出
							if (isHideProtocol(msgBody, sendUser, msgId)) {
								return;
							}
							Log.e("norvotor", "msg:" + msgBody);
							// "<>" means the peer's typing preview ended, so the last row, which
							// holds that preview, is removed.
							if ("<>".equals(msgBody)) {
								if (mList.size() > 0) {
									mList.remove(mList.size() - 1);
									mChatAdapter.notifyDataSetChanged();
								}
							} else {
								// Bodies containing these JSON fragments are dropped without being
								// shown.
								if (msgBody.contains("{\"data\"")
										|| msgBody.contains("{\"position\"")
										|| msgBody.contains("{\"p\":")
										|| msgBody.contains("\"data\":[")
										|| msgBody.contains("{\"lat\":")) {
									// 去除无效的渠道埋点消息
								} else {
									// A shown message also resets both unread counters, because
									// the chat is open.
									addRecMsg(sendUser, msgId, msgBody, msgDate);
									dao_servers.clearMsgNum(mToChatUserNo);
									dao_chatuserlist.clearMsgNum(
											mToChatUserNo, getToUID(mSubject));
								}
							}
						}
					}

					public void onGroupChatMsg(String sendUser,
							String sendGroupID, String msgId, String msgBody,
							String msgDate, String msgFullMsg) {
						if (sendUser.equals(mToChatUserNo)) {
							debug(sendGroupID + " 群发来消息:" + msgBody);
						}
					}

					public void onFailed(String msgType, String fullMsg) {
						debug("错误消息:" + fullMsg);
					}

					public void onOtherMsg(String type, String sendUser,
							String msgId, String msgBody, String msgDate,
							String msgFullMsg) {
						// Presence text from the peer updates the status, and any other message
						// with a non-empty id and body is treated as a receipt; ids starting with
						// "_", such as typing previews, are never matched against rows.
						if ("[在线]".equals(msgBody)) {
							// 好友上线
							if (mToChatUserNo.equals(sendUser)) {
								initOnlineStatus("1");
							}
						} else if ("[离线]".equals(msgBody)) {
							// 好友下线
							if (mToChatUserNo.equals(sendUser)) {
								initOnlineStatus("0");
							}
						} else {
							debug(sendUser + " [onOtherMsg]发来其他类型消息:" + "type="
									+ type + "," + msgId + "," + msgBody);
							// 可能是回馈标记
							if (ActivityChat.this.isNotEmpty(msgId)
									&& ActivityChat.this.isNotEmpty(msgBody)) {
								if (!msgId.startsWith("_")) {
									boolean res = updateBackMsg(msgId);
									if (res) {
										mChatAdapter.notifyDataSetChanged();
									} else {
										error("消息id不存在呢:" + msgId);
									}
								}
							}
						}
					}
				});
	}

	/**
	 * Hook that subclasses can override to hide more message types; here it relies only on
	 * ChatProtocol.
	 */
	protected boolean isHideProtocol(String msgBody, String sendUser,
			String msgId) {
		return ChatProtocol.isHideProtocol(msgBody);
	}

	protected void downLoadImgAndSendMsg(final String urlFile, String msg,
			final String sendUser, final String msgId, final String msgBody,
			final String msgDate) {
		// A file already cached locally is shown at once; otherwise it is downloaded on a
		// background thread, and the row is added on the main thread after success or either
		// failure, so it appears even when the download fails. An exception thrown by the download
		// call itself is only logged, and no row is added.
		final String saveToFile = FileUtils.getLocalFileName(this, urlFile);
		File f = new File(saveToFile);
		if (f.exists()) {
			addRecMsg(sendUser, msgId, msgBody, msgDate);
		} else {
			final Handler handler = new Handler() {
				public void handleMessage(Message message) {
					if (message.what == 0) {
						addRecMsg(sendUser, msgId, msgBody, msgDate);
					}
				}
			};
			new Thread() {
				public void run() {
					try {
						FileDownloadUtils.doDownlad_noThread(urlFile,
								saveToFile, new FileDownloadUtils.ICallbackDownload() {
									@Override
									public void sucess(String msg) {
										handler.sendMessage(handler
												.obtainMessage(0, msg));
									}

									@Override
									public void failed_noFindFile(String msg) {
										Lg.error(msg);
										handler.sendMessage(handler
												.obtainMessage(0, msg));
									}

									@Override
									public void failed(String msg) {
										Lg.error(msg);
										handler.sendMessage(handler
												.obtainMessage(0, msg));
									}

									@Override
									public void dowloading(String msg, int plan) {
									}

									@Override
									public void connecting(String msg) {
									}
								});
					} catch (Exception e) {
						Lg.error(e);
					}
				}
			}.start();
		}
	}

	/**
	 * Calls come in this order: onBeforeSend adds a row whose id is the file's absolute path,
	 * onUploadProcess updates its percent, and onAfterSend sends the message and then replaces the
	 * path id with a millisecond id.
	 */
	private ImagePhotoUpload.ICallbackChat getImagePhotoChat() {
		return new ImagePhotoUpload.ICallbackChat() {
			public void onAfterSend(String msg, String imagePath, File file,
					boolean uploadOK) {
				mIsUploadFile = false;
				String msgId = System.currentTimeMillis() + "";
				sendMsg(msgId, msg, false);
				// The rename and the status update find the row by its path id, so both must run
				// before updateMsgId changes that id.
				chgFileToNewFile(msg, file);
				updateUploadStatus(file.getAbsolutePath(), uploadOK);
				updateMsgId(file.getAbsolutePath(), msgId);
				mChatAdapter.notifyDataSetChanged();
			}

			public void onBeforeSend(String msg, String imagePath, File file) {
				// 显示到列表中
				addSendMsg(file.getAbsolutePath(), mToChatUserNo, msg, 1, 1, 0,
						1);
			}

			public void onUploadProcess(String imagePath, File file, int process) {
				mIsUploadFile = true;
				debug("上传进度:" + process);
				updateUploadPercent(file.getAbsolutePath(), process);
				mChatAdapter.notifyDataSetChanged();
			}
		};
	}

	/**
	 * Renames the first row whose id matches; later duplicates keep the old id.
	 */
	protected void updateMsgId(String oldId, String newMsgId) {
		for (ChatMsgBean chatInfo : mList) {
			if (chatInfo.msgId.equals(oldId)) {
				chatInfo.msgId = newMsgId;
				break;
			}
		}
	}

	/**
	 * 把本地文件改名为消息中的新文件名
	 * 
	 * @param msg
	 *            消息内容
	 * @param file
	 *            本地文件
	 */
	protected void chgFileToNewFile(String msg, File file) {
		// Example: local file x/tmp123.jpg and a message fileName of up/abc.jpg give x/abc.jpg; a
		// null name is only logged and the file keeps its old name.
		String fileName = getNewFileName(msg);
		if (fileName == null) {
			error("getNewFileName is null!");
		} else {
			debug("修改之前的老文件为新发送的文件：new file name:" + fileName);
			String localPath = file.getParentFile().getPath();
			String newLocalFile = localPath + File.separator + fileName;
			debug("修改之前的老文件为新发送的文件：newLocalFile:" + newLocalFile);
			file.renameTo(new File(newLocalFile));
			// A video's thumbnail shares its base name, so x/tmp.jpg is renamed to x/abc.jpg along
			// with the .mp4 file.
			if (newLocalFile.endsWith(".mp4")) {
				String videoImgOldFile = file.getAbsolutePath().replace(".mp4",
						".jpg");
				if (new File(videoImgOldFile).exists()) {
					String videoImgNewFile = newLocalFile.replace(".mp4",
							".jpg");
					new File(videoImgOldFile).renameTo(new File(
							videoImgNewFile));
				}
			}
			// file still holds the old path after renameTo, so it can be used here to find the row
			// and replace the old path inside its message text.
			updateListBeanMsgId(file.getAbsolutePath(), newLocalFile);
		}
	}

	/**
	 * 把列表中消息内容里的旧文件名替换为新文件名
	 */
	private void updateListBeanMsgId(String oldFileName, String newFileName) {
		for (ChatMsgBean info : this.mList) {
			if (info.msgId.equals(oldFileName)) {
				info.message = info.message.replace(oldFileName,
						newFileName);
				break;
			}
		}
	}

	/**
	 * 从消息中获取新文件名
	 * 
	 * @param msg
	 *            消息内容
	 */
	protected String getNewFileName(String msg) {
		// Reads the "image" object, or "video" when there is no image, parses its text as JSON and
		// takes "fileName".
		try {
			JSONObject json = new JSONObject(msg);
			Object imageObj = json.opt("image");
			Object videoObj = json.opt("video");
			if (imageObj == null && videoObj != null) {
				imageObj = videoObj;
			}
			if (imageObj != null) {
				JSONObject imageMsg = new JSONObject(imageObj + "");
				Object fileName = imageMsg.opt("fileName");
				if (fileName != null) {
					String url = "" + fileName;
					// The name is returned only when a "/" appears after the first character:
					// "up/abc.jpg" gives "abc.jpg", while "abc.jpg" and "/abc.jpg" give null.
					if (url.indexOf("/") > 0) {
						return url.substring(url.lastIndexOf("/") + 1);
					}
				}
			}
		} catch (JSONException e) {
			Lg.error(e);
		}
		return null;
	}

	private AudioSoundChat.ICallbackAudio getAudioSoundCallback() {
		// Same upload flow as the image callback, but the row is created with media type 2 and the
		// recorded duration.
		return new AudioSoundChat.ICallbackAudio() {
			public void onAfterSend(String msg, File file, int soundTime,
					boolean sendOK) {
				mIsUploadFile = false;
				debug("上传后,发送消息 :" + msg + "," + sendOK);
				String msgId = System.currentTimeMillis() + "";
				sendMsg(msgId, msg, false);
				chgFileToNewFile(msg, file);
				updateUploadStatus(file.getAbsolutePath(), sendOK);
				updateMsgId(file.getAbsolutePath(), msgId);
				mChatAdapter.notifyDataSetChanged();
			}

			public void onBeforeSend(String msg, File file, int soundTime) {
				debug("上传前显示消息:" + msg);
				addSendMsg(file.getAbsolutePath(), mToChatUserNo, msg, 1, 2,
						soundTime, 1);
			}

			@Override
			public void onUploadProcess(String imagePath, File file, int process) {
				mIsUploadFile = true;
				debug("上传进度:" + process);
				updateUploadPercent(file.getAbsolutePath(), process);
				mChatAdapter.notifyDataSetChanged();
			}
		};
	}

	/**
	 * 更新发送进度
	 * 
	 * @param msgId
	 *            消息id
	 * @param process
	 *            进度百分比
	 */
	protected void updateUploadPercent(String msgId, int process) {
		// Changes only a row that is still in progress; 100 closes the upload and sets sendOK from
		// the current network state, and any other value becomes the shown percent.
		for (ChatMsgBean info : mList) {
			if (info.msgId.equals(msgId)) {
				if (info.isDoing == 1) {
					if (process == 100) {
						info.isDoing = 0;
						if (NetUtils.getInstance(this).isNetworkConnected()) {
							info.sendOK = 1;
						} else {
							info.sendOK = 0;
						}
					} else {
						info.doPercent = process;
					}

				}
				break;
			}
		}
	}

	/**
	 * 更新文件发送状态
	 * 
	 * @param msgId
	 *            消息id
	 * @param sendOK
	 *            是否发送成功
	 */
	protected void updateUploadStatus(String msgId, boolean sendOK) {
		// Settles the first row whose id matches: it is no longer in progress, and sendOK follows
		// the flag.
		if (!sendOK) {
			for (ChatMsgBean info : mList) {
				if (info.msgId.equals(msgId)) {
					info.isDoing = 0;
					info.sendOK = 0;
					break;
				}
			}
		} else {
			for (ChatMsgBean info : mList) {
				if (info.msgId.equals(msgId)) {
					info.isDoing = 0;
					info.sendOK = 1;
					break;
				}
			}
		}
	}

	/**
	 * Classification is tested in order image, audio, map position, video; a non-numeric audio or
	 * video duration makes Integer.valueOf throw NumberFormatException out of this method.
	 */
	protected void addRecMsg(String sendUser, String msgId, String msgBody,
			String msgDate) {
		int soundTime = 0;
		// 媒体类型
		int imgSoundType = 0;
		if (ChatProtocol.isImgFile(msgBody)) {
			imgSoundType = 1;
		} else if (ChatProtocol.isAudioFile(msgBody)) {
			imgSoundType = 2;
			soundTime = Integer.valueOf(ChatProtocol.getAudioTimes(msgBody));
		} else if (ChatProtocol.isMapPos(msgBody)) {
			imgSoundType = 3;
		} else if (ChatProtocol.isVideoFile(msgBody)) {
			imgSoundType = 4;
			soundTime = Integer.valueOf(ChatProtocol.getVideoTimes(msgBody));
		}
		// A missing date is replaced by the current time.
		if (isEmpty(msgDate)) {
			msgDate = DateUtils.formatDateTime(new Date());
		}
		// 计算时间间隔
		int diffTime = dao_chat.getDiffTime(sendUser, Const.sta_userNo);
		// sumTime adds up gaps between messages and restarts at 0 after any gap over 60 or a total
		// over 300: with a last total of 250 and a gap of 40 it becomes 290, and a following gap
		// of 30 gives 320, which resets to 0.
		int last_sumTime = dao_chat.getLastSumTime(sendUser, Const.sta_userNo);
		int sumTime = last_sumTime + diffTime;
		if (diffTime > 60) {
			sumTime = 0;
		}
		if (sumTime > 300) {
			sumTime = 0;
		}
		// Received image, audio and video rows are created with sendOK 0; all other received rows
		// get 1.
		int sendOk = 1;
		if (ChatProtocol.isImgFile(msgBody)) {
			sendOk = 0;
		} else if (ChatProtocol.isAudioFile(msgBody)) {
			sendOk = 0;
		} else if (ChatProtocol.isVideoFile(msgBody)) {
			sendOk = 0;
		}

		// Receive flag 2 marks an incoming row; 99999 is the fixed local id for every incoming
		// row, and the uid pair comes from mSubject.
		ChatMsgBean chatMsgBean = new ChatMsgBean(99999, // 无效id
				msgId, // 消息id
				sendUser, // 发送消息的用户
				Const.sta_userNo, // 接收消息的用户
				msgBody, // 消息内容
				2, // 收发标记
				sendOk, // 是否已经发送成功了
				diffTime, // 时间间距
				imgSoundType, // 消息的媒体类型:0=文本;1=图片;2=语音;3=位置;4=视频
				soundTime, // 语音时间长
				msgDate, // 添加消息日期
				0, // 是否正在处理
				sumTime, // 总时间间距
				0, // 是否为商品信息
				this.getFromUID(mSubject), this.getToUID(mSubject));
		// A typing preview replaces the last row when that row is also a preview; otherwise it is
		// appended.
		if (msgBody.startsWith("<") && msgBody.endsWith(">")) {
			if (mList.size() > 0) {
				if (mList.get(mList.size() - 1).message.startsWith("<")
						&& mList.get(mList.size() - 1).message.endsWith(">")) {
					mList.get(mList.size() - 1).message = msgBody;
				} else {
					mList.add(chatMsgBean);
				}
			} else {
				mList.add(chatMsgBean);
			}
		} else {
			// A normal message replaces a trailing preview row in place, so that row keeps the
			// preview's id and date; example: [..., "<hel>"] then "hello" leaves the last row as
			// "hello".
			if (mList.size() > 0) {
				if (msgBody.startsWith("<") && msgBody.endsWith(">")) {
					mList.get(mList.size() - 1).message = msgBody;
				} else if (mList.get(mList.size() - 1).message.startsWith("<")
						&& mList.get(mList.size() - 1).message.endsWith(">")) {
					mList.get(mList.size() - 1).message = msgBody;
				} else {
					mList.add(chatMsgBean);
				}
			} else {
				mList.add(chatMsgBean);
			}
		}
		// A "<>" preview that was just appended or merged into the last row is removed again.
		if (mList.get(mList.size() - 1).message.equals("<>")) {
			mList.remove(mList.size() - 1);
		}
		mChatAdapter.notifyDataSetChanged();
		gotoBottom();
	}

	/**
	 * 显示发送消息到页面中
	 * 
	 * @param id
	 *            消息id
	 * @param toUser
	 *            发送到哪个用户
	 * @param msg
	 *            消息内容
	 * @param sendOK
	 *            发送成功与否
	 * @param imgSoundType
	 *            消息的媒体类型
	 * @param soundTime
	 *            语音长度
	 * @param isUploading
	 *            是否正在处理
	 */
	protected void addSendMsg(String id, String toUser, String msg,
			int sendOK, int imgSoundType, int soundTime, int isUploading) {
		// Send flag 1 marks an outgoing row; the gap and total rules are the same as in addRecMsg
		// with sender and receiver swapped, and each row gets the next mNewRec id.
		String msgDate = DateUtils.formatDateTime(new Date());
		// 计算时间间隔
		int diffTime = dao_chat.getDiffTime(Const.sta_userNo, toUser);
		int last_sumTime = dao_chat.getLastSumTime(Const.sta_userNo, toUser);
		int sumTime = last_sumTime + diffTime;
		if (diffTime > 60) {
			sumTime = 0;
		}
		if (sumTime > 300) {
			sumTime = 0;
		}
		debug("  add new id:" + mNewRec);
		ChatMsgBean chatMsgBean = new ChatMsgBean(mNewRec++, id, Const.sta_userNo, toUser, msg, 1, sendOK, diffTime, imgSoundType, soundTime, msgDate, isUploading, sumTime, 0, this.getFromUID(mSubject), this.getToUID(mSubject));
		mList.add(chatMsgBean);
		mChatAdapter.notifyDataSetChanged();
		gotoBottom();
	}
	
	/**
	 * 显示一条商品消息到页面中
	 * 
	 * @param specType
	 *            商品消息类型
	 */
	protected void addSendMsg_Goods(int specType) {
		// Adds a local goods row only while logged in; nothing is sent, and the isGoods field of
		// the row holds specType.
		if (XmppLogin.getInstance(this).hasLogin()) {
			String goodsInfo = "xxxxxxxxxxx";
			int isGoods = specType;
			String toUser = mToChatUserNo;
			String id = System.currentTimeMillis() + "";
			int sendOK = 1;
			int imgSoundType = 0;
			int soundTime = 0;
			int isUploading = 0;
			String msgDate = DateUtils.formatDateTime(new Date());
			// 计算时间间隔
			int diffTime = dao_chat.getDiffTime(Const.sta_userNo, toUser);
			int last_sumTime = dao_chat.getLastSumTime(Const.sta_userNo, toUser);
			int sumTime = last_sumTime + diffTime;
			if (diffTime > 60) {
				sumTime = 0;
			}
			if (sumTime > 300) {
				sumTime = 0;
			}
			debug("  add new id:" + mNewRec);
			ChatMsgBean chatMsgBean = new ChatMsgBean(mNewRec++, id, Const.sta_userNo, toUser, goodsInfo, 1, sendOK, diffTime, imgSoundType, soundTime, msgDate, isUploading, sumTime, isGoods, this.getFromUID(mSubject), this.getToUID(mSubject));
			
			mList.add(chatMsgBean);
			mChatAdapter.notifyDataSetChanged();
			gotoBottom();
			
		}
	}

	/**
	 * Examples: "H_42" gives "H"; "" and "_42" give "", because an underscore at position 0 does
	 * not count.
	 */
	private String getFromUID(String subject) {
		return subject.indexOf("_") > 0 ? subject.substring(0, subject
				.indexOf("_")) : "";
	}

	/**
	 * Examples: "H_42" gives "42" and "a_b_c" gives "b_c"; with no underscore past position 0 the
	 * result is "".
	 */
	private String getToUID(String subject) {
		return subject.indexOf("_") > 0 ? subject.substring(subject
				.indexOf("_") + 1) : "";
	}

	/**
	 * Turns on always-scroll, selects the last row, and turns it off again after 100 ms so that
	 * later prepends in addNewData do not pull the list to the bottom; an empty adapter selects
	 * position -1.
	 */
	public void gotoBottom() {
		if (mListView != null) {
			mListView.getRefreshableView().setTranscriptMode(
					android.widget.ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			int pos = mChatAdapter.getCount() - 1;
			mListView.getRefreshableView().setSelection(pos);
			mChatAdapter.notifyDataSetChanged();
			new Handler().postDelayed(new Runnable() {
				public void run() {
					mListView.getRefreshableView()
							.setTranscriptMode(
									android.widget.ListView.TRANSCRIPT_MODE_DISABLED);
				}
			}, 100);
		}
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		mListView.getRefreshableView().getItemAtPosition(info.position);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * Reports every context item as handled.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		mListView.getRefreshableView().getItemAtPosition(menuInfo.position);
		return true;
	}

	/**
	 * 各种style滑动视图：emoj、常用语、faq
	 */
	private void initViewPager() {
		// If either the emoji dots or the FAQ pager is missing, setup stops early and leaves the
		// later listeners and adapters unset.
		radiogroup_faq_circle = (RadioGroup) findViewById(getId("radiogroup_faq_circle"));
		 radioGroup = (RadioGroup)
		 findViewById(getId("radiogroup_emoji_circle"));
		if (radioGroup == null) {
			error("radioGroup is not design!");
			return;
		}

		faq_viewPager = (ViewPager) findViewById(R.id.faq_viewpager);
		if (faq_viewPager == null) {
			error("faq_viewPager is not design!");
			return;
		}

		radiogroup_faq_circle
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Checking a FAQ dot moves the FAQ pager to that page and repaints the
						// dots.
						int index = 1;
						if (checkedId == getId("faq_tab_bar_lab1")) {
							index = 1;
							faq_viewPager.setCurrentItem(0);
						} else if (checkedId == getId("faq_tab_bar_lab2")) {
							index = 2;
							faq_viewPager.setCurrentItem(1);
						}

						if (index != mFaqIndex) {
							setStatus(index);
							mLastIndex = index;
						}
					}

				});

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int index = 1;
						if (checkedId == getId("tab_bar_lab1")) {
							index = 1;
							viewPager.setCurrentItem(0);
						} else if (checkedId == getId("tab_bar_lab2")) {
							index = 2;
							viewPager.setCurrentItem(1);
						} else if (checkedId == getId("tab_bar_lab3")) {
							index = 3;
							viewPager.setCurrentItem(2);
						} else if (checkedId == getId("tab_bar_lab4")) {
							index = 4;
							viewPager.setCurrentItem(3);
						}
						if (index != mLastIndex) {
							setStatus(index);
							mLastIndex = index;
						}
					}

				});

		// Swiping the FAQ pager checks the matching dot, which sends control back through the dot
		// listener above.
		faq_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				if (arg0 == 0)
					radiogroup_faq_circle.check(getId("faq_tab_bar_lab1"));
				else if (arg0 == 1)
					radiogroup_faq_circle.check(getId("faq_tab_bar_lab2"));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

		viewPager = (ViewPager) findViewById(ResUtils.getId(this,
				"yst_viewpager"));
		if (viewPager == null) {
			error("viewPager is not design!");
			return;
		}

		// Four emoji pages, each inflated with its cells already wired to onClick.
		viewPager.setAdapter(new ActPagerAdapter(this.getActCls()));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				boolean en = (arg0 != 2);
				if (!en) {
					System.out.println("user control it cannot moving!");
				}
				if (arg0 == 0)
					radioGroup.check(getId("tab_bar_lab1"));
				else if (arg0 == 1)
					radioGroup.check(getId("tab_bar_lab2"));
				else if (arg0 == 2)
					radioGroup.check(getId("tab_bar_lab3"));
				else if (arg0 == 3)
					radioGroup.check(getId("tab_bar_lab4"));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

		// Checking the first dots at the end runs the dot listeners once, so the pagers and dots
		// start in step.
		radioGroup.check(ResUtils.getId(this, "tab_bar_lab1"));
		radiogroup_faq_circle.check(ResUtils.getId(this, "faq_tab_bar_lab1"));

	}

	/**
	 * Every dot is reset to the inactive drawable first; indexes 1 and 2 light both dot groups,
	 * while 3 and 4 light only the emoji dots. A missing radio button throws a
	 * NullPointerException.
	 */
	protected void setStatus(int index) {
		debug("index=" + index);
		RadioButton radioFaq1, radioFaq2, radio1, radio2, radio3, radio4;
		radioFaq1 = (RadioButton) findViewById(getId("faq_tab_bar_lab1"));
		radioFaq2 = (RadioButton) findViewById(getId("faq_tab_bar_lab2"));
		radio1 = (RadioButton) findViewById(getId("tab_bar_lab1"));
		radio2 = (RadioButton) findViewById(getId("tab_bar_lab2"));
		radio3 = (RadioButton) findViewById(getId("tab_bar_lab3"));
		radio4 = (RadioButton) findViewById(getId("tab_bar_lab4"));
		radioFaq1.setBackgroundResource(ResUtils.getDrawableId(this,
				"yst_dot_gray2"));
		radioFaq2.setBackgroundResource(ResUtils.getDrawableId(this,
				"yst_dot_gray2"));
		radio1.setBackgroundResource(ResUtils.getDrawableId(this,
				"yst_dot_gray2"));
		radio2.setBackgroundResource(ResUtils.getDrawableId(this,
				"yst_dot_gray2"));
		radio3.setBackgroundResource(ResUtils.getDrawableId(this,
				"yst_dot_gray2"));
		radio4.setBackgroundResource(ResUtils.getDrawableId(this,
				"yst_dot_gray2"));
		if (index == 1) {
			radio1.setBackgroundResource(ResUtils.getDrawableId(this,
					"yst_dot_gray1"));
			radioFaq1.setBackgroundResource(ResUtils.getDrawableId(this,
					"yst_dot_gray1"));
		} else if (index == 2) {
			radio2.setBackgroundResource(ResUtils.getDrawableId(this,
					"yst_dot_gray1"));
			radioFaq2.setBackgroundResource(ResUtils.getDrawableId(this,
					"yst_dot_gray1"));
		} else if (index == 3) {
			radio3.setBackgroundResource(ResUtils.getDrawableId(this,
					"yst_dot_gray1"));
		} else if (index == 4) {
			radio4.setBackgroundResource(ResUtils.getDrawableId(this,
					"yst_dot_gray1"));
		}
	}

	private ArrayList<View> getActCls() {
		ArrayList<View> list = new ArrayList<View>();
		list.add(getView("yst_include_chat_foot_emoimgs_viewpager_item1"));
		list.add(getView("yst_include_chat_foot_emoimgs_viewpager_item2"));
		list.add(getView("yst_include_chat_foot_emoimgs_viewpager_item3"));
		list.add(getView("yst_include_chat_foot_emoimgs_viewpager_item4"));
		return list;
	}

	/**
	 * faq和常用语
	 */
	private ArrayList<View> getCommonCls() {
		// Page one lists the FAQ items and page two the common phrases; an empty list shows a
		// notice page instead. Both pages are appended to the views field, so each call adds two
		// more pages to that list.
		View view = getView("layout_include_chat_foot_common");
		if (faqList.size() == 0 || faqList == null) {
			view = this.getView("layout_faq_null");
			TextView textView = (TextView) view.findViewById(com.torvero.youke_android_client.R.id.tv_content);
			textView.setText("请通过有客云Web端后台添加知识库");
		} else {
			LinearLayout layout = (LinearLayout) view
					.findViewById(R.id.layout_common);
			addFaqItem(layout, faqList);
		}
		views.add(view);
		View view1 = getView("layout_include_chat_foot_common");
		if (commonList.size() == 0 || commonList == null) {
			view1 = this.getView("layout_faq_null");
			TextView textView = (TextView) view1.findViewById(com.torvero.youke_android_client.R.id.tv_content);
			textView.setText("请添加客服常用语");
		} else {
			LinearLayout layout = (LinearLayout) view1
					.findViewById(R.id.layout_common);
			addCommonItem(layout, commonList);
		}
		views.add(view1);
		return views;
	}

	private void getFaqList() {
		// Asynchronous request; a failed result uses an empty list, and the FAQ pager gets its
		// adapter only when this callback runs.
		serverDao.getFaqList(Const.comId, new RequestCallBack<List<Faq>>() {

			@Override
			public void finish(NetResponse<List<Faq>> result) {
				if (result.netMsg.success) {
					faqList = result.content;
				} else {
					faqList = new ArrayList<Faq>();
				}
				faq_viewPager.setAdapter(new FaqPagerAdapter(
						ActivityChat.this.getCommonCls()));
			}

			@Override
			public void start() {
			}
		});

	}

	private void getCommonList() {
		// Expects JSON in the form {"commonlangs":[...]}; an empty or invalid value, or a missing
		// array, throws inside the try block and leaves commonList empty without any message.
		String commString = MainApp.getPref("common", "");

		try {
			MainApp.savePref("common", commString);
			JSONObject json = new JSONObject(commString);
			JSONArray jsonArray = json.optJSONArray("commonlangs");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonob = jsonArray.optJSONObject(i);
				CommonLang commonLang = new CommonLang();
				commonLang.setComID(jsonob.optString("comID"));
				commonLang.setContent(jsonob.optString("content"));
				commonLang.setId(jsonob.optString("id"));
				commonLang.setSort_no(jsonob.optString("sort_no"));
				commonList.add(commonLang);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * 向faq里面添加item
	 */
	private void addFaqItem(LinearLayout layout, final List<Faq> items) {

		LayoutInflater inflater = getLayoutInflater();

		// Tapping an item only copies its text into the input field; the user still has to press
		// send.
		for (final Faq item : items) {
			LinearLayout layoutItem = (LinearLayout) inflater.inflate(
					R.layout.layout_include_chat_foot_common_item, null);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			TextView tv_text = (TextView) layoutItem.findViewById(R.id.tv_text);
			tv_text.setText(item.getContent());
			tv_text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					yst_ed_msg.setText("");
					yst_ed_msg.setText(item.getContent());
				}
			});
			layout.addView(layoutItem, lp);
		}

	}

	/**
	 * 向常用语里添加item
	 */
	private void addCommonItem(LinearLayout layout,
			final List<CommonLang> items) {

		LayoutInflater inflater = getLayoutInflater();

		// Builds common-phrase rows the same way as addFaqItem; tapping one fills the input with
		// its text.
		for (final CommonLang item : items) {
			LinearLayout layoutItem = (LinearLayout) inflater.inflate(
					R.layout.layout_include_chat_foot_common_item, null);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			TextView tv_text = (TextView) layoutItem.findViewById(R.id.tv_text);
			tv_text.setText(item.getContent());
			tv_text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					yst_ed_msg.setText("");
					yst_ed_msg.setText(item.getContent());
				}
			});
			layout.addView(layoutItem, lp);
		}

	}

	/**
	 * Inflates a layout by name and wires the emoji cells and delete keys inside its
	 * include_chat_event1 container.
	 */
	private View getView(String layoutID) {
		View view = getLayoutInflater().inflate(
				ResUtils.getLayoutId(this, layoutID), null);
		if (view != null)
			initImageClick(view.findViewById(getId("include_chat_event1")));
		return view;
	}

	/**
	 * FAQ
	 */
	private void initFaqData() {
		if (dao_title == null) {
			dao_title = new Faq_TitleDao(this);
		}
		if (mFaq_DtlDao == null) {
			mFaq_DtlDao = new Faq_DtlDao(this);
		}
		// In service mode, FAQ data is loaded into the local tables only when no titles are stored
		// yet.
		if (this.mIsServiceUsers && dao_title.findList().size() == 0) {
			FaqListDao dao = new FaqListDao(this);
			dao.loadData(null);
		}
	}

	/**
	 * 按输入内容搜索FAQ标题,最多显示三条
	 */
	private void loadFaqList(String searchTxt) {
		if (yst_page_faq == null) {

		} else {
			txt_faq_content_1.setVisibility(View.GONE);
			line_faq_content_1.setVisibility(View.GONE);
			txt_faq_content_2.setVisibility(View.GONE);
			line_faq_content_2.setVisibility(View.GONE);
			txt_faq_content_3.setVisibility(View.GONE);
			line_faq_content_3.setVisibility(View.GONE);

			if (mFaq_DtlDao == null) {
				mFaq_DtlDao = new Faq_DtlDao(this);
			}
			// Up to three matching titles fill the three suggestion slots; the title is also
			// stored as the tag that showFaqDtl searches for when a slot is tapped.
			List<FaqDtlBean> list = mFaq_DtlDao.searchTitle(searchTxt);
			hideFaq();

			int cnt = 1;
			for (FaqDtlBean info : list) {
				if (cnt == 1) {
					txt_faq_content_1.setText(info.title);
					txt_faq_content_1.setTag(info.title);
					txt_faq_content_1.getBackground().setAlpha(180);
					txt_faq_content_1.setVisibility(View.VISIBLE);
					line_faq_content_1.setVisibility(View.VISIBLE);
				} else if (cnt == 2) {
					txt_faq_content_2.setText(info.title);
					txt_faq_content_2.setTag(info.title);
					txt_faq_content_2.getBackground().setAlpha(180);
					txt_faq_content_2.setVisibility(View.VISIBLE);
					line_faq_content_2.setVisibility(View.VISIBLE);
				} else if (cnt == 3) {
					txt_faq_content_3.setText(info.title);
					txt_faq_content_3.setTag(info.title);
					txt_faq_content_3.getBackground().setAlpha(180);
					txt_faq_content_3.setVisibility(View.VISIBLE);
					line_faq_content_3.setVisibility(View.VISIBLE);
				}
				// The count stops at 3, so the loop ends after filling the third slot.
				if (cnt < 3)
					cnt++;
				else
					break;
			}
		}
	}

	private void hideFaq() {
		if (yst_page_faq != null) {
			yst_page_faq.setVisibility(View.GONE);
		}
	}

	private void showFaq() {
		if (yst_page_faq != null) {
			yst_page_faq.setVisibility(View.VISIBLE);
		}

	}

	private void showFaqDtl(String txt) {
		// Opens the detail screen for the first title match; nothing happens when no title
		// matches.
		List<FaqDtlBean> list = mFaq_DtlDao.searchTitle(txt);
		if (list.size() > 0) {
			FaqDtlBean info = list.get(0);
			Intent i = new Intent(this, ActivityFaqDtlChild.class);
			i.putExtra("id", info.id);
			i.putExtra("title", info.title);
			i.putExtra("content", info.content);
			this.startActivity(i);
		}
	}

	protected boolean isShowKeyBoard() {
		return KeyBoaardUtils.isShowKeyBoard(this);
	}

	protected void hideKeyBoard() {
		KeyBoaardUtils.hideKeyBoard(this);
	}

	protected void showKeyBoard() {
		KeyBoaardUtils.showKeyBoard(this);
	}

	protected boolean isEmpty(String msg) {
		return StringUtils.isEmpty(msg);
	}

	protected boolean isNotEmpty(String msg) {
		return !isEmpty(msg);
	}

	protected void showDailog(String msg) {
		dailog.showDailogLoading(msg);
	}

	protected void hideDailog() {
		dailog.hideDailogLoading();
	}

	public void showMsg(String string) {
		Toast.makeText(this, string, Toast.LENGTH_LONG).show();
	}

	protected void debug(String msg) {
		Lg.debug(msg);
	}

	protected void error(String msg) {
		Lg.error(msg);
	}

	protected void error(Exception e) {
		Lg.error(e);
	}

	/**
	 * Swaps the send and more buttons as the input changes, and hides the FAQ strip when the input
	 * is emptied.
	 */
	class TextWatcher_Enum implements TextWatcher {
		boolean isInputBusing = false;

		public TextWatcher_Enum() {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// setText("") fires this watcher again; isInputBusing makes that nested call return at
			// once.
			if (s == null || s.length() == 0) {
				if (isInputBusing)
					return;
				isInputBusing = true;
				ActivityChat.this.yst_ed_msg.setText("");
				isInputBusing = false;
				yst_btn_send.setVisibility(View.GONE);
				yst_chatnew_btn_more.setVisibility(View.VISIBLE);
				if (mIsServiceUsers)
					hideFaq();
			} else {
				if (yst_ed_msg.getText() != null) {
					String txt = ActivityChat.this.yst_ed_msg.getText()
							.toString();
					if (ActivityChat.this.isEmpty(txt)) {
						yst_btn_send.setVisibility(View.GONE);
						yst_chatnew_btn_more.setVisibility(View.VISIBLE);
						hideFaq();
					} else {
						yst_btn_send.setVisibility(View.VISIBLE);
						yst_chatnew_btn_more.setVisibility(View.GONE);
					}
				}
			}
		}
	};

	/**
	 * Serves a fixed list of views by position, adding each to the pager when it is needed and
	 * removing it when it is destroyed; identity comparison ties each page to its view.
	 */
	class ActPagerAdapter extends PagerAdapter {
		List<View> list = new ArrayList<View>();

		public ActPagerAdapter(ArrayList<View> list) {
			this.list = list;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.removeView(list.get(position));
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public int getCount() {
			return list.size();
		}

		public Object instantiateItem(View arg0, int arg1) {
			ViewPager pViewPager = ((ViewPager) arg0);
			pViewPager.addView(list.get(arg1));
			return list.get(arg1);
		}
	}

	/**
	 * Same fixed-list adapter as ActPagerAdapter, used for the FAQ and common-phrase pages.
	 */
	class FaqPagerAdapter extends PagerAdapter {
		List<View> list = new ArrayList<View>();

		public FaqPagerAdapter(ArrayList<View> list) {
			this.list = list;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.removeView(list.get(position));
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public int getCount() {
			return list.size();
		}

		public Object instantiateItem(View arg0, int arg1) {
			ViewPager pViewPager = ((ViewPager) arg0);
			pViewPager.addView(list.get(arg1));
			return list.get(arg1);
		}
	}
}
