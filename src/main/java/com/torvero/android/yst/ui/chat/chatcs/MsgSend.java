/*
 * Thin wrapper that passes a chat message to YoukeApi.sendMsg for the held Activity.
 */
package com.torvero.android.yst.ui.chat.chatcs;

import android.app.Activity;

import com.torvero.android.yst.YoukeApi;
import com.torvero.yst.api.BaseApi;

/**
 * 聊天页面发送消息
 */
public class MsgSend {
	Activity context;

	/**
	 * 只保存 Activity：它在 Activity 的字段初始化时就被创建
	 */
	public MsgSend(Activity c) {
		this.context = c;
	}

	public void sendMsg(String msgId, String msgBody, String toUser, String subject, BaseApi.SendMessageListener listener) {
		// YoukeApi takes toUser before msgBody, the reverse of this method's parameter order.
		YoukeApi.getInstance(context).sendMsg(msgId, toUser, msgBody, subject, listener);
	}
}
