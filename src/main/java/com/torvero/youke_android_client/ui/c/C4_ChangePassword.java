/*
 * Changes the password of the logged-in user. The confirm button runs loadNetData, which checks
 * the network, the login id and the three fields before calling doChangePassword with
 * mChangePasswordcallBack. The callback wraps the request in a progress dialog and hands the
 * response to requestNetResult. On success the stored login info gets the new password and the
 * screen closes. On a failure reported by the server, a message is shown and the screen stays open
 * for another try.
 */
package com.torvero.youke_android_client.ui.c;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rennevan.applib.MainApp;
import com.rennevan.applib.util.NetUtil;
import com.torvero.framework.base.LogOut;
import com.torvero.framework.dao.ServerDao;
import com.torvero.framework.dao.ServerDaoImpl;
import com.torvero.framework.net.INetCommonMethod;
import com.torvero.framework.net.NetResponse;
import com.torvero.framework.net.RequestCallBack;
import com.torvero.youke_android_client.BaseActivity;
import com.torvero.youke_android_client.R;
import com.torvero.youke_android_client.model.LoginInfo;

/**
 * 说明：修改密码
 */
public class C4_ChangePassword extends BaseActivity implements View.OnClickListener, INetCommonMethod<String> {

	public static final String TAG = "C4_ChangePassword";

	private EditText et_oldpassword;
	private EditText et_newpassword;
	private EditText et_newpassword2;
	private Button btn_confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c4_change_password);

		initActionBar(getResources().getString(R.string.text_headline_changepassword));
		initView();
	}

	private void initView() {
		et_oldpassword = (EditText) findViewById(R.id.et_oldpassword);
		et_newpassword = (EditText) findViewById(R.id.et_newpassword);
		et_newpassword2 = (EditText) findViewById(R.id.et_newpassword2);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_confirm:
			// 修改密码
			loadNetData();
			break;

		}
	}

	@Override
	public void loadNetData() {
		// All three values are trimmed, so surrounding spaces never reach the server and an entry
		// of only blanks counts as empty.
		String oldpassword = et_oldpassword.getText().toString().trim();
		String newpassword = et_newpassword.getText().toString().trim();
		String newpassword2 = et_newpassword2.getText().toString().trim();

		// Checks run in order, and the first failure shows a toast and stops; for example, a new
		// password "abc" repeated as "abd" passes the empty checks and reaches the mismatch toast.
		if (!NetUtil.isAvailable(this)) {
			// 网络不可用
			Toast.makeText(this, getResources().getString(R.string.text_check_net), 1000).show();
		} else if (TextUtils.isEmpty(getOpid())) {
			// 未登录
			Toast.makeText(this, getResources().getString(R.string.text_on_login), 1000).show();
		} else if (TextUtils.isEmpty(oldpassword)) {
			// 原密码
			Toast.makeText(this, "请输入密码", 1000).show();
		} else if (TextUtils.isEmpty(newpassword)) {
			// 新密码
			Toast.makeText(this, "请输入新密码", 1000).show();
		} else if (TextUtils.isEmpty(newpassword2)) {
			// 重复新密码
			Toast.makeText(this, "请重复输入新密码", 1000).show();
		} else if (!newpassword.equals(newpassword2)) {
			Toast.makeText(this, "两次新密码不同", 1000).show();
		} else {
			// 前台验证通过，还是要到服务器进行判断
			ServerDao serverDao = new ServerDaoImpl(this);
			long timestamp = System.currentTimeMillis();
			// Both new-password copies are sent, even though they already match at this point.
			serverDao.doChangePassword(getOpid(), timestamp + "", oldpassword, newpassword, newpassword2, mChangePasswordcallBack);

		}
	}

	/**
	 * start shows the progress dialog; finish closes it before the response is handled.
	 */
	RequestCallBack<String> mChangePasswordcallBack = new RequestCallBack<String>() {

		@Override
		public void start() {
			showDialog(C4_ChangePassword.this);
		}

		@Override
		public void finish(NetResponse<String> result) {
			finishDialog();
			requestNetResult(result);
		}
	};

	@Override
	public void requestNetResult(NetResponse<String> result) {
		// A null response or null netMsg is only logged with no toast, and the screen stays open.
		if (result == null) {
			LogOut.e(TAG, "result == null");
		} else if (result.netMsg == null) {
			LogOut.e(TAG, "result.netMsg == null");
		} else if (result.netMsg.success) {
			LogOut.e(TAG, "result.netMsg.success == " + result.netMsg.success);
			requestNetSucceed(result);
		} else {
			LogOut.e(TAG, "result.netMsg.success == " + result.netMsg.success);

			// This is reached only with a non-null netMsg, and requestNetFail relies on that when
			// it reads desc.
			requestNetFail(result);
		}
	}

	@Override
	public void requestNetSucceed(NetResponse<String> result) {
		Toast.makeText(this, "修改成功", 1000).show();
		// 用新密码更新保存的登录信息
		LoginInfo loginInfo = getLoginInfo();
		if (loginInfo != null) {
			loginInfo.password = et_newpassword.getText().toString().trim();
			MainApp.savePref("loginInfo_user", new Gson().toJson(loginInfo));
		}
		finish();
	}

	@Override
	public void requestNetFail(NetResponse<String> result) {
		// A blank desc falls back to 修改失败; the activity is not finished, so the user can correct
		// the input and retry.
		if (TextUtils.isEmpty(result.netMsg.desc.trim())) {
			Toast.makeText(this, "修改失败", 1000).show();
		} else {
			Toast.makeText(this, result.netMsg.desc, 1000).show();
		}
	}

}
