/*
 * Base activity for the app's screens. onCreate hides the title bar and sets up shared
 * preferences, the notification manager, the server DAO and the database managers. It also
 * registers a listener that opens LoginErrorAty when the account logs in on another device. A
 * network status listener is added in both onCreate and onResume and updates MainActivity's static
 * title as the XMPP connection changes. Other helpers build a shared action bar from fixed layout
 * ids, show and dismiss a progress dialog, and read login details stored as JSON strings in app
 * preferences.
 */
package com.torvero.youke_android_client;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.norvotor.xmpp.db.DBHelper;
import com.norvotor.xmpp.db.DBManager;
import com.rennevan.applib.MainApp;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.applib.view.RoundProgressDialog;
import com.torvero.android.yst.YoukeApi;
import com.torvero.framework.dao.ServerDao;
import com.torvero.framework.dao.ServerDaoImpl;
import com.torvero.youke_android_client.model.LoginInfo;
import com.torvero.youke_android_client.ui.b.LoginErrorAty;
import com.torvero.yst.api.BaseApi;
import com.torvero.yst.listener.ListenerManager;
import com.torvero.yst.utils.KeyBoaardUtils;
import com.torvero.yst.utils.ToastUtils;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONException;

/**
 * BaseActivity
 * @Description 创建一个父activity继承于FragmentActivity
 */
public abstract class BaseActivity extends FragmentActivity {
	/**
	 * Set by initActionBar, and null until a subclass calls it.
	 */
	protected ImageView liftIV;
	protected TextView headlineTV;
	protected TextView rightTV;
	
	public AppContext mContext;
	public ServerDao serverDao;
	public RoundProgressDialog dialog;
	public NotificationManager notificationManager;
	/**
	 * Opened on the "isShowNotification" preferences file in onCreate.
	 */
	public SharedPreferences spf;
	public XMPPConnection mConnection;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with JPushInterface.onPause in onPause, so every screen reports its foreground
		// period to JPush.
		JPushInterface.onResume(this);
		// Runs on every resume as well as in onCreate, so addListenerNetworkStatus receives a new
		// listener object on each call.
		networkListener();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must run before setContentView, so subclasses must call
		// super.onCreate before setting their layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        spf = this.getSharedPreferences("isShowNotification", Context.MODE_PRIVATE);
		// This cast requires the application class to be AppContext; any other class throws
		// ClassCastException here.
		this.mContext = (AppContext)this.getApplication();//得到AppContext对象
		notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		serverDao = new ServerDaoImpl(this);
		 DBManager.initializeInstance(DBHelper.getHelper(mContext));
		 com.norvotor.xmpp.db.DBManager.initializeInstance(com.norvotor.xmpp.db.DBHelper.getHelper(mContext));
		
