package com.torvero.yst.dao.beans;

/**
 * One chat message row of the SDK: the norvotor row plus the goods flag and the two md5 ids of a
 * peer-to-peer chat.
 */
public class ChatMsgBean extends com.norvotor.xmpp.dao.ChatMsgBean {
	// 是否商品信息
	public int isGoods;
	// 点对点聊天的双方 md5 id
	public String fromMD5User;
	public String toMD5User;

	public ChatMsgBean() {

	}

	public ChatMsgBean(int _id, String msgId, String sendUser, String recUser, String message, int type, int sendOK, int diffTime, int imgSoundType, int soundTime,
		String modifyDate, int isDoing, int sumTime, int isGoods, String fromMD5User, String toMD5User) {
		super(_id, msgId, sendUser, recUser, message, type, sendOK, diffTime, imgSoundType, soundTime, modifyDate, isDoing, sumTime);
		this.isGoods = isGoods;
		this.fromMD5User = fromMD5User;
		this.toMD5User = toMD5User;
	}

}
