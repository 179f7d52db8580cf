/*
 * Manages one XMPP session. login runs connect and authentication on a background thread, and
 * reports each stage to ListenerManager and to the collected login listeners on the main thread.
 * It saves the account for autoLoginServer. Before authenticating, it attaches listeners that send
 * incoming messages and presence to the main thread, where new chat messages are stored, notified
 * and acknowledged. A stream conflict marks the session as kicked, blocking automatic login until
 * login is called again. isLogining and loginListeners are guarded by this object's monitor, and
 * kicked is volatile.
 */
package com.torvero.yst.xmpp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torvero.yst.api.BaseApi;
import com.torvero.yst.api.Const;
import com.torvero.yst.dao.ChatMsgListDao;
import com.torvero.yst.listener.ListenerManager;
import com.torvero.yst.listener.NotiListener;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.XmlUtils;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Xmpp登录、断开，以及收消息(保存、通知、回调、回执)。
 * 所有事件和回调都在主线程执行
 */
public class XmppLogin {
	/**
	 * Preference key for the saved account; an empty value means no saved account.
	 */
	public static final String XMPP_LOGIN_USER = "xmpp_loginUser";
	public static final String XMPP_LOGIN_PWD = "xmpp_loginPwd";
	/**
	 * Resource part of the full JID used at login.
	 */
	private static final String RESOURCE = "android";

	private static XmppLogin instance;
	private Context context;
	/**
	 * Connection of the latest login attempt, read without locking by disconnect and hasLogin.
	 */
	private XMPPConnection conn;
	/**
	 * True from the start of a login until finishLogin; guarded by this.
	 */
	private boolean isLogining = false;
	// 被其他设备挤下线后不再自动登录，直到下次手动登录
	private volatile boolean kicked = false;
	// 正在进行的登录的回调
	private List<BaseApi.LoginListener> loginListeners = new ArrayList<BaseApi.LoginListener>();

