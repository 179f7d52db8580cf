package com.torvero.yst.xmpp;

import android.content.Context;
import android.util.Log;

import com.torvero.yst.api.Const;
import com.torvero.yst.utils.Lg;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Opens one chat with a fixed peer, and passes every incoming message on any chat to the callback.
 */
public class XmppChatListener implements ChatManagerListener {
	Context context;
	private XMPPConnection mConnection;
	private ChatManager chatmanager;
	Chat newChat;
	private MessageListenerEx msgListener = new MessageListenerEx();
	// chatCreated 加上监听的会话,反注册时移除
	private List<Chat> chats = new CopyOnWriteArrayList<Chat>();
	IChatIntf callback;

	public interface IChatIntf {
		void exec(String from, String message);
	}

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param chatUser
	 *            用户名,不含@时自动加上服务名
	 * @param callback
	 * @throws XMPPException
	 */
	public XmppChatListener(Context context, String chatUser,
			IChatIntf callback) throws XMPPException {
		this.context = context;
		this.callback = callback;
		try {
			mConnection = XmppConnUtils.getInstance(context).getConnectObj();
			chatmanager = mConnection.getChatManager();

			// A bare name gets the connection's service name. Example: "user1" becomes "user1@"
			// plus the service name.
			if (chatUser.indexOf("@") == -1) {
				chatUser = chatUser + "@" + mConnection.getServiceName();
				debug(chatUser);
			}
			newChat = chatmanager.createChat(chatUser, null);
		} catch (Exception e) {
			error(e);
			throw new XMPPException(e);
		}
	}

	/**
	 * 反注册
	 */
	public void UnRegListener() {
		if (newChat != null) {
			// Detaches from the manager, from newChat and from the chats that chatCreated joined.
			chatmanager.removeChatListener(this);
			newChat.removeMessageListener(msgListener);
			for (Chat chat : chats)
				chat.removeMessageListener(msgListener);
			chats.clear();
		} else {
			error("newChat is null!");
		}
	}

	/**
	 * 注册
	 */
	public void RegListener() {
		if (chatmanager != null) {
			chatmanager.addChatListener(this);
			// newChat 在注册前已建好, chatCreated 不会收到它
			newChat.addMessageListener(msgListener);
			debug("__is listener chat........");
		} else {
			error("chatmanager is null!");
		}
	}

	/**
	 * 发送信息
	 * 
	 * @param chatWithMsg
	 * @throws XMPPException
	 */
	public void sendMsg(String chatWithMsg) throws XMPPException {
		if (newChat != null) {
			newChat.sendMessage(chatWithMsg);
			debug("  say:" + chatWithMsg);
		} else {
			error("newChat is null!");
		}

	}

	/**
	 * 消息回执 Message
	 * 
	 * @param chatWithMsg
	 * @param subject
	 *            标题
	 * @throws Exception
	 */
	public void sendCallbackMsg(String chatWithMsg, String id, String subject)
			throws Exception {
		if (newChat != null) {
			Message ms = new Message();
			// A receipt is sent as a headline to a fixed address, marked by the "callbackmsg"
			// property.
			ms.setType(Message.Type.headline);
			ms.setPacketID(id);
			ms.setTo("server@xmpp.example");
			ms.setProperty("callbackmsg", "callbackmsg");
			ms.setBody(chatWithMsg);
			newChat.sendMessage(ms);
			android.util.Log.e("callback", ms.toXML());
		} else {
			error("newChat is null!");
		}
	}

	/**
	 * 发送信息
	 * 
	 * @param chatWithMsg
	 * @param subject
	 *            标题
	 * @throws Exception
	 */
	public void sendMsg(String chatWithMsg, String id, String subject)
			throws Exception {
		if (newChat != null) {
			Message ms = new Message();
			ms.setPacketID(id);
			// An empty subject is left off the message.
			if (subject != null && subject.length() > 0) {
				ms.setSubject(subject);
				debug("  subject:" + subject);
			}
			ms.setProperty("callbackmsg", "callbackmsg");
			// type="chat"
			ms.setType(Message.Type.chat);
			ms.setBody(chatWithMsg);
			newChat.sendMessage(ms);
			android.util.Log.e("chatlog", "  say:" + chatWithMsg + ","
					+ ms.toXML());
		} else {
			error("newChat is null!");
		}

	}

	// 聊天监听
	@Override
	public void chatCreated(Chat chat, boolean createdLocally) {
		// Every chat the manager creates after RegListener shares the same message listener.
		chat.addMessageListener(msgListener);
		chats.add(chat);
	}

	private class MessageListenerEx implements MessageListener {
		@Override
		public void processMessage(Chat chat, Message message) {
			String fromName = message.getFrom();
			String body = message.getBody();
			String result = fromName + ":" + body;
			debug("  rec data:" + result);
			if (callback != null) {
				callback.exec(message.getFrom(), message.getBody());
			} else {
				error("forget set callback");
			}
		}
	}

	protected void debug(String string) {
		// Logging is controlled by Const.getDebugXmpp(), independently of Const.debug.
		if (Const.getDebugXmpp()) {
			Lg.debug(getClass().getSimpleName() + ">>    " + string);
		}
	}

	protected void info(String string) {
		if (Const.getDebugXmpp()) {
			Lg.info(getClass().getSimpleName() + ">>    " + string);
		}
	}

	protected void error(String string) {
		if (Const.getDebugXmpp()) {
			Lg.error(getClass().getSimpleName() + ">>    " + string);
		}
	}

	protected void error(Exception e) {
		if (Const.getDebugXmpp()) {
			Lg.error(e);
		}
	}

}
