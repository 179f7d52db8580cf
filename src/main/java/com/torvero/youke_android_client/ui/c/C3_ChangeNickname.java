/*
 * Lets the user edit one profile field, picked by a key string from the launching intent, and
 * sends the new value to the server. onCreate reads the key and a UserInfo from the intent.
 * initActionBar then sets the title, fills in the field and picks its input type. Tapping confirm
 * runs loadNetData, which checks the key, login id, network and input before calling doEditInfo
 * with mEditInfoCallBack. The callback shows a progress dialog, then routes the response through
 * requestNetResult to requestNetSucceed or requestNetFail, and both of those close the activity.
 */
package com.torvero.youke_android_client.ui.c;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rennevan.applib.util.NetUtil;
import com.rennevan.applib.util.ValidateUtil;
import com.torvero.framework.base.LogOut;
import com.torvero.framework.dao.ServerDao;
import com.torvero.framework.dao.ServerDaoImpl;
import com.torvero.framework.net.INetCommonMethod;
import com.torvero.framework.net.NetResponse;
import com.torvero.framework.net.RequestCallBack;
import com.torvero.youke_android_client.BaseActivity;
import com.torvero.youke_android_client.R;
import com.torvero.youke_android_client.model.UserInfo;

/**
 * 说明：修改昵称
 */
public class C3_ChangeNickname extends BaseActivity implements View.OnClickListener, INetCommonMethod<String> {

	public static final String TAG = "C3_ChangeNickname";

	/** 选中传枚举的Key **/
	public static final String KEY = "key";
	/** null --> "出错了"; "name" --> "修改名称"; "position" --> "修改职位"; "tell" -->  "修改电话"; "qq" --> "修改QQ"; "helloText" --> "修改问候语" **/
	private String key;
	/**
	 * Current profile values, used only to fill in the input; when null, the field starts with the
	 * layout's content.
	 */
	private UserInfo mUserInfo;

	private EditText et_nickname;
	private Button btn_confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c3_change_nickname);

		Intent intent = getIntent();
		if (intent != null) {
			// The intent extra is read under "default_intent_key", while saved state uses KEY, so
			// the launching code must use this literal name.
			key = intent.getStringExtra("default_intent_key");
			mUserInfo = (UserInfo) intent.getSerializableExtra("UserInfo");
		}

		initView();
		initActionBar();
	}

	private void initView() {
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
	}

	/**
	 * Only the five keys listed on key get a title; any other non-null key sets no title and
	 * leaves the field as laid out. The text and input type are set only when mUserInfo is
	 * present: tell and qq get a numeric keyboard, the others plain text.
	 */
	public void initActionBar() {
		if (key == null) {
			super.initActionBar("出错了");
		} else if (key.equals("name")) {
			super.initActionBar("修改名称");
			if (mUserInfo != null) {
				et_nickname.setText(mUserInfo.name);
				et_nickname.setInputType(InputType.TYPE_CLASS_TEXT);
			}
		} else if (key.equals("position")) {
			super.initActionBar("修改职位");
			if (mUserInfo != null) {
				et_nickname.setText(mUserInfo.position);
				et_nickname.setInputType(InputType.TYPE_CLASS_TEXT);
			}
		} else if (key.equals("tell")) {
			super.initActionBar("修改电话");
			if (mUserInfo != null) {
				et_nickname.setText(mUserInfo.tell);
				et_nickname.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
		} else if (key.equals("qq")) {
			super.initActionBar("修改QQ");
			if (mUserInfo != null) {
				et_nickname.setText(mUserInfo.qq);
				et_nickname.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
		} else if (key.equals("helloText")) {
			super.initActionBar("修改问候语");
			if (mUserInfo != null) {
				et_nickname.setText(mUserInfo.helloText);
				et_nickname.setInputType(InputType.TYPE_CLASS_TEXT);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both key and mUserInfo are written even when null, so a recreated activity gets back
		// exactly what it had.
		if (outState != null) {
			outState.putString(KEY, key);
			outState.putSerializable("mUserInfo", mUserInfo);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			key = savedInstanceState.getString(KEY);
			mUserInfo = (UserInfo) savedInstanceState.getSerializable("mUserInfo");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_confirm:
			// 修改
			loadNetData();
			break;

		}
	}

	@Override
	public void loadNetData() {
		// The input is trimmed, so a value of only spaces counts as empty below.
		String newData = et_nickname.getText().toString().trim();
		// Checks run in this order and only the first failing one shows a toast; nothing is sent
		// unless all of them pass.
		if (TextUtils.isEmpty(key)) {
			Toast.makeText(this, "出错了，请返回上一页重试", 1000).show();
		} else 	if (TextUtils.isEmpty(getOpid())) {
			Toast.makeText(this, "出错了，请重新登录", 1000).show();
		} else if (!NetUtil.isAvailable(this)) {
			// 网络不可用
			Toast.makeText(this, getResources().getString(R.string.text_check_net), 1000).show();
		} else if (TextUtils.isEmpty(getOpid())) {
			// 未登录
			Toast.makeText(this, getResources().getString(R.string.text_on_login), 1000).show();
		} else if (TextUtils.isEmpty(newData)) {
			// 信息完整性验证
			Toast.makeText(this, "内容不能为空", 1000).show();
		} else if (key.equals("tell") && !ValidateUtil.isPhone(newData)) {
			Toast.makeText(this, "请输入正确的号码", 1000).show();
		} else {
			// 前台验证通过，还是要到服务器进行判断
			ServerDao serverDao = new ServerDaoImpl(this);
			// The current time in milliseconds goes to the server as a decimal string, together
			// with the login id, key and new value.
			long timestamp = System.currentTimeMillis();
			serverDao.doEditInfo(getOpid(), timestamp + "", key, newData, mEditInfoCallBack);
		}
	}

	/**
	 * start shows the progress dialog; finish closes it before handling the response, because the
	 * handlers may finish the activity.
	 */
	RequestCallBack<String> mEditInfoCallBack = new RequestCallBack<String>() {

		@Override
		public void start() {
			showDialog(C3_ChangeNickname.this);
		}

		@Override
		public void finish(NetResponse<String> result) {
			finishDialog();
			requestNetResult(result);
		}
	};

	@Override
	public void requestNetResult(NetResponse<String> result) {
		// A null response or null netMsg is only logged: no toast is shown and the activity stays
		// open.
		if (result == null) {
			LogOut.e(TAG, "result == null");
		} else if (result.netMsg == null) {
			LogOut.e(TAG, "result.netMsg == null");
		} else if (result.netMsg.success) {
			LogOut.e(TAG, "result.netMsg.success == " + result.netMsg.success);
			requestNetSucceed(result);
		} else {
			LogOut.e(TAG, "result.netMsg.success == " + result.netMsg.success);
			// A blank server desc falls back to a generic failure text; for example, a desc of " "
			// trims to empty and shows 修改失败.
			if (TextUtils.isEmpty(result.netMsg.desc.trim())) {
				Toast.makeText(this, "修改失败", 1000).show();
			} else {
				Toast.makeText(this, result.netMsg.desc, 1000).show();
			}

			requestNetFail(result);
		}
	}

	@Override
	public void requestNetSucceed(NetResponse<String> result) {
		// RESULT_OK tells the caller the field changed; the failure path closes without setting a
		// result.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void requestNetFail(NetResponse<String> result) {
		finish();
	}

}
