/*
 * Walks the start path with both the API server and prosody running: the launcher Intent opens the
 * guide, the last guide page leads to the login screen, and a real login goes on until the chat
 * connection is up. It also checks that saved chat credentials log in without opening the main
 * screen, and that an empty form only shows a toast.
 */
package com.torvero.youke_android_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.torvero.youke_android_client.ui.a.welcome.A2;
import com.torvero.youke_android_client.ui.b.B1_LoginAty;
import com.torvero.yst.utils.XmlUtils;
import com.torvero.yst.xmpp.XmppLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 启动: 桌面图标 -> 引导页 -> 登录 -> 主界面, 替身服务都在跑 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport.WithXmpp {

	@Test
	public void launcherLeadsThroughGuideAndLoginToTheMainScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof AppContext);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		A2 a2 = Robolectric.buildActivity(A2.class, launch).setup().get();

		ViewPager guide = (ViewPager) a2.findViewById(R.id.viewpage);
		// The click below targets a view on the last of the three pages (index 2), so the pager is
		// moved there and the Looper idled first.
		assertEquals(3, guide.getAdapter().getCount());
		guide.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		a2.findViewById(R.id.iv_launcher_3).performClick();
		B1_LoginAty b1 = AppTestSupport.follow(a2, B1_LoginAty.class);
		// This login screen is closed; login below builds its own.
		b1.finish();

		final MainActivity main = AppTestSupport.login(AppTestSupport.AGENT, AppTestSupport.PASSWORD);
		// Both conditions must hold: the XMPP session is logged in, and MainActivity's static
		// title view shows the expected text.
		AppTestSupport.await("chat connection", () -> XmppLogin.getInstance(main).hasLogin()
				&& "有客云".equals(MainActivity.tv_title.getText().toString()));
		assertEquals("消息", ((TextView) main.findViewById(R.id.tv_chats)).getText().toString());
		assertEquals("客户", ((TextView) main.findViewById(R.id.tv_search)).getText().toString());
		assertEquals("我", ((TextView) main.findViewById(R.id.tv_user)).getText().toString());
	}

	@Test
	public void returningUsersAutoLoginWhileTheGuideShows() throws Exception {
		final A2 a2 = Robolectric.buildActivity(A2.class).setup().get();
		// The first agent's XMPP credentials are stored as if left by an earlier login, and
		// autoLoginServer logs in from them.
		XmlUtils.saveToXml(a2, XmppLogin.XMPP_LOGIN_USER, "kf1001_01");
		XmlUtils.saveToXml(a2, XmppLogin.XMPP_LOGIN_PWD, "kf01pass");
		XmppLogin.getInstance(a2).autoLoginServer(null);
		AppTestSupport.await("auto-login", () -> XmppLogin.getInstance(a2).hasLogin());
		// reset cleared tv_title before the test, so it stays null only if auto-login created no
		// MainActivity.
		assertNull(MainActivity.tv_title);
	}

	@Test
	public void emptyAccountShowsAToastAndStays() {
		B1_LoginAty b1 = Robolectric.buildActivity(B1_LoginAty.class).setup().get();
		b1.findViewById(R.id.b1_login_btn).performClick();
		// With both fields empty the button only shows a toast; idling lets the toast post.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(b1).getNextStartedActivity());
	}
}
