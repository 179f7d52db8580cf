/*
 * Login screen: it fills in the last saved credentials, checks the inputs, sends the login request
 * and acts on the server reply. onCreate builds the views before initData, so the saved name and
 * password have fields to land in. Tapping the login button runs loadNetData, whose request
 * callback shows a progress dialog and then hands the response to requestNetResult, which picks
 * requestNetSucceed or requestNetFail. Success stores the credentials and the returned login
 * content in app preferences, opens MainActivity and closes this screen; failure opens
 * LoginErrorAty.
 */
package com.torvero.youke_android_client.ui.b;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rennevan.applib.MainApp;
import com.rennevan.applib.util.NetUtil;
import com.torvero.android.yst.YoukeApi;
import com.torvero.framework.base.LogOut;
import com.torvero.framework.dao.ServerDao;
import com.torvero.framework.dao.ServerDaoImpl;
import com.torvero.framework.net.INetCommonMethod;
import com.torvero.framework.net.NetResponse;
import com.torvero.framework.net.RequestCallBack;
import com.torvero.youke_android_client.BaseActivity;
import com.torvero.youke_android_client.LoginDialogAty;
import com.torvero.youke_android_client.MainActivity;
import com.torvero.youke_android_client.R;
import com.torvero.youke_android_client.model.LoginInfo;
import com.torvero.yst.api.BaseApi;
import com.torvero.yst.api.Const;

import org.json.JSONException;

