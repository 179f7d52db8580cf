/*
 * On each start, turns on debug flags if a "youkedebug" file exists under the SD card path, and
 * initialises the database. If Const.vilden is empty it also sets up the key, registers with the
 * server and fetches system notices. It then probes the network from a background thread, up to
 * five times one second apart. The result is posted to a Handler on the starting thread, which
 * broadcasts the status, tells ListenerManager's network listeners, and either disconnects XMPP
 * or, when the app is in the background, reconnects it.
 */
package com.torvero.yst.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.torvero.android.yst.YoukeApi;
import com.torvero.yst.api.Const;
import com.torvero.yst.api.app.RegServer;
import com.torvero.yst.listener.ListenerManager;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.NetUtils;
import com.torvero.yst.xmpp.XmppLogin;

import java.io.File;

/**
 *监听网络的service
 *根据网络状态通知所有监听器，
 *网络通时重新登录Xmpp，网络断开时断开连接
 *
 */
public class Yst_NetworkChangeService extends Yst_BaseService {
	public static boolean isNetRuning = false;
	boolean flag = false;

	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
		
		//SD卡目录下存在该文件时，开启调试日志
		String debugStr = Const.getSDCardPath(this)+File.separator+"youkedebug";
		File debugF = new File(debugStr);
		// Only the file's existence matters, not its contents.
		if(debugF.exists()){
			Const.debug = true;
			Const.info = true;
			Const.error = true;
			Const.setDebugXmpp(true);
		}
		
		YoukeApi.getInstance(this).initDb();
		//ukey信息
		if(Const.vilden==null || Const.vilden.length()==0){
			// 初始化
			YoukeApi.getInstance(this).initKey();
			// 注册用户
			RegServer reg = new RegServer(this);
			reg.regToServer();
			//get marketing-系统通知
			YoukeApi.getInstance(this).initSysNoti();
		}
		checkNetworkInfo();
	}
	
	/**检查网络状态
	 * 
	 */
	@SuppressLint("HandlerLeak")
	private void checkNetworkInfo() {
		// The no-argument Handler binds to the Looper of the thread calling onStart, so
		// handleMessage runs there while the probe thread sleeps elsewhere.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what:0 网络通，1 网络断开
				if (msg.what == 0) {
					if(YoukeApi.getInstance(context).isRunInBackGround()){
						XmppLogin.getInstance(context).disconnect();
						// Disconnecting first means the auto-login starts from a fresh connection.
						XmppLogin.getInstance(context).autoLoginServer(null);
					}
					sendMsgToActivity(true);
					//通知所有监听器
					ListenerManager.getInstance().notiNetworkOpen();
				} else {
					sendMsgToActivity(false);
					//通知所有监听器
					ListenerManager.getInstance().notiNetworkClose();
					//断开连接
					XmppLogin.getInstance(context).disconnect();
				}
			}
		};
		new Thread() {
			public void run() {// 最多检查5次，每次间隔1s
				try {
					// When the network stays down, every failed check sleeps 1 s, the last one
					// included, so "closed" is posted after about 5 s.
					int cnt = 5;
					// flag is local to each probe run, so runs started together do not reset each other.
					boolean flag = false;
					for (int i = 0; i < cnt; i++) {
						//如果网络通了，就不继续判断了
						if(NetUtils.getInstance(context).isNetworkConnected()){
							flag = true;
							break;
						}else{
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}
						}
					}
					if (flag) {
						handler.sendMessage(handler.obtainMessage(0, "network open"));
					} else {
						handler.sendMessage(handler.obtainMessage(1, "network close"));
					}
				} catch (Exception e) {
					Lg.error(e);
					// Any exception during probing is reported as network closed.
					handler.sendMessage(handler.obtainMessage(1, e.toString()));
				}
			};
		}.start();
	}

	/**
	 * 发送网络状态广播
	 * @param isOpen
	 */
	protected void sendMsgToActivity(boolean isOpen) {
		Intent vintent = new Intent();
		vintent.setAction(Const.ACTION_NETWORK_STATUS);
		if(isOpen){
			// The extra is 1 for open and 0 for closed.
			vintent.putExtra(Const.ACTION_NETWORK_STATUS_KEY, 1);
		}else{
			vintent.putExtra(Const.ACTION_NETWORK_STATUS_KEY, 0);
		}
		sendBroadcast(vintent);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
