/*
 * Registration form: it checks company, email, phone and password in turn and sends them to the
 * server through serverDao.doRegist. A global layout listener scrolls the form when the soft
 * keyboard covers it, so the register button stays in view, and a touch on the background hides
 * the keyboard. On success the screen closes; on failure the server's description is shown.
 */
package com.torvero.youke_android_client.ui.b;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torvero.framework.net.NetResponse;
import com.torvero.framework.net.RequestCallBack;
import com.torvero.youke_android_client.BaseActivity;
import com.torvero.youke_android_client.R;
import com.rennevan.applib.util.ValidateUtil;

public class RegistAty extends BaseActivity implements View.OnClickListener {

	private EditText et_company, et_email, et_phone, et_pwd;
	private Button btn_regist;

	private LinearLayout ll_layout ;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);// 顶起软键盘
		setContentView(R.layout.activity_register);
		initView();
		initActionBar("注册");
	}

	private void initView() {

		et_company = (EditText) findViewById(R.id.et_company);
		et_email = (EditText) findViewById(R.id.et_email);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		btn_regist = (Button) findViewById(R.id.btn_regist);
		btn_regist.setOnClickListener(this);
		
		ll_layout = (LinearLayout) findViewById(R.id.ll_layout) ;
		ll_layout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(isShowKeyBoard()){
					hideKeyBoard();
				}
				return false;
			}
		});
		
		controlKeyboardLayout(ll_layout, btn_regist);
	}

	// 控制键盘覆盖输入框问题
	private void controlKeyboardLayout(final View root, final View scrollToView) {
		// Runs on every layout pass. The covered height is the root view's height minus the bottom
		// of the visible frame, and anything above 100 px is taken as the keyboard. For example,
		// with a 1920 px root and a frame bottom of 1100, 820 px are covered. A button at y=1200
		// that is 100 px tall gives 1300 - 1100 = 200, and the root scrolls by half, 100 px.
		// Otherwise the scroll is reset to 0.
		root.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect rect = new Rect();
						// 获取root在窗体的可视区域
						root.getWindowVisibleDisplayFrame(rect);

						// 获取root在窗体的不可视区域高度(被遮挡的高度)
						int rootInvisibleHeight = root.getRootView().getHeight()
								- rect.bottom;

						// 若不可视区域高度大于100，则键盘显示
						if (rootInvisibleHeight > 100) {
							int[] location = new int[2];
							scrollToView.getLocationInWindow(location);
							// 计算root滚动高度，使scrollToView在可见区域的底部
							int srollHeight = (location[1] + scrollToView.getHeight() )- (rect.bottom);
							root.scrollTo(0, srollHeight/2);
						} else {
							root.scrollTo(0, 0);
						}

					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_regist) {
			doRegister();
		}
	}

	private void doRegister() {
		// Text is not trimmed, so a field holding only spaces passes the empty checks. The first
		// failing check shows its message and returns before any request is sent.
		String companyStr = et_company.getText().toString();
		String emailStr = et_email.getText().toString();
		String phoneStr = et_phone.getText().toString();
		String pwdStr = et_pwd.getText().toString();
		if (TextUtils.isEmpty(companyStr)) {
			showMsg("企业/组织名称不能为空");
			return;
		}
		if (TextUtils.isEmpty(emailStr)) {
			showMsg("邮箱不能为空");
			return;
		}
		if (!ValidateUtil.isEmail(emailStr)) {
			showMsg("请输入正确的邮箱");
			return;
		}

		if (TextUtils.isEmpty(phoneStr)) {
			showMsg("手机不能为空");
			return;
		}
		if (!ValidateUtil.isPhone(phoneStr)) {
			showMsg("请输入正确的手机号");
			return;
		}

		if (TextUtils.isEmpty(pwdStr)) {
			showMsg("密码不能为空");
			return;
		}

		serverDao.doRegist(companyStr, emailStr, phoneStr, pwdStr, new RequestCallBack<String>() {
					@Override
					public void start() {
						showDialog(RegistAty.this);
					}

					@Override
					public void finish(NetResponse<String> result) {
						finishDialog();
						// On success the activity finishes, returning to the screen below it.
						if (result.netMsg.success) {
							showMsg("注册成功");
							RegistAty.this.finish();
						} else {
							showMsg(result.netMsg.desc);
						}

					}
				});
	}

}
