/*
 * Plain holder with public fields for a chat contact, its last message and unread count.
 */
package com.torvero.yst.dao.beans;

/**
 * 点对点聊天列表的一行
 */
public class ChatUserListBean {
	public String opId;
	public String openfireId;
	public String name;
	public String userPhoto;
	public String tell;
	public String lastMsg;
	public String lastDate;
	public int msgCnt;
}
