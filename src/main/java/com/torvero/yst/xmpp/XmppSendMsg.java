/*
 * Sends a chat message through a new XmppChatListener for the recipient, and reports the outcome
 * on the calling thread through an optional listener. One shared instance is created lazily by
 * getInstance. It keeps a synchronized set of every id passed to sendMsg in this process, so
 * wasSent can recognise an incoming message that carries one of those ids as a receipt. A send
 * needs XmppLogin to report a login; otherwise it fails at once and nothing is recorded.
 */
package com.torvero.yst.xmpp;

import android.content.Context;

import com.torvero.yst.api.BaseApi;
import com.torvero.yst.utils.Lg;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 发送聊天消息，回调在调用者的线程上执行
 */
public class XmppSendMsg {
	private static XmppSendMsg instance;
	private Context context;
	// 本次运行发出的消息id，收到相同id的消息就是回执
	private Set<String> sentIds = Collections.synchronizedSet(new HashSet<String>());

	private XmppSendMsg(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized XmppSendMsg getInstance(Context context) {
		if (instance == null) {
			instance = new XmppSendMsg(context);
		} else {
			// A later caller's application context replaces the stored one, but the sent-id set is
			// kept across calls.
			instance.context = context.getApplicationContext();
		}
		return instance;
	}

	/**
	 * 发送消息，listener可以为null
	 */
	public void sendMsg(String msgId, String toUser, String msgBody, String subject, BaseApi.SendMessageListener listener) {
		if (!XmppLogin.getInstance(context).hasLogin()) {
			if (listener != null) {
				listener.onFailed(msgId, toUser, msgBody, "未登录");
			}
			return;
		}
		if (listener != null) {
			listener.onBeforeSend(msgId, toUser, msgBody);
		}
		try {
			// 先记下id，回执可能很快就到
			sentIds.add(msgId);
			new XmppChatListener(context, toUser, null).sendMsg(msgBody, msgId, subject);
			if (listener != null) {
				listener.onSucess(msgId, toUser, msgBody);
			}
		} catch (Exception e) {
			Lg.error(e);
			if (listener != null) {
				listener.onFailed(msgId, toUser, msgBody, e.toString());
			}
		}
	}

	/**
	 * 是否本次运行发出过这个id的消息
	 */
	public boolean wasSent(String msgId) {
		return sentIds.contains(msgId);
	}
}
