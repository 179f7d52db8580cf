/*
 * Polls every 3 s through the base timer, and does nothing on a tick when the device has no
 * network. checkConnInfo treats XMPP as dropped only after four failed checks over about three
 * seconds, then asks the main-thread handler to start Yst_NetworkChangeService. The
 * registration-tip and ad-tip checks compare stored intervals against elapsed time and post
 * content to TipsListener callbacks through the same handler. exec runs on the Timer thread, and
 * the handler moves UI work onto the main thread.
 */
package com.torvero.yst.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.torvero.yst.dao.MarketingListDao;
import com.torvero.yst.listener.TipsListener;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.NetUtils;
import com.torvero.yst.utils.XmlUtils;
import com.torvero.yst.xmpp.XmppLogin;

public class Yst_TimeService extends Yst_BaseTimeService {
	XmppLogin login;
	private static double mRunCnt = 1;
	
	//检查网络状态：通过Xmpp登录状态
	
	@Override
	public void onCreate() {
		// Both lines must come before super.onCreate: the base reads CONST_SECOND there to
		// schedule the timer, and login must be set before exec can run.
		CONST_SECOND = 3;// second:1->1000
		login = XmppLogin.getInstance(this);
		super.onCreate();
	}
	
	/**
	 * Message codes for handler: reconnect, registration tip, ad tip.
	 */
	private final static int const_net_change = 0;
	private final static int const_reg_tips = 1;
	private final static int const_tips = 2;
	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==const_net_change){
				startConnServer();
			}else if(msg.what==const_tips){
				String[] reg = (String[])msg.obj;
				TipsListener.showActivityNotiTips(reg[0], reg[1]);
			}else if(msg.what==const_reg_tips){
				String[] reg = (String[])msg.obj;
				TipsListener.showActivityNotiReg(reg[0], reg[1]);
			}
		}
	};

	/**
	 * 开始检查网络连接，若断开则进行重连
	 */
	protected void startConnServer() {
		try {
			debug("Timeserver/startConnServer...");
			startService(new Intent(this, Yst_NetworkChangeService.class));
		} catch (Exception e) {
			Lg.error(e);
		}
	}

	@Override
	public void exec() {
		if(NetUtils.getInstance(this).isNetworkConnected()){
			//1.network open
			//2.logining or have login 
			try {
				// Can block the Timer thread for about 3 s, so this tick's tip checks run only
				// after it.
				checkConnInfo();
			} catch (InterruptedException e) {
				Lg.error(e);
			}
			//注册提醒
			checkRegTips();
			//广告提醒
			checkTips();
		}
	}
	
	/**
	 * 判断距上次提醒是否超过设定时间
	 */
	private void checkTips() {
		String tips_time = XmlUtils.getFromXml(getApplicationContext(), "tips_time", "0");
		if(tips_time==null  || tips_time.length()<=0){
			//无提醒
		}else{
			// A non-numeric value throws here, and RefreshTask catches and logs it, skipping the
			// rest of the tick.
			int time = Integer.valueOf(tips_time);
			long lastRunDiffTime = MarketingListDao.getLastRunDiffTime_tips(getApplicationContext());
			debug("checkTips>>lastRunDiffTime="+lastRunDiffTime+",time="+time);
			// The "0" default fails time>0, so no tip. With time 3600 and an elapsed value of 3601
			// the tip fires and the clock is reset. The reset happens before the content check, so
			// empty content still restarts the interval.
			if(time>0 && lastRunDiffTime>(time)){
				//更新数据
				MarketingListDao.storeOpTime_tips(getApplicationContext());
				//大于设置时间，需要重新提醒
				debug("超过固定时间，需要提醒打开app!");
				
				String tips_msg = XmlUtils.getFromXml(getApplicationContext(), "tips_msg", "");
				String tips_img = XmlUtils.getFromXml(getApplicationContext(), "tips_img", "");
				// Skipped only when both message and image are empty; either one alone is enough.
				if((tips_msg==null || tips_msg.length()<=0) && (tips_img==null||tips_img.length()<=0)){
					debug("提醒内容为空");
				}else{
					// The array order [msg, img] matches reg[0] and reg[1] in handleMessage.
					handler.sendMessage(handler.obtainMessage(const_tips, new String[]{tips_msg, tips_img}));
				}
			}
		}
	}

	private void checkRegTips() {
		String reg_tips_time = XmlUtils.getFromXml(getApplicationContext(), "registerTips_time", "0");
		if(reg_tips_time==null  || reg_tips_time.length()<=0){
			//无提醒
		}else{
			// Same rules as checkTips: the "0" default or a non-positive value disables it, and
			// the clock is reset before the content check.
			int time = Integer.valueOf(reg_tips_time);
			long lastRunDiffTime = MarketingListDao.getLastRunDiffTime_reg_tips(getApplicationContext());
			if(time>0 && lastRunDiffTime>(time)){
				//更新数据
				MarketingListDao.storeOpTime_reg_tips(getApplicationContext());
				//大于设置时间，需要重新提醒
				debug("超过固定时间，需要提示注册!");
				
				String reg_tips_msg = XmlUtils.getFromXml(getApplicationContext(), "registerTips_msg", "");
				String reg_tips_img = XmlUtils.getFromXml(getApplicationContext(), "registerTips_img", "");
				if((reg_tips_msg==null || reg_tips_msg.length()<=0) && (reg_tips_img==null||reg_tips_img.length()<=0)){
					debug("超过固定时间，需要提示注册,但没提醒内容哦!");
				}else{
					handler.sendMessage(handler.obtainMessage(const_reg_tips, new String[]{reg_tips_msg, reg_tips_img}));
				}
			}
		}
	}


	/**
	 * 检查连接信息，连续多次未连接才发起重连
	 * 
	 * @throws InterruptedException
	 */
	private void checkConnInfo() throws InterruptedException {
		// Checks run at about 0, 1, 2 and 3 s; any check that sees a login or a login in progress
		// stops the chain.
		if (isDissConn()) {
			Thread.sleep(1000);
			if (isDissConn()) {
				Thread.sleep(1000);
				if (isDissConn()) {
					Thread.sleep(1000);
					if (isDissConn()) {
						debug("Timer:开始连接>>>>");
						handler.sendMessage(handler.obtainMessage(const_net_change, null));
					}
				}
			}
		}
	}

	/**
	 * True only when XMPP is neither logged in nor logging in, so a login already underway never
	 * triggers a reconnect.
	 */
	private boolean isDissConn() {
		boolean res = false;
		if (!login.hasLogin()) {
			if (!login.isLogining()) {
				res = true;
			} else {
				debug("2. xmpp is logining...");
			}
		} else {
			debug("1. xmpp has login!");
		}
		return res;
	}
}
