/*
 * Holds one contact entry of the chat user list as public fields. ChatUserListDao.getData fills it
 * with the contact id, name, image, last message, its date, message count and status values.
 */
package com.norvotor.xmpp.dao;

public class ChatUserBean {
	/** 发送人 */
	public String uid;
	/** 发送人 */
	public String sendUName;
	public String sendUImg;
	public String sendMsg;
	/** 发送时间 */
	public String sendDate;
	/** 消息数量 */
	public int msgCnt;
	/** 1:删除 */
	public int isDel;
	public int comid;
	/** 在线状态 **/
	public String online;

	public ChatUserBean() {

	}

	/**
	 * Arguments follow the field order, except that comid and online come before isDel, which is
	 * the last parameter.
	 */
	public ChatUserBean(String uid, String sendUName, String sendUImg, String sendMsg, String sendDate, int msgCnt, int comid, String online, int isDel) {
		super();
		this.uid = uid;
		this.sendUName = sendUName;
		this.sendUImg = sendUImg;
		this.sendMsg = sendMsg;
		this.sendDate = sendDate;
		this.msgCnt = msgCnt;
		this.comid = comid;
		this.online = online;
		this.isDel = isDel;
	}

	@Override
	public String toString() {
		return "ChatUserBean [uid=" + uid + ", sendUName=" + sendUName + ", sendUImg=" + sendUImg + ", sendMsg=" + sendMsg + ", sendDate=" + sendDate + ", msgCnt=" + msgCnt + ", isDel=" + isDel
			+ ", comid=" + comid + ", online=" + online + "]";
	}

}
