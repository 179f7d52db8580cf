/*
 * Drives the login screen against the API server and prosody. A remembered login with a wrong
 * password ends on the error page, which leads back to login. Registration rejects a malformed
 * email, and the new account can then log in and connect to chat. The phone and web links each go
 * through LoginDialogAty, one to a call Intent and the other to a WebView.
 */
package com.torvero.youke_android_client.ui.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.rennevan.applib.MainApp;
import com.torvero.youke_android_client.AppTestSupport;
import com.torvero.youke_android_client.LoginDialogAty;
import com.torvero.youke_android_client.MainActivity;
import com.torvero.youke_android_client.R;
import com.torvero.youke_android_client.WebViewActivity;
import com.torvero.yst.xmpp.XmppLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 登录页: 记住的帐号, 登录失败, 注册(新帐号连上聊天服务器), 拨打电话/访问网站 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport.WithXmpp {

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void savedLoginIsFilledInAndAWrongPasswordOpensTheErrorPage() throws Exception {
		// The remembered login is JSON stored under "loginInfo_user" with loginname, password and
		// helloText; B1_LoginAty fills both fields from it when created.
		MainApp.savePref("loginInfo_user", "{\"loginname\":\"" + AppTestSupport.AGENT
				+ "\",\"password\":\"654321\",\"helloText\":\"\"}");
		final B1_LoginAty b1 = Robolectric.buildActivity(B1_LoginAty.class).setup().get();
		assertEquals(AppTestSupport.AGENT, text(b1, R.id.b1_uname_et));
		assertEquals("654321", text(b1, R.id.b1_password_et));

		b1.findViewById(R.id.b1_login_btn).performClick();
		// peekNextStartedActivity leaves the Intent in place, so follow can still take it and
		// require it to be LoginErrorAty.
		AppTestSupport.await("login reply", () -> shadowOf(b1).peekNextStartedActivity() != null);
		LoginErrorAty error = AppTestSupport.follow(b1, LoginErrorAty.class);
		assertEquals("您的使用已到期，请及时续费", text(error, R.id.tv_desc));
		// After the failed login nothing is stored under "loginInfo_xmpp".
		assertTrue(MainApp.getPref("loginInfo_xmpp", "").isEmpty());

		error.findViewById(R.id.tv_ok).performClick();
		assertTrue(error.isFinishing());
		// The OK button both finishes the error page and starts the login screen again.
		AppTestSupport.follow(error, B1_LoginAty.class);
	}

	@Test
	public void registerChecksTheEmailThenTheNewAccountCanLogIn() throws Exception {
		B1_LoginAty b1 = Robolectric.buildActivity(B1_LoginAty.class).setup().get();
		type(b1, R.id.b1_uname_et, "x");
		b1.findViewById(R.id.b1_register_btn).performClick();
		// Pressing register empties the account field before RegistAty opens.
		assertEquals("", text(b1, R.id.b1_uname_et));
		final RegistAty regist = AppTestSupport.follow(b1, RegistAty.class);

		type(regist, R.id.et_company, "新公司");
		type(regist, R.id.et_email, "boss@new");
		type(regist, R.id.et_phone, "13900000000");
		type(regist, R.id.et_pwd, "secret");
		regist.findViewById(R.id.btn_regist).performClick();
		assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
		assertTrue(!regist.isFinishing());

		type(regist, R.id.et_email, "boss@new.example");
		regist.findViewById(R.id.btn_regist).performClick();
		// RegistAty finishes itself once the server accepts the registration, leaving a success
		// toast.
		AppTestSupport.await("register reply", regist::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		// A new login screen signs in with the registered email and password; the last await shows
		// that the new account also logs in to prosody.
		final B1_LoginAty again = Robolectric.buildActivity(B1_LoginAty.class).setup().get();
		type(again, R.id.b1_uname_et, "boss@new.example");
		type(again, R.id.b1_password_et, "secret");
		again.findViewById(R.id.b1_login_btn).performClick();
		AppTestSupport.await("login reply", again::isFinishing);
		final MainActivity main = AppTestSupport.follow(again, MainActivity.class);
		AppTestSupport.await("chat connection", () -> XmppLogin.getInstance(main).hasLogin());
	}

	@Test
	public void bottomLinksCallTheHotlineAndOpenTheWebsite() throws Exception {
		B1_LoginAty b1 = Robolectric.buildActivity(B1_LoginAty.class).setup().get();
		b1.findViewById(R.id.tv_phone).performClick();
		LoginDialogAty dialog = AppTestSupport.follow(b1, LoginDialogAty.class);
		// Cancel finishes the dialog without starting anything.
		dialog.findViewById(R.id.tvCancel).performClick();
		assertTrue(dialog.isFinishing());
		assertNull(shadowOf(dialog).getNextStartedActivity());

		// Each click on the phone link opens a new LoginDialogAty, which follow takes from b1's
		// recorded starts.
		b1.findViewById(R.id.tv_phone).performClick();
		dialog = AppTestSupport.follow(b1, LoginDialogAty.class);
		assertEquals("拨打400-000-0000", text(dialog, R.id.tvCamera));
		dialog.findViewById(R.id.tvCamera).performClick();
		Intent call = shadowOf(dialog).getNextStartedActivity();
		// The Intent uses ACTION_CALL, which dials directly, with a tel: URI of the number shown
		// on the button.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-000-0000", call.getDataString());

		b1.findViewById(R.id.tv_web).performClick();
		dialog = AppTestSupport.follow(b1, LoginDialogAty.class);
		// In the dialog opened from the web link, tvPhoto starts WebViewActivity.
		dialog.findViewById(R.id.tvPhoto).performClick();
		WebViewActivity web = AppTestSupport.follow(dialog, WebViewActivity.class);
		// Idling lets the WebView load before its last loaded URL is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://www.chat-service.example",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
