package com.torvero.android.yst.ui.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.torvero.android.yst.YoukeApi;
import com.torvero.android.yst.ui.chat.chatcs.MsgSend;
import com.torvero.yst.api.BaseApi;
import com.torvero.yst.listener.ListenerManager;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.NetUtils;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.utils.ToastUtils;
import com.torvero.yst.xmpp.XmppLogin;

/*
 * 使用示例
 * 1、 netCheckIM = new NetCheck(this, new NetCheck.INetCallback(){
	@Override
	public void onLoginSucess(){
		xxxxx;
	}
	@Override
	public void onNetError(){
		xxxxx;
	}
});
netCheckIM.init();
netCheckIM.regListener();
页面布局需包含以下 id：yst_page_error、layout_page_error、layout_page_wait、yst_txt_error、yst_txt_wait
 */
public class NetCheck {
	Activity context;
	INetCallback callback;
	MsgSend msgSend;
	ListenerManager.ListenerNetworkStatus mListener; //regListener 注册的监听, unRegListener 移除
	
	/**
	 * The activity's layout must contain the ids listed in the usage note above, or setNetStatus
	 * cannot find its views.
	 */
	public NetCheck(Activity c, INetCallback callback){
		this.context = c;
		this.callback = callback;
		msgSend = new MsgSend(c);
	}
	public void init(){
		// Hide the error page first so a stale error does not stay visible. The checks then go in
		// priority order: no network, then logging in, then not logged in.
		setNetStatus(0, "");
		if (!NetUtils.getInstance(context).isNetworkConnected()) {
			setNetStatus(1, "本地网络没有打开.");
		}else if (XmppLogin.getInstance(context).isLogining()) {
			setNetStatus(2, "连接中...");
		} else if (!XmppLogin.getInstance(context).hasLogin()) {
			setNetStatus(1, "连接异常");
		}
	}
	/**
	 * Each call adds another listener to YoukeApi; unRegListener removes the last one added.
	 */
	public void regListener(){
		
		YoukeApi.getInstance(context).addListenerNetworkStatus(mListener = new ListenerManager.ListenerNetworkStatus() {
			
			@Override
			public void onNetworkOpen() {
				debug("yst: open network");
			}
			
			@Override
			public void onNetworkClose() {
				debug("yst: close network");
				setNetStatus(1, "本地网络没有打开.");
				if (callback != null){
					callback.onNetError();
				}
			}
			
			@Override
			public void onConnecting() {
				debug("Connecting");
				setNetStatus(2, "正在连接...");
			}
			
			@Override
			public void onConnectSucess() {
				debug("ConnectSucess");
			}
			
			@Override
			public void onConnectFailed() {
				debug("ConnectFailed");
				// Wait 3 s before showing an error. A login that starts or succeeds during that
				// time suppresses the message.
				new Thread() {
					public void run() {
						try {
							Thread.sleep(3000);
						} catch (Exception e) {
						}
						
						if (!XmppLogin.getInstance(context).hasLogin() && !XmppLogin.getInstance(context).isLogining()) {
							setNetStatus(1, "网络异常!");
						}
					};
				}.start();
			}
			
			@Override
			public void onLogining() {
				debug("Logining");
			}
			
			@Override
			public void onLoginSucess() {
				debug("LoginSucess");
				setNetStatus(0, "连接成功");
				if (callback != null){
					callback.onLoginSucess();
				}
			}
			
			@Override
			public void onLoginFailed() {
				debug("LoginFailed");
				setNetStatus(1, "无法连接到服务器!");
			}
		});
	}
	
	/**
	 * 页面销毁时调用, 不再持有页面
	 */
	public void unRegListener(){
		ListenerManager.getInstance().removeListenerNetworkStatus(mListener);
	}
	
	/**
	 * The login result only updates the page. INetCallback is not notified here.
	 */
	public void connectAgain(){
		YoukeApi.getInstance(context).login(new BaseApi.LoginListener() {
			@Override
			public void onSucess() {
				setNetStatus(0, "");
			}

			@Override
			public void onFailed(int status, String errMsg) {
				setNetStatus(1, "连接失败!");
			}
		});
	}
	
	/**
	 * Status 0 hides the error page. Status 2 shows the wait layout, and any other value shows the
	 * error layout. A null or empty errMsg keeps the text already shown. Views are changed on the
	 * UI thread because updates can come from background threads, such as the delayed check in
	 * onConnectFailed.
	 */
	protected void setNetStatus(final int status, final String errMsg){
		
		context.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				if (status == 0){
					findViewById(getId("yst_page_error")).setVisibility(View.GONE);
				}else{
					findViewById(getId("yst_page_error")).setVisibility(View.VISIBLE);
					if (status == 2){
						findViewById(getId("layout_page_error")).setVisibility(View.GONE);
						findViewById(getId("layout_page_wait")).setVisibility(View.VISIBLE);
						if (errMsg != null && errMsg.length() > 0){
							((TextView)findViewById(getId("yst_txt_wait"))).setText(errMsg);
						}
					}else{
						findViewById(getId("layout_page_error")).setVisibility(View.VISIBLE);
						findViewById(getId("layout_page_wait")).setVisibility(View.GONE);
						if (errMsg != null && errMsg.length() > 0){
							((TextView)findViewById(getId("yst_txt_error"))).setText(errMsg);
						}
					}
				}
			}});
	}
	
	public int getId(String id){
		return ResUtils.getId(context, id);
	}
	
	private View findViewById(int id){
		return context.findViewById(id);
	}
	
	protected void showMsg(String text) {
		ToastUtils.show(context, text);
	}
	
	protected void debug(String msg){
		Lg.debug(msg);
	}
	
	protected void error(String msg){
		Lg.error(msg);
	}
	
	protected void error(Exception e){
		Lg.error(e);
	}
	/**
	 * Callbacks run from the network listener registered in regListener.
	 */
	public static interface INetCallback{
		public void onLoginSucess();public void onNetError();
	}
}
