package com.torvero.yst.dao.beans;

/**
 * Holds one chat message row. All fields are public and set directly by the DAO.
 */
public class ChatMsgBean {
	public int _id;
	public String msgId;
	public String sendUser;
	public String recUser;
	public String sendUserName;
	public String sendUserImg;
	public String message;
	public int type;
	public String modifyDate;
	public int hasRead;
	public int sendOK;
	public String s1;
	public String s2;
	public String s3;
	public String i1;
	public String i2;
	public String i3;

	// 发送下载消息
	public int doPercent;
	public int isDoing;
	// 时间间隔
	public int diffTime;
	// 1:图片 2:语音
	public int imgSoundType;
	// 语音播放的时长
	public int soundTime;
	// 多个信息间的累计时长
	public int sumTime;
	// 是否商品信息
	public int isGoods;
	// 点对点聊天的双方 md5 id
	public String fromMD5User;
	public String toMD5User;

	public ChatMsgBean() {

	}

	/**
	 * Sets only the columns that the message table reads back. sendUserName, sendUserImg and
	 * hasRead keep their defaults until the caller sets them.
	 */
	public ChatMsgBean(int _id, String msgId, String sendUser, String recUser, String message, int type, int sendOK, int diffTime, int imgSoundType, int soundTime,
		String modifyDate, int isDoing, int sumTime, int isGoods, String fromMD5User, String toMD5User) {
		super();
		this._id = _id;
		this.msgId = msgId;
		this.sendUser = sendUser;
		this.recUser = recUser;
		this.message = message;
		this.type = type;
		this.sendOK = sendOK;
		this.diffTime = diffTime;
		this.imgSoundType = imgSoundType;
		this.soundTime = soundTime;
		this.modifyDate = modifyDate;
		this.isDoing = isDoing;
		this.sumTime = sumTime;
		this.isGoods = isGoods;
		this.fromMD5User = fromMD5User;
		this.toMD5User = toMD5User;
	}

}