public class B1_LoginAty extends BaseActivity implements View.OnClickListener,
		INetCommonMethod<LoginInfo> {

	public static final String TAG = "B1_LoginAty";
	private LinearLayout ll_layout, ll_buttom;
	private EditText unameET, passwordET;
	private Button loginBTN, registerBTN, b1_register_btn;
	private TextView findPass, tv_phone, tv_web;
	
	
	private String  USERID ;
	private String PWD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_b1_login);
		initActionBar(0,null,null);
		initView();
		initData();

	}

	/**
	 * Restores the fields from the loginInfo_user preference that requestNetSucceed writes. A
	 * parse error is only logged and leaves the fields empty. The password is filled only when a
	 * login name was also saved.
	 */
	private void initData() {
		LoginInfo loginInfo = null;
		try {
			String data = MainApp.getPref("loginInfo_user", "");
			if (!TextUtils.isEmpty(data)) {
				loginInfo = LoginInfo.parseLoginInfo(data);
			}
		} catch (JSONException e) {
			LogOut.d(TAG, "");
		}

		if (loginInfo != null) {
			if (!TextUtils.isEmpty(loginInfo.loginname)) {
				unameET.setText(loginInfo.loginname);

				if (!TextUtils.isEmpty(loginInfo.password)) {
					passwordET.setText(loginInfo.password);
				}
			}
		}
	}

	private void initView() {

		ll_buttom = (LinearLayout) findViewById(R.id.ll_buttom);
		unameET = (EditText) findViewById(R.id.b1_uname_et);
		passwordET = (EditText) findViewById(R.id.b1_password_et);
		loginBTN = (Button) findViewById(R.id.b1_login_btn);
		loginBTN.setOnClickListener(this);// 登录
		registerBTN = (Button) findViewById(R.id.b1_register_btn);
		registerBTN.setOnClickListener(this);// 注册
		findPass= (TextView) findViewById(R.id.b1_findpass);
		findPass.setOnClickListener(this);//忘记密码
		tv_phone= (TextView) findViewById(R.id.tv_phone);
		tv_web= (TextView) findViewById(R.id.tv_web);
		tv_phone.setOnClickListener(this);
		tv_web.setOnClickListener(this);
		
		ll_buttom.setOnClickListener(this);

		ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
		// Touches on the background close the soft keyboard. Returning false leaves the event to
		// the layout's normal touch handling.
		ll_layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isShowKeyBoard()) {
					hideKeyBoard();
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
 		case R.id.b1_register_btn:// 注册
			Intent intent = new Intent(this, RegistAty.class);
			startActivity(intent);
			// The fields are cleared so that coming back from registration shows an empty form.
			unameET.setText("");
			passwordET.setText("");
			
			break;
		// This starts another instance of this same login screen.
		case R.id.b1_findpass:
			intent = new Intent(this, B1_LoginAty.class);
			startActivity(intent);
			break;
		case R.id.tv_phone:
			startActivity(new Intent(this,LoginDialogAty.class));
			break;
		case R.id.tv_web:
			startActivity(new Intent(this,LoginDialogAty.class));
			break;	
		case R.id.b1_login_btn:// 登录
			loadNetData();
			break;
		case R.id.ll_buttom:
			startActivity(new Intent(this,LoginDialogAty.class));
			break;
		
		default:
			break;
		} 
	}

	private String getUserName() {
		return unameET.getText().toString().trim();
	}

	private String getPassword() {
		return passwordET.getText().toString().trim();
	}

	/**
	 * Checks connectivity first. With a network, the trimmed name and password must both be
	 * non-empty before ServerDaoImpl.doLogin is called, with the current time in milliseconds as a
	 * string and the shared request callback.
	 */
	@Override
	public void loadNetData() {

		if (!NetUtil.isAvailable(this)) {
			Toast.makeText(this,
					getResources().getString(R.string.text_check_net),
					1000).show();
		} else {
			String user = getUserName();
			String password = getPassword();
			if (!user.equals("") && !password.equals("")) {
				ServerDao login = new ServerDaoImpl(this);
				login.doLogin(user, password, System.currentTimeMillis() + "", request);
			} else {
				Toast.makeText(this, "账号或密码不能为空", 2000).show();
			}
		}
	}


	/**
	 * Shared by every login attempt: start shows the progress dialog, and finish dismisses it
	 * before routing the response, so the dialog is closed whatever the reply.
	 */
	RequestCallBack<LoginInfo> request = new RequestCallBack<LoginInfo>() {
		@Override
		public void start() {
			showDialog(B1_LoginAty.this);
		}

		@Override
		public void finish(NetResponse<LoginInfo> result) {
			finishDialog();
			requestNetResult(result);
		}

	};

	/**
	 * 根据网络请求结果做相关处理 *
	 */
	@Override
	public void requestNetResult(NetResponse<LoginInfo> result) {
		// A null response or null netMsg is only logged, so the user sees no message. A success
		// flag with no content is still handled as a failure. On a server failure, a blank desc is
		// replaced by a generic failure text before requestNetFail runs.
		if (result == null) {
			LogOut.e(TAG, "result == null");
			return;
		}
		if (result.netMsg == null) {
			LogOut.e(TAG, "result.netMsg == null");
			return;
		}
		if (result.netMsg.success) {
			LogOut.e(TAG, "result.netMsg.success == " + result.netMsg.success);
			if (result.content == null) {
				Toast.makeText(this, "账号信息出错了，请重新登录", 1000).show();
				requestNetFail(result);
				return;
			}
			requestNetSucceed(result);
		} else {
			LogOut.e(TAG, "result.netMsg.success == " + result.netMsg.success);
			String msg = "";
			if (TextUtils.isEmpty(result.netMsg.desc.trim())) {
				msg = "登录失败";
				Toast.makeText(this, msg, 1000).show();
			} else {
				Toast.makeText(this, result.netMsg.desc, 1000).show();
			}
			requestNetFail(result);
		}
	}

	/** 网络请求成功 */
	@Override
	public void requestNetSucceed(NetResponse<LoginInfo> result) {
		// The saved name and password are read again from the fields, so they are the trimmed
		// values that were sent. initData reads this entry on the next launch.
		MainApp.savePref(
				"loginInfo_user",
				new Gson().toJson(new LoginInfo(getUserName(), getPassword(),
						result.content.helloText)));
		
		MainApp.savePref("loginInfo_xmpp", new Gson().toJson(result.content));
		
		Toast.makeText(this, "登录成功", 1000).show();
		
		Intent intent = new Intent(this, MainActivity.class);
		// getXmppInfo is called only after loginInfo_xmpp has been saved above.
		intent.putExtra("USERID", getXmppInfo().loginname) ;
		startActivity(intent);
		Const.comId  = getXmppInfo().comid;
		
		finish();
		
	}

	/** 网络请求失败 */
	@Override
	public void requestNetFail(NetResponse<LoginInfo> result) {
		// Every failure path ends here and shows the same fixed service-expiry message, whatever
		// the server reported.
		startActivity(new Intent(mContext,LoginErrorAty.class).putExtra("desc", "您的使用已到期，请及时续费"));
	}
 
 
	
	
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
 
		return super.onKeyDown(keyCode, event);
	}

	
	
	//Xmpp登录
	private void loginXmpp() {
 		USERID = getXmppInfo().loginname  ;
 		PWD = getXmppInfo().password;
 		Const.comId = getXmppInfo().comid;
 		YoukeApi.getInstance(this).login(USERID, PWD, null,
 				 new BaseApi.LoginListener() {
 					@Override
 					public void onSucess() {
  					}
 					@Override
 					public void onFailed(int status, String errMsg) {
  					}
 		});
		
	}

}
