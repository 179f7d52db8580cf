/*
 * Keeps process-wide lists of callbacks and passes each event on to every callback in a list, in
 * the order they were added. There are four separate lists: message updates, chat messages,
 * general data changes and network or login status. Each has its own add method and a remove
 * method that clears the whole list, and two also have a remove for a single listener. The shared
 * instance comes from getInstance. The lists are plain ArrayLists iterated with for-each, so a
 * callback must not add or remove listeners of the list that is calling it.
 */
package com.torvero.yst.listener;

import com.torvero.yst.api.BaseApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 事件监听管理器，把各类事件分发给已注册的监听器
 */
public class ListenerManager {

	/**
	 * volatile makes sure a thread that sees a non-null instance also sees it fully constructed,
	 * which the double-checked locking below relies on.
	 */
	private static volatile ListenerManager instance;


	List<ListenerMsgUpdate> mList_MsgUpdate = new ArrayList<ListenerMsgUpdate>();
	
	private ListenerManager() {

	}
	public static ListenerManager getInstance() {
		// The outer check skips the lock once the instance exists; the inner check stops two
		// threads that both saw null from each creating one.
		if (null == instance) {
			synchronized (ListenerManager.class) {
				if (null == instance) {
					instance = new ListenerManager();
				}
			}
		}
		return instance;
	}

	
	public void notiChg_MsgUpdate(JSONObject chatMsgStr, int msg_Type){
		for(ListenerMsgUpdate vl : mList_MsgUpdate){
			// Both values become strings by concatenation, so a null JSONObject arrives as "null"
			// and a type of 3 as "3"; listeners get them as a two-element varargs array.
			vl.notiChg(chatMsgStr+"", msg_Type+"");
		}
	}
	
	public void addListenerMsgUpdate(ListenerMsgUpdate vListener){
		// Duplicates are not checked, so a listener added twice is notified twice per event.
		mList_MsgUpdate.add(vListener);
	}
	
	public void removeListenerMsgUpdate(){
		mList_MsgUpdate.clear();
	}
	
	
	//聊天消息监听器
	List<BaseApi.MessageListener> msgListener = new ArrayList<BaseApi.MessageListener>();
	
	public void addMessageListener(BaseApi.MessageListener vListener){
		msgListener.add(vListener);
		
	}
	/**
	 * Clears every message listener; use the single-argument overload below to drop only one.
	 */
	public void removeMessageListener(){
		msgListener.clear();
	}
	/** 只移除这一个, 页面销毁时用 */
	public void removeMessageListener(BaseApi.MessageListener vListener){
		// remove uses equals and drops only the first matching entry.
		msgListener.remove(vListener);
	}

	public void onSingleChatMsg(String from, String sendMD5Id, String msgId, String msg, String stamp, String fullMsg){
		for (BaseApi.MessageListener mv : msgListener) {
			mv.onSingleChatMsg(from, sendMD5Id, msgId, msg, stamp, fullMsg);
		}
	}
	
	
	public void onGroupChatMsg(String from, String mucId, String msgId, String msg, String stamp, String fullMsg){
		for (BaseApi.MessageListener mv : msgListener) {
			mv.onGroupChatMsg(from, mucId, msgId, msg, stamp, fullMsg);
		}
	}
	
	
	public void onOtherMsg(String type, String from, String msgId, String msg, String stamp, String fullMsg){
		for (BaseApi.MessageListener mv : msgListener) {
			mv.onOtherMsg(type, from, msgId, msg, stamp, fullMsg);
		}	
	}
	
	public void onFailed(String msgId, String fullMsg){
		for (BaseApi.MessageListener mv : msgListener) {
			mv.onFailed(msgId, fullMsg);
		}	
	}

	//管理器的其他变化都给这个listener，对应IListener_Noti
	//listener可以有多个，这是处理其他需要更新数据的listener
	List<IListener_Noti> mListenerMsgChg = new ArrayList<IListener_Noti>();
	public void addListenerMsgChg(IListener_Noti vListener){
		mListenerMsgChg.add(vListener);
	}
	public void removeListenerMsgChg(){
		mListenerMsgChg.clear();
	}
	public void notiChg_MsgChg(String ...msg){
		for(IListener_Noti l : mListenerMsgChg){
			// The same varargs array is passed to each listener in turn, so a listener that
			// changes an element changes it for the listeners after it.
			l.notiChg(msg);
		}		
	}
	
	/***
	 * 监听网络状态
	 */
	List<ListenerNetworkStatus> mListenerNetworkStatus = new ArrayList<ListenerNetworkStatus>();
	
	
	/**
	 * 网络开启
	 */
	public void notiNetworkOpen(){
		for(ListenerNetworkStatus l : mListenerNetworkStatus){
			l.onNetworkOpen();
		}
	}
	
	/**
	 * 网络关闭
	 */
	public void notiNetworkClose(){
		for(ListenerNetworkStatus l : mListenerNetworkStatus){
			l.onNetworkClose();
		}
	}
	
	public void notiConnecting(){
		for(ListenerNetworkStatus l : mListenerNetworkStatus){
			l.onConnecting();
		}
	}
	public void notiConnectSucess(){
		for(ListenerNetworkStatus l : mListenerNetworkStatus){
			l.onConnectSucess();
		}
	}
	public void notiConnectFailed(){
		for(ListenerNetworkStatus l : mListenerNetworkStatus){
			l.onConnectFailed();
		}	
	}
	public void notiLogining(){
		for(ListenerNetworkStatus l : mListenerNetworkStatus){
			l.onLogining();
		}
	}
	public void notiLoginSucess(){
		for(ListenerNetworkStatus l : mListenerNetworkStatus){
			l.onLoginSucess();
		}
	}
	public void notiLoginFailed(){
		for(ListenerNetworkStatus l : mListenerNetworkStatus){
			l.onLoginFailed();
		}
	}
	
	public void addListenerNetworkStatus(ListenerNetworkStatus vListener){
		mListenerNetworkStatus.add(vListener);
	}
	
	public void removeListenerNetworkStatus(){
		mListenerNetworkStatus.clear();
	}
	/** 只移除这一个, 页面销毁时用 */
	public void removeListenerNetworkStatus(ListenerNetworkStatus vListener){
		mListenerNetworkStatus.remove(vListener);
	}
	
	
	public interface IListener_Noti{
		public void notiChg(String ...msg);
	}
	
	/**
	 * Adds no methods; it exists so message-update listeners are typed apart from the general
	 * change listeners in mListenerMsgChg.
	 */
	public interface ListenerMsgUpdate extends IListener_Noti{
	}
	
	/**
	 * Events come in three pairs or triples: device network on/off, server connect progress, and
	 * login progress.
	 */
	public interface ListenerNetworkStatus{
		//network------------------------>
		public void onNetworkOpen();
		public void onNetworkClose();
		//<--------------------
		
		//connect server------------------------>
		public void onConnecting();
		public void onConnectSucess();
		public void onConnectFailed();
		//<---------------------
		
		//login ----------------------------------------->
		public void onLogining();
		public void onLoginSucess();
		public void onLoginFailed();
	}
}
