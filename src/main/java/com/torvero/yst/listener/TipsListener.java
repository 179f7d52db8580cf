/*
 * Keeps a static list of in-app tip callbacks. showActivityNotiTips and showActivityNotiReg call
 * onShowTips or onShowRegAct on every registered callback, in the order added, passing the message
 * and icon URL unchanged.
 */
package com.torvero.yst.listener;

import java.util.ArrayList;
import java.util.List;

public class TipsListener {
	static List<IActivityNotiCallback> mActivityNotiCallbackList = new ArrayList<IActivityNotiCallback>();
	public static void addActivityNotiCallback(IActivityNotiCallback activityNotiCallback){
		mActivityNotiCallbackList.add(activityNotiCallback);
	}
	
	public static void showActivityNotiTips(String msg, String iconurl){
		for(IActivityNotiCallback cb : mActivityNotiCallbackList){
			cb.onShowTips(msg, iconurl);
		}
	}
	
	public static void showActivityNotiReg(String msg, String iconurl){
		for(IActivityNotiCallback cb : mActivityNotiCallbackList){
			cb.onShowRegAct(msg, iconurl);
		}
	}
	
	public interface IActivityNotiCallback {
		public void onShowTips(String msg, String iconurl);
		public void onShowRegAct(String msg, String iconurl);
	}
}