		 // Each created activity registers this listener. A login on another device starts
		 // LoginErrorAty with the reason in the "desc" extra.
		 YoukeApi.getInstance(mContext).setLoginOnOtherDeviceListener(new BaseApi.ILoginOnOtherDeviceListener() {
				@Override
				public void onLoginOnOtherError(Exception e, String errMsg) {
					Log.e("appdebug", "onLoginOnOtherError:"+errMsg);
					BaseActivity.this.startActivity(new Intent(mContext,LoginErrorAty.class).putExtra("desc", "该账号在其他设备登录了"));
				}
			});
		networkListener();
	};
	
	//网络连接变化监听
	public void networkListener(){
		Log.e("appdebug", "networkListener");
		// Only the connecting, connected and login-success callbacks change MainActivity's title;
		// the others just log or do nothing.
		YoukeApi.getInstance(mContext).addListenerNetworkStatus(new ListenerManager.ListenerNetworkStatus() {
			@Override
			public void onNetworkOpen() {
			}
			@Override
			public void onNetworkClose() {
			}
			@Override
			public void onLogining() {
				//登陆中（覆盖登陆中回调函数）
				Log.e("appdebug", "onLogining");
			}
			@Override
			public void onLoginSucess() {
				//登陆成功（轻量级XMPP长连接）
				Log.e("appdebug", "onLoginSucess");
				// MainActivity's static title view; none before MainActivity has been created
				if (MainActivity.tv_title != null)
					MainActivity.tv_title.setText("有客云");
			}
			@Override
			public void onLoginFailed() {
				//登陆失败（轻量级XMPP长连接）
				Log.e("appdebug", "onLoginFailed");
			}
			@Override
			public void onConnecting() {
				//连接中显示（轻量级XMPP长连接）
				Log.e("appdebug", "onConnecting");
				if (MainActivity.tv_title != null)
					MainActivity.tv_title.setText("连接中...");
			}
			@Override
			public void onConnectSucess() {
				//连接成功（轻量级XMPP长连接）
				Log.e("appdebug", "onConnectSucess");
				if (MainActivity.tv_title != null)
					MainActivity.tv_title.setText("有客云");
			}
			@Override
			public void onConnectFailed() {
				//连接失败（轻量级XMPP长连接）
				Log.e("appdebug", "onConnectFailed");
			}
		});
	}
	
	/**
	 * @descriptionk 添加Activity到容器中
	 */
	protected void addActivity(Activity aty) {
		MainApp.addActivity(aty);
	}
	
	public void finishActivity() {
		MainApp.finishActivity();
	}
	
	public void initActionBar(String headline) {
		initActionBar(headline, null);
	}
	
	public void initActionBar(String headline, String right) {
		initActionBar(0, headline, right);
	}
	
	public void initActionBar(int resid, String headline, String right) {
		
		// The layout must contain lift_ibtn, headline_tv and right_tv, or the calls below throw
		// NullPointerException.
		liftIV = (ImageView) findViewById(R.id.lift_ibtn);
		// A negative resid hides the left icon, zero shows it with its layout background, and a
		// positive value replaces the background with that drawable. For example,
		// initActionBar("Title") passes 0.
		if(resid < 0)
			liftIV.setVisibility(View.GONE);
		else if(resid == 0)
			liftIV.setVisibility(View.VISIBLE);
		else
			liftIV.setBackgroundResource(resid);
		
		headlineTV = (TextView) findViewById(R.id.headline_tv);
		// A null headline removes the view (GONE), an empty one keeps its space (INVISIBLE), and
		// any other text is shown.
		if(headline == null)
			headlineTV.setVisibility(View.GONE);
		else if(TextUtils.isEmpty(headline))
			headlineTV.setVisibility(View.INVISIBLE);
		else {
			headlineTV.setVisibility(View.VISIBLE);
			headlineTV.setText(headline);
		}
		
		rightTV = (TextView) findViewById(R.id.right_tv);
		// Follows the same null, empty and text rule as the headline. initActionBar(headline)
		// passes null, so the right text is hidden.
		if(right == null)
			rightTV.setVisibility(View.GONE);
		else if(TextUtils.isEmpty(right))
			rightTV.setVisibility(View.INVISIBLE);
		else {
			rightTV.setVisibility(View.VISIBLE);
			rightTV.setText(right);
		}
		
		// The base handler only makes the left icon finish the activity. Subclasses override
		// initActionBarOnClick to handle rightTV.
		initActionBarOnClick(liftIV, rightTV);
	}
	
	/**
	 * 初始状态栏的点击事件
	 * @param liftIV 左边标记
	 * @param rightTV 右边标记
	 */
	public void initActionBarOnClick(ImageView liftIV, TextView rightTV) {
		liftIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 显示Dailog
	 * @param context
	 * @param msg 用于显示的内容
	 */
	public void showDialog(Context context, String msg) {
		// Overwrites the dialog field, so finishDialog dismisses only the most recently shown
		// dialog.
		dialog = RoundProgressDialog.getInstance(context, msg, true, null);
		dialog.show();
	}
	
	/**
	 * 传递context 值 默认显示dialog
	 * @param context 用于显示的组件 
	 */
	public void showDialog(Context context) {
		this.showDialog(context, "正在加载中");
	}
	
	/**
	 * 结束Dialog
	 */
	public void finishDialog() {
		try {
			// Any exception from dismiss is ignored.
			if(dialog!=null)dialog.dismiss();
		}catch (Exception e) {
		}
	}
	
	/**
	 * 显示Toast
	 * @param string
	 */
	public void showMsg(String string) {
		ToastUtils.show(this, string);
	}
	
	public String getLoginName() {
		// getLoginInfo is called twice here, and "" is returned when it yields null.
		return getLoginInfo()==null?"":getLoginInfo().loginname;
	}
	
	public LoginInfo getLoginInfo() {
		LoginInfo loginInfo=null;
		try {
			 // "loginInfo_user" holds the user's login JSON; on a JSONException the trace is
			 // printed and null is returned.
			 loginInfo=LoginInfo.parseLoginInfo(MainApp.getPref("loginInfo_user", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		};
		return loginInfo;
	}
	
	/**
	 * 是否为登录状态
	 * 只要loginInfo_xmpp不为空
	 */
	public boolean isLogin() {
		// Logged in means only that the "loginInfo_xmpp" preference is non-empty; its content is
		// not parsed.
		return !TextUtils.isEmpty(MainApp.getPref("loginInfo_xmpp", ""));
	}
	
	/**
	 * 是否为登录状态
	 * 只要loginInfo_xmpp不为空
	 */
	public static boolean isLoginForContext() {
		boolean bool=false;
		try {
			// Same check as isLogin, but static and returning false on any exception.
			bool=!TextUtils.isEmpty(MainApp.getPref("loginInfo_xmpp", ""));
		} catch (Exception e) {
		}		
		return bool;
	}
	
	public String getHelloText() {
		LoginInfo loginInfo=null;
		try {
			 // Unlike getLoginInfo, any exception here is ignored silently.
			 loginInfo=LoginInfo.parseLoginInfo(MainApp.getPref("loginInfo_user", ""));
		} catch (Exception e) {
		};
		return loginInfo==null?"":loginInfo.helloText;
	}
	
	public String getOpid() {
		LoginInfo loginInfo=null;
		try {
			// The opid is the loginname of the XMPP login info, not the user info, and is "" when
			// parsing fails.
			loginInfo=LoginInfo.parseLoginInfo(MainApp.getPref("loginInfo_xmpp", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return loginInfo==null?"":loginInfo.loginname;
	}
	public LoginInfo getXmppInfo() {
		LoginInfo loginInfo=null;
		try {
			// Reads the same preference as getOpid but returns the whole object, or null on a
			// JSONException.
			loginInfo=LoginInfo.parseLoginInfo(MainApp.getPref("loginInfo_xmpp", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return loginInfo;
	}
	
	public boolean isNetAvailable() {
		return NetUtil.isAvailable(this);
	}
	
	protected boolean isShowKeyBoard() {
		return KeyBoaardUtils.isShowKeyBoard(this);
	}
	
	protected void hideKeyBoard() {
		KeyBoaardUtils.hideKeyBoard(this);
	}
	
	protected void showKeyBoard() {
		KeyBoaardUtils.showKeyBoard(this);
	}
}
