/*
 * Shows a login failure message and signs the user out in the background. onCreate runs
 * clearLoginData before showing the message. clearLoginData first unregisters push delivery
 * through JPush, the server and an XMPP message, then blanks the stored login content, logs out,
 * disconnects XMPP and resets Const.comId. The OK button closes this task's activities and returns
 * to B1_LoginAty.
 */
package com.torvero.youke_android_client.ui.b;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennevan.applib.MainApp;
import com.torvero.android.yst.YoukeApi;
import com.torvero.framework.net.NetResponse;
import com.torvero.framework.net.RequestCallBack;
import com.torvero.jpush.JPushUtil;
import com.torvero.youke_android_client.BaseActivity;
import com.torvero.youke_android_client.R;
import com.torvero.yst.api.Const;
import com.torvero.yst.xmpp.XmppChatListener;
import com.torvero.yst.xmpp.XmppLogin;

public class LoginErrorAty extends BaseActivity {
	private LinearLayout ll_layout;
	private TextView tv_ok,tv_desc ;
 	
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_error);
		tv_ok =(TextView) findViewById(R.id.tv_ok);
		tv_desc= (TextView) findViewById(R.id.tv_desc);
		ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
		
		clearLoginData();
		
		tv_desc.setText(getIntent().getStringExtra("desc"));
		tv_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				finishAffinity();
				startActivity(new Intent(mContext, B1_LoginAty.class));
			}
		});
		
	}
 	
 	/**
 	 * 清除用户数据
 	 */
 	private void clearLoginData() {
 		// Any exception is swallowed, so a failing step silently skips the steps after it.
 		// bindJpush runs first because it reads Const.comId, which is reset to an empty string
 		// afterwards.
 		try {
			bindJpush();
			MainApp.savePref("loginInfo_xmpp", "");
			YoukeApi.getInstance(this).loginOut();// 断开connection连接
			XmppLogin.getInstance(this).disconnect();
			Const.comId = "";
		} catch (Exception e) {
		}

 		
	}
 	
	/**
	 * 解绑推送
	 */
	private void bindJpush() {
		// Sends alias "-1" to JPush, then an empty token both to the server and to the push_server
		// chat peer.
		JPushUtil.setAliasAndTags(false, this, "-1", null, null);

		// 解除token
		serverDao.doBindJpush(Const.comId, "", getXmppInfo().loginname,
				new RequestCallBack<String>() {
					@Override
					public void start() {

					}

					@Override
					public void finish(NetResponse<String> result) {

						if (result.netMsg.success) {
							Log.e("jpush", "绑定成功");
						} else {
							Toast.makeText(mContext,"绑定极光ID失败", Toast.LENGTH_SHORT).show();
						}

					}

				});

		try {
			XmppChatListener chat = new XmppChatListener(this, "push_server",
					null);
			String msgBody = "{\"type\":\"bind\",\"data\":{\"token\":\"\",\"kind\":\""
					+ "android" + "\"}}";
			chat.sendMsg(msgBody, System.currentTimeMillis() + "", "");
		} catch (Exception e) {
		}
	}
 	
 	
 	
	@Override
	protected void onResume() {
		super.onResume();
		Animation anim =  AnimationUtils.loadAnimation(this, R.anim.login_error_anim);
		ll_layout.startAnimation(anim);
	}
 	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