	private XmppLogin(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized XmppLogin getInstance(Context context) {
		if (instance == null) {
			instance = new XmppLogin(context);
		} else {
			// Each call refreshes the stored application context.
			instance.context = context.getApplicationContext();
		}
		return instance;
	}

	/**
	 * 登录，listener可以为null；正在登录时只等待这次登录的结果
	 */
	public void login(final String userNo, final String pwd, BaseApi.LoginListener listener) {
		// Adding the listener and checking isLogining under one lock puts a listener that arrives
		// during a running login into the list finishLogin copies. For example, two quick calls
		// start one thread, and both listeners get its result.
		synchronized (this) {
			if (listener != null) {
				loginListeners.add(listener);
			}
			if (isLogining) {
				return;
			}
			isLogining = true;
			// A manual login clears kicked, so autoLoginServer works again.
			kicked = false;
		}
		// Set before the thread starts so data access classes see the new user at once, even if
		// the login later fails.
		Const.sta_userNo = userNo;
		new Thread("xmpp-login") {
			public void run() {
				doLogin(userNo, pwd);
			}
		}.start();
	}

	private void doLogin(String userNo, String pwd) {
		// Drops any previous connection before a new object is created.
		disconnect();
		XMPPConnection c = XmppConnUtils.getInstance(context).newConnection();
		// Stored before connect so disconnect from another thread reaches this attempt.
		conn = c;
		post(new Runnable() {
			public void run() {
				ListenerManager.getInstance().notiConnecting();
			}
		});
		try {
			c.connect();
		} catch (Exception e) {
			Lg.error(e);
			post(new Runnable() {
				public void run() {
					ListenerManager.getInstance().notiConnectFailed();
				}
			});
			// Failure codes passed to listeners: 1 means connect failed, 2 means authentication
			// failed, and autoLoginServer uses 3 for kicked and 0 for no saved account.
			finishLogin(false, 1, e.toString());
			return;
		}
		post(new Runnable() {
			public void run() {
				ListenerManager.getInstance().notiConnectSucess();
			}
		});
		// 在login之前加监听：login发出的上线状态会让服务器推送离线消息，disconnect会清掉监听
		addListeners(c);
		post(new Runnable() {
			public void run() {
				ListenerManager.getInstance().notiLogining();
			}
		});
		try {
			c.login(userNo, pwd, RESOURCE);
		} catch (Exception e) {
			Lg.error(e);
			// Closes the socket opened by connect, so a failed attempt leaves no open connection.
			c.disconnect();
			post(new Runnable() {
				public void run() {
					ListenerManager.getInstance().notiLoginFailed();
				}
			});
			finishLogin(false, 2, e.toString());
			return;
		}
		// The account is saved only after authentication succeeds, so rejected credentials are not
		// stored.
		XmlUtils.saveToXml(context, XMPP_LOGIN_USER, userNo);
		XmlUtils.saveToXml(context, XMPP_LOGIN_PWD, pwd);
		post(new Runnable() {
			public void run() {
				ListenerManager.getInstance().notiLoginSucess();
			}
		});
		finishLogin(true, 0, null);
	}

	private void finishLogin(final boolean ok, final int what, final String msg) {
		final List<BaseApi.LoginListener> list;
		synchronized (this) {
			// The list is copied and cleared under the lock and then called outside it on the main
			// thread. A listener that calls login again therefore starts a fresh round rather than
			// being cleared.
			list = new ArrayList<BaseApi.LoginListener>(loginListeners);
			loginListeners.clear();
			// Clearing the flag lets the next login start a new thread.
			isLogining = false;
		}
		post(new Runnable() {
			public void run() {
				for (BaseApi.LoginListener l : list) {
					if (ok) {
						l.onSucess();
					} else {
						l.onFailed(what, msg);
					}
				}
			}
		});
	}

	/**
	 * 用保存的帐号自动登录
	 */
	public void autoLoginServer(final BaseApi.LoginListener listener) {
		// After a conflict the saved account is not used, and code 3 tells the caller the session
		// was taken over elsewhere.
		if (kicked) {
			failed(listener, 3, "conflict");
			return;
		}
		synchronized (this) {
			// During a running login the listener joins it, and no second thread starts.
			if (isLogining) {
				if (listener != null) {
					loginListeners.add(listener);
				}
				return;
			}
		}
		String user = XmlUtils.getFromXml(context, XMPP_LOGIN_USER, "");
		String pwd = XmlUtils.getFromXml(context, XMPP_LOGIN_PWD, "");
		// loginOut leaves empty strings, which end here as "no account".
		if (isEmpty(user) || isEmpty(pwd)) {
			failed(listener, 0, "no account");
			return;
		}
		// If another login started since the check above, login only adds this listener.
		login(user, pwd, listener);
	}

	private void failed(final BaseApi.LoginListener listener, final int what, final String msg) {
		// With a null listener nothing is reported.
		if (listener != null) {
			post(new Runnable() {
				public void run() {
					listener.onFailed(what, msg);
				}
			});
		}
	}

	/**
	 * 断开连接，保留帐号
	 */
	public void disconnect() {
		XMPPConnection c = conn;
		// Only a connected object is closed; conn itself stays set, and hasLogin then returns
		// false through isConnected.
		if (c != null && c.isConnected()) {
			c.disconnect();
		}
	}

	/**
	 * 断开连接并清除帐号，之后不再自动登录
	 */
	public void loginOut() {
		disconnect();
		// Clearing the saved values also makes hasReg return false.
		XmlUtils.saveToXml(context, XMPP_LOGIN_USER, "");
		XmlUtils.saveToXml(context, XMPP_LOGIN_PWD, "");
	}

	public boolean hasLogin() {
		XMPPConnection c = conn;
		// Requires both an open connection and completed authentication.
		return c != null && c.isConnected() && c.isAuthenticated();
	}

	public synchronized boolean isLogining() {
		return isLogining;
	}

	public boolean hasReg() {
		// True when a successful login saved an account that loginOut has not cleared.
		return !isEmpty(XmlUtils.getFromXml(context, XMPP_LOGIN_USER, ""));
	}

	// ------------------------------------
	// 收消息

	private void addListeners(final XMPPConnection c) {
		// Listeners run on Smack's threads; the handlers copy what they need and post the rest of
		// the work to the main thread.
		c.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				// The type filter guarantees the cast.
				onMessage((Message) packet);
			}
		}, new PacketTypeFilter(Message.class));
		c.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				onPresence((Presence) packet);
			}
		}, new PacketTypeFilter(Presence.class));
		c.addConnectionListener(new ConnectionListener() {
			@Override
			public void connectionClosed() {
				Lg.info("xmpp connection closed");
			}

			@Override
			public void connectionClosedOnError(final Exception e) {
				Lg.error(e);
				// A conflict stream error means the server closed this stream because the same
				// account logged in elsewhere.
				if (isConflict(e)) {
					// kicked is set before posting, so an autoLoginServer call racing with the
					// callback already fails.
					kicked = true;
					post(new Runnable() {
						public void run() {
							BaseApi api = BaseApi.instance;
							if (api != null && api.getLoginOnOtherDeviceListener() != null) {
								api.getLoginOnOtherDeviceListener().onLoginOnOtherError(e, "conflict");
							}
						}
					});
				}
				// Every error close, conflict or not, is reported as a connect failure.
				post(new Runnable() {
					public void run() {
						ListenerManager.getInstance().notiConnectFailed();
					}
				});
			}

			// Reconnection is turned off in XmppConnUtils, so these callbacks stay empty.
			@Override
			public void reconnectingIn(int seconds) {
			}

			@Override
			public void reconnectionSuccessful() {
			}

			@Override
			public void reconnectionFailed(Exception e) {
			}
		});
	}

	private boolean isConflict(Exception e) {
		// The stream error code is checked first; the message text check covers exceptions without
		// a stream error, for example a message containing "(conflict)".
		if (e instanceof XMPPException && ((XMPPException) e).getStreamError() != null
				&& "conflict".equals(((XMPPException) e).getStreamError().getCode())) {
			return true;
		}
		return e.getMessage() != null && e.getMessage().contains("conflict");
	}

	private void onPresence(Presence p) {
		// parseName keeps the local part of the JID, so "u1@host/android" gives "u1".
		final String from = StringUtils.parseName(p.getFrom());
		// 自己的上线状态不处理
		if (isEmpty(from) || from.equals(Const.sta_userNo)) {
			return;
		}
		final String body;
		// Other presence types, such as subscription requests, are ignored.
		if (p.getType() == Presence.Type.available) {
			body = ChatProtocol.CHAT_PRO_ONLINE;
		} else if (p.getType() == Presence.Type.unavailable) {
			body = ChatProtocol.CHAT_PRO_OFFLINE;
		} else {
			return;
		}
		// The XML is serialized on this thread, before posting.
		final String xml = p.toXML();
		post(new Runnable() {
			public void run() {
				ListenerManager.getInstance().onOtherMsg("presence", from, "", body, "", xml);
			}
		});
	}

	private void onMessage(final Message m) {
		final String from = StringUtils.parseName(m.getFrom());
		// A null packet id becomes "", so the startsWith check in dispatch never sees null.
		final String id = m.getPacketID() == null ? "" : m.getPacketID();
		final String body = m.getBody();
		final String subject = m.getSubject() == null ? "" : m.getSubject();
		// subject = fromMD5_toMD5 (点对点聊天)
		final String fromMD5 = subject.indexOf("_") > 0 ? subject.substring(0, subject.indexOf("_")) : "";
		// Example: subject "abc_def" gives fromMD5 "abc" and toMD5 "def"; with no underscore, or
		// one at index 0, both are "".
		final String toMD5 = subject.indexOf("_") > 0 ? subject.substring(subject.indexOf("_") + 1) : "";
		// The timestamp passed to listeners is always empty here.
		final String stamp = "";
		final String xml = m.toXML();
		final Message.Type type = m.getType();
		// parseResource returns the part after "/", which in group chat is the sender's nickname.
		final String nick = StringUtils.parseResource(m.getFrom());
		post(new Runnable() {
			public void run() {
				dispatch(type, from, nick, id, body, subject, fromMD5, toMD5, stamp, xml);
			}
		});
	}

	private void dispatch(Message.Type type, String from, String nick, String id, String body, String subject,
			String fromMD5, String toMD5, String stamp, String xml) {
		ListenerManager lm = ListenerManager.getInstance();
		// Each message goes to the first matching branch only: error, group chat, headline or
		// normal go by type. Chat messages without a body are dropped. Online or offline texts
		// become presence events. Typing previews (ids starting with "_" or bodies wrapped in
		// angle brackets), ids already sent or stored, and hidden commands are passed to listeners
		// without being stored or acknowledged.
		if (type == Message.Type.error) {
			lm.onFailed(id, xml);
		} else if (type == Message.Type.groupchat) {
			lm.onGroupChatMsg(nick, from, id, body, stamp, xml);
		} else if (type == Message.Type.headline || type == Message.Type.normal) {
			lm.onOtherMsg(type.toString(), from, id, body, stamp, xml);
		} else if (body == null) {
			// 没有内容
		} else if (ChatProtocol.CHAT_PRO_ONLINE.equals(body) || ChatProtocol.CHAT_PRO_OFFLINE.equals(body)) {
			// A chat body carrying the online or offline text is reported as presence, like a real
			// presence packet.
			lm.onOtherMsg("presence", from, id, body, stamp, xml);
		} else if (id.startsWith("_") || (body.startsWith("<") && body.endsWith(">"))) {
			// 正在输入的预览
			lm.onSingleChatMsg(from, fromMD5, id, body, stamp, xml);
		} else if (XmppSendMsg.getInstance(context).wasSent(id) || new ChatMsgListDao(context).existsMsgId(id)) {
			// 已知的id：回执(或重复的消息)，不保存也不再回执
			lm.onOtherMsg("chat", from, id, body, stamp, xml);
		} else if (ChatProtocol.isHideProtocol(body)) {
			// 命令
			lm.onSingleChatMsg(from, fromMD5, id, body, stamp, xml);
		} else {
			// Only messages that pass every check above are stored and acknowledged, which stops
			// receipt loops and duplicate rows.
			receiveNewMsg(from, id, body, subject, fromMD5, toMD5, stamp, xml);
		}
	}

	private void receiveNewMsg(String from, String id, String body, String subject, String fromMD5, String toMD5,
			String stamp, String xml) {
		// The message is stored first, then notified and delivered, then acknowledged; a failed
		// acknowledgement is only logged and does not undo the stored row.
		new ChatMsgListDao(context).insertRecMsg(from, Const.sta_userNo, body, id, fromMD5, toMD5);
		// An empty fromMD5 selects the service chat notification, and any other value selects
		// peer-to-peer.
		NotiListener.showNotification(context, from, fromMD5, body, true,
				fromMD5.length() == 0 ? NotiListener.Noti_type.CHAT_SERVER : NotiListener.Noti_type.CHAT_DOT2DOT);
		ListenerManager.getInstance().onSingleChatMsg(from, fromMD5, id, body, stamp, xml);
		// 回执
		try {
			new XmppChatListener(context, from, null).sendCallbackMsg(body, id, subject);
		} catch (Exception e) {
			Lg.error(e);
		}
	}

	/**
	 * 在主线程执行
	 */
	private void post(Runnable r) {
		// Runnables run on the main thread in the order they are posted.
		new Handler(Looper.getMainLooper()).post(r);
	}

	private boolean isEmpty(String s) {
		// Unlike StringUtils.isEmpty, whitespace is not treated as empty here.
		return s == null || s.length() == 0;
	}
}
