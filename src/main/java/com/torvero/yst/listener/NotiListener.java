/*
 * Decides whether an incoming message becomes a notification, builds its title and text, and hands
 * them to the one static callback set by setNotiListener. Nothing is shown when no callback is
 * set, when ChatProtocol marks the body as hidden, or when mChatNotiID equals the sender because
 * that chat is open. Otherwise the display name is looked up in one of two DAOs, and the body is
 * reduced to a short summary. All state is static and shared across callers.
 */
package com.torvero.yst.listener;

import android.content.Context;

import com.torvero.yst.dao.ChatUserListDao;
import com.torvero.yst.dao.ServiceUsersDao;
import com.torvero.yst.dao.beans.ChatUserListBean;
import com.torvero.yst.dao.beans.ServiceUserBean;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.xmpp.ChatProtocol;

/**
 * 消息通知监听器 比如收到消息状态栏如何显示
 */
public class NotiListener {
	/**
	 * Holds the id of the chat currently open; null means none, so every non-hidden message is
	 * shown.
	 */
	public static String mChatNotiID = null;
	
	static INotiCallback mNotiCallback;
	
	private static ServiceUsersDao dao_servers ;
	private static ChatUserListDao dao_chatuserlist;
	
	/**
	 * @param context
	 * @param sendUser 客服|点对点|群组的id
	 * @param fromMD5Uid 点对点 发送者的md5id//注意：点对点和群组的sendUser是一样的，和客服id不同(因为没有md5id这个)
	 * @param msg
	 * @param isViewNoti 通知接受的id是否存在,如果存在，就显示（fromMD5Uid不为空，则可能不存在，反之则存在）
	 * @param type
	 */
	public static void showNotification(Context context, String sendUser, String fromMD5Uid, String msg, boolean isViewNoti, Noti_type type){
		if(mNotiCallback!=null && !ChatProtocol.isHideProtocol(msg)){
			if(mChatNotiID==null || !mChatNotiID.equals(sendUser)){
				String sendUserName = getSendUserName(context, sendUser, fromMD5Uid);
				
				//的确没有打开该人的对话框
				//拦截命令即不显示
				mNotiCallback.noti(sendUser, fromMD5Uid, sendUserName, getFormatMsg(context, sendUser, msg), type);
			}else{
				System.out.println("当前在聊天界面，不做任何事情");
			}
		}
	}

	/**
	 * Without fromMD5Uid the sender is a service account looked up by sendUser, falling back to
	 * "客服" when missing or blank. With one, the chat-user table is searched by that id: a blank
	 * name falls back to sendUser, a missing row to "用户".
	 */
	private static String getSendUserName(Context context, String sendUser, String fromMD5Uid) {
		// The DAOs are built on first use with the first context passed in and reused for every
		// later call.
		if(dao_servers ==null){
			dao_servers = new ServiceUsersDao(context);
		}
		if(dao_chatuserlist==null){
			dao_chatuserlist = new ChatUserListDao(context);
		}
		String name = null;
		if(fromMD5Uid==null || fromMD5Uid.length()==0){
			//非点对点
			ServiceUserBean user = dao_servers.getUserBean(sendUser);
			if(user!=null){
				name = user.name;
				Lg.debug(sendUser+"的通知栏姓名:"+name);
				if(name==null || name.length()==0){
					name = "客服";
				}
			}else{
				name = "客服";
			}
		}else{
			
			//点对点
			ChatUserListBean chatUser = dao_chatuserlist.getUserBeanByOpID(fromMD5Uid);
			if(chatUser!=null){
				name = chatUser.name;
				Lg.debug(sendUser+"的通知栏姓名:"+name);
				if(name==null || name.length()==0){
					name = sendUser;
				}
			}else{
				name = "用户";
			}
		}
		
		return name;
	}
	
	/**
	 * Replaces any earlier callback; passing null turns notifications off.
	 */
	public static void setNotiListener(INotiCallback cb){
		mNotiCallback = cb;
	}
	
	public static void clearNotification(Context context){
		if(mNotiCallback!=null){
			mNotiCallback.clear();
		}
	}
	
	public interface INotiCallback{
		public void noti(String sendUser, String sendMD5uid, String username, String content, Noti_type porp);
		public void clear();
	}
	
	public enum Noti_type{
		CHAT_SERVER,CHAT_DOT2DOT,CHAT_GROUP
	}
	
	
	
	
	/**
	 * The first marker found wins, in the order checked, so a body containing both "image":{ and
	 * "audio":{ is summarised as an image. A body with no marker and no '[' is shown in full; any
	 * '[' turns it into an emoji summary. sendFrom here is the raw sendUser id, not the looked-up
	 * name.
	 */
	private static String getFormatMsg(Context context, String sendFrom, String msgBody){
		String res = null;
		if(msgBody.contains("\"image\":{")){
			res = sendFrom+" 发来图片";
		}else if(msgBody.contains("\"data\":[")){
			res = sendFrom+" 发来轨迹";
		}else if(msgBody.contains("\"lat\":{")){
			res = sendFrom+" 发来位置";
		}else if(msgBody.contains("\"audio\":{")){
			res = sendFrom+" 发来语音";
		}else if(msgBody.contains("\"video\":{")){
			res = sendFrom+" 发来视频";
		}else if(msgBody.contains("\"type\":\"goods\"")){
			res = sendFrom+" 发来商品";
		}else if(msgBody.contains("\"type\":\"order\"")){
			res = sendFrom+" 发来订单";
		} else{
			if(msgBody.indexOf("[")==-1){
				res = sendFrom+" 发来消息:"+msgBody;
			}else{
				res = sendFrom+" 发来表情";
			}
		}
		return res;
	}
	
	
	
	
}
