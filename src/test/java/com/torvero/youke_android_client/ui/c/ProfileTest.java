/*
 * Robolectric tests of the Me tab and the profile screens it opens: showing and editing the phone
 * and greeting, changing the password, uploading a header photo, going on and off duty, logging
 * out, and the expired-account error page. The helpers drive the UI as a user would. userTab
 * clicks the bottom tab and returns the third pager page. details clicks the header area and
 * follows into C1_UserInfoAty. handBack passes an edit screen's result back to C1. Tests read and
 * change the server's records through served(...) and agentRecord, which lets them make the server
 * refuse a change, expire an account or record a change. Two tests also open their own XMPP
 * connection to see what the app sends.
 */
package com.torvero.youke_android_client.ui.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.rennevan.applib.MainApp;
import com.torvero.youke_android_client.AppTestSupport;
import com.torvero.youke_android_client.MainActivity;
import com.torvero.youke_android_client.R;
import com.torvero.youke_android_client.ui.b.B1_LoginAty;
import com.torvero.youke_android_client.ui.b.LoginErrorAty;
import com.torvero.yst.xmpp.XmppLogin;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** "我" 页和个人资料: 显示, 修改, 密码, 头像, 上下班, 退出, 帐号到期 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestSupport.WithXmpp {

	/** 点底部 "我", 返回资料页 Fragment 的视图 */
	static View userTab(MainActivity main) {
		// FragmentPagerAdapter tags its pages as android:switcher:<pager id>:<position>, so
		// position 2 is the profile page. Idling first lets the click create that page.
		main.findViewById(R.id.ll_user).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.view_pager + ":2").getView();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** 点资料页头像区进入个人资料; 首次加载推迟一秒 */
	static C1_UserInfoAty details(MainActivity main, View tab) {
		tab.findViewById(R.id.rl_header).performClick();
		C1_UserInfoAty c1 = AppTestSupport.follow(main, C1_UserInfoAty.class);
		// Idles for exactly that delay, so the deferred load has started before callers wait on
		// its fields.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return c1;
	}

	/** 接口替身里这个客服的记录 */
	static Map<String, Object> agentRecord(String xmppUser) throws Exception {
		// Linear search by xmppUser that returns null when no agent matches. The returned map is
		// the one held in served("agents"), so the refusal and expiry cases change what the server
		// answers by putting into it.
		for (Map<String, Object> a : served("agents"))
			if (xmppUser.equals(a.get("xmppUser")))
				return a;
		return null;
	}

	/** C3 提交成功后把结果交回 C1 */
	static void handBack(C1_UserInfoAty c1, final Activity edit) throws Exception {
		// The edit screen finishes once the server answers, and it must report RESULT_OK before C1
		// is given the result.
		AppTestSupport.await("edit reply", edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// Uses the edit screen's launching intent as the request intent, so Robolectric can match
		// the result to C1's pending startActivityForResult.
		shadowOf(c1).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
	}

	@Test
	public void profileIsShownAndEditsAreSavedAndReloaded() throws Exception {
		MainActivity main = AppTestSupport.login(AppTestSupport.AGENT, AppTestSupport.PASSWORD);
		final View tab = userTab(main);
		// The tab fills in asynchronously, so the name is awaited first; the other tab fields are
		// then read directly.
		AppTestSupport.await("profile tab", () -> "张晓".equals(text(tab, R.id.tv_name)));
		assertEquals("演示科技", text(tab, R.id.tv_company));
		assertEquals("上班", text(tab, R.id.tv_is_work));

		final C1_UserInfoAty c1 = details(main, tab);
		final View v = c1.getWindow().getDecorView();
		AppTestSupport.await("details", () -> "13800000001".equals(text(v, R.id.tv_phone)));
		assertEquals(AppTestSupport.AGENT, text(v, R.id.tv_email));
		assertEquals("客服主管", text(v, R.id.tv_position));
		assertEquals("100001", text(v, R.id.tv_qq));
		assertEquals("您好，很高兴为您服务！", text(v, R.id.tv_helloText));

		c1.findViewById(R.id.ll_phone).performClick();
		C3_ChangeNickname phone = AppTestSupport.follow(c1, C3_ChangeNickname.class);
		assertEquals("13800000001", text(phone.getWindow().getDecorView(), R.id.et_nickname));
		// A number that is too short is refused by the screen's own check with a toast, so the
		// toast is read right after the click.
		type(phone, R.id.et_nickname, "1380000");
		phone.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请输入正确的号码", ShadowToast.getTextOfLatestToast());
		type(phone, R.id.et_nickname, "13911112222");
		phone.findViewById(R.id.btn_confirm).performClick();
		handBack(c1, phone);
		AppTestSupport.await("new phone", () -> "13911112222".equals(text(v, R.id.tv_phone)));

		c1.findViewById(R.id.ll_helloText).performClick();
		C3_ChangeWish wish = AppTestSupport.follow(c1, C3_ChangeWish.class);
		// An empty greeting is refused the same way.
		type(wish, R.id.et_content, "");
		wish.findViewById(R.id.btn_confirm).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		type(wish, R.id.et_content, "欢迎光临");
		wish.findViewById(R.id.btn_confirm).performClick();
		handBack(c1, wish);
		AppTestSupport.await("new greeting", () -> "欢迎光临".equals(text(v, R.id.tv_helloText)));

		// 服务器拒绝修改: 两个编辑页都说出原因再关掉
		agentRecord("kf1001_01").put("xmppUser", "kf_gone");
		c1.findViewById(R.id.ll_phone).performClick();
		C3_ChangeNickname refusedPhone = AppTestSupport.follow(c1, C3_ChangeNickname.class);
		// Confirms with the prefilled value unchanged. The refusal must still finish the screen.
		refusedPhone.findViewById(R.id.btn_confirm).performClick();
		AppTestSupport.await("phone refused", refusedPhone::isFinishing);
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		c1.findViewById(R.id.ll_helloText).performClick();
		C3_ChangeWish refusedWish = AppTestSupport.follow(c1, C3_ChangeWish.class);
		// Clears old toasts, because the phone refusal raised the same text. This check can then
		// pass only on the greeting's own toast.
		ShadowToast.reset();
		refusedWish.findViewById(R.id.btn_confirm).performClick();
		AppTestSupport.await("greeting refused", refusedWish::isFinishing);
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newPasswordIsStoredAndUsedForTheNextLogin() throws Exception {
		// Logs in as a second agent, whose old password is typed below.
		MainActivity main = AppTestSupport.login("kefu02@demo.example", "123456");
		C1_UserInfoAty c1 = details(main, userTab(main));
		c1.findViewById(R.id.tv_modify_pwd).performClick();
		final C4_ChangePassword c4 = AppTestSupport.follow(c1, C4_ChangePassword.class);
		type(c4, R.id.et_oldpassword, "123456");
		type(c4, R.id.et_newpassword, "abcdef");
		// Different new passwords are caught locally, so no wait is needed before reading the
		// toast.
		type(c4, R.id.et_newpassword2, "abcdeg");
		c4.findViewById(R.id.btn_confirm).performClick();
		assertEquals("两次新密码不同", ShadowToast.getTextOfLatestToast());

		type(c4, R.id.et_newpassword2, "abcdef");
		// A wrong old password is judged by the server, hence the await. The screen must stay open
		// for another try.
		type(c4, R.id.et_oldpassword, "654321");
		c4.findViewById(R.id.btn_confirm).performClick();
		AppTestSupport.await("refused", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(c4.isFinishing());

		type(c4, R.id.et_oldpassword, "123456");
		c4.findViewById(R.id.btn_confirm).performClick();
		AppTestSupport.await("password reply", c4::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The saved login info holds JSON, and it is checked by substring for the new password
		// field.
		assertTrue(MainApp.getPref("loginInfo_user", "").contains("\"password\":\"abcdef\""));

		// A fresh login screen must prefill the saved new password. Logging in with it finishes
		// the screen, which shows the server accepted the change.
		final B1_LoginAty b1 = Robolectric.buildActivity(B1_LoginAty.class).setup().get();
		assertEquals("abcdef", text(b1.getWindow().getDecorView(), R.id.b1_password_et));
		b1.findViewById(R.id.b1_login_btn).performClick();
		AppTestSupport.await("login with the new password", b1::isFinishing);
	}

	@Test
	public void chosenPhotoIsUploadedAndShownAsTheHeader() throws Exception {
		MainActivity main = AppTestSupport.login(AppTestSupport.AGENT, AppTestSupport.PASSWORD);
		final C1_UserInfoAty c1 = details(main, userTab(main));
		// The agent's profile map, whose userPhoto entry changes only when an upload is saved.
		final Map<String, Object> profile = (Map<String, Object>) agentRecord("kf1001_01").get("profile");
		final String oldPhoto = (String) profile.get("userPhoto");
		// 先取消: 什么也不上传
		c1.findViewById(R.id.rl_header).performClick();
		TakePhotoActivity take = AppTestSupport.follow(c1, TakePhotoActivity.class);
		take.findViewById(R.id.tvCancel).performClick();
		// Hands C1 whatever TakePhotoActivity returned after the cancel, so C1 runs its cancel
		// path and userPhoto stays the same.
		shadowOf(c1).receiveResult(take.getIntent(), shadowOf(take).getResultCode(), shadowOf(take).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(oldPhoto, profile.get("userPhoto"));

		c1.findViewById(R.id.rl_header).performClick();
		take = AppTestSupport.follow(c1, TakePhotoActivity.class);
		take.findViewById(R.id.tvPhoto).performClick();
		// Choosing from the gallery starts an ACTION_PICK intent, which the test answers itself.
		Intent pick = shadowOf(take).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Writes a real 40x30 JPEG to a temp file, so the upload has an image that can be decoded.
		File photo = File.createTempFile("avatar", ".jpg");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// Returning the file URI as the pick result must make TakePhotoActivity finish with the
		// chosen photo.
		shadowOf(take).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertTrue(take.isFinishing());

		shadowOf(c1).receiveResult(take.getIntent(), shadowOf(take).getResultCode(), shadowOf(take).getResultIntent());
		// The upload counts as saved when userPhoto changes. The new value must be a .jpeg URL
		// under the API's files path.
		AppTestSupport.await("photo saved", () -> !oldPhoto.equals(profile.get("userPhoto")));
		final String url = (String) profile.get("userPhoto");
		assertTrue(url, url.startsWith("http://api.chat-service.example/files/") && url.endsWith(".jpeg"));
		final ImageView header = (ImageView) c1.findViewById(R.id.iv_header);
		// The photo counts as shown only when the header ImageView holds the very Bitmap the image
		// loader cached for that URL, compared by identity.
		AppTestSupport.await("header shows the photo", () -> {
			List<Bitmap> shown = MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache());
			return !shown.isEmpty() && header.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) header.getDrawable()).getBitmap() == shown.get(0);
		});

	}

	/** push_server 收到的这个客服的下一个包 (离线存下的别人的旧消息跳过) */
	static Packet nextFrom(PacketCollector c, String user) {
		// Waits up to ten seconds per packet and skips packets whose sender does not start with
		// user@. A timeout returns null and ends the loop.
		Packet p;
		do {
			p = c.nextResult(10000);
		} while (p != null && !p.getFrom().startsWith(user + "@"));
		return p;
	}

	static String bind(String token) {
		// Builds the bind message body by plain string concatenation. With an empty token, this is
		// the form sent on going off duty.
		return "{\"type\":\"bind\",\"data\":{\"token\":\"" + token + "\",\"kind\":\"android\"}}";
	}

	/**
	 * Reads this agent's packets until one has the wanted type. A timeout leaves null and fails
	 * the assertion. The cast holds because callers pass the collector that PacketTypeFilter
	 * limits to Presence packets.
	 */
	static void assertPresence(PacketCollector c, Presence.Type type) {
		Packet p;
		while ((p = nextFrom(c, "kf1001_01")) != null && ((Presence) p).getType() != type);
		assertTrue("presence " + type, p != null);
	}

	@Test
	public void goingOffAndOnDutyUpdatesPushBindingAndPresence() throws Exception {
		final MainActivity main = AppTestSupport.login(AppTestSupport.AGENT, AppTestSupport.PASSWORD);
		AppTestSupport.await("chat login", () -> XmppLogin.getInstance(main).hasLogin());
		XMPPConnection push = new XMPPConnection(new ConnectionConfiguration("xmpp.example", 5222, "xmpp.example"));
		try {
			push.connect();
			// Both collectors are made before login, so nothing the app sends after the subscribe
			// is missed.
			PacketCollector messages = push.createPacketCollector(new PacketTypeFilter(Message.class));
			PacketCollector presences = push.createPacketCollector(new PacketTypeFilter(Presence.class));
			push.login("push_server", "push_server", "test");
			// 订阅客服的在线状态 (客服端自动同意)
			Presence subscribe = new Presence(Presence.Type.subscribe);
			subscribe.setTo("kf1001_01@xmpp.example");
			push.sendPacket(subscribe);
			assertPresence(presences, Presence.Type.available);
			final Map<String, Object> agent = agentRecord("kf1001_01");
			// Seeds a non-empty deviceToken, so the token being cleared can be observed.
			agent.put("deviceToken", "old");
			View tab = userTab(main);
			// Unchecking the notify box means off duty: the tab text changes at once, the server
			// token is cleared, an empty bind message arrives and presence turns unavailable.
			tab.findViewById(R.id.cb_notify).performClick();
			assertEquals("下班", text(tab, R.id.tv_is_work));
			AppTestSupport.await("token cleared", () -> "".equals(agent.get("deviceToken")));
			assertEquals(bind(""), ((Message) nextFrom(messages, "kf1001_01")).getBody());
			assertPresence(presences, Presence.Type.unavailable);

			// Checking it again binds the push registration ID, sends that ID in the bind message,
			// brings presence back to available and stores the show-notification flag as true.
			tab.findViewById(R.id.cb_notify).performClick();
			assertEquals("上班", text(tab, R.id.tv_is_work));
			final String regId = cn.jpush.android.api.JPushInterface.getRegistrationID(main);
			AppTestSupport.await("token bound", () -> regId.equals(agent.get("deviceToken")));
			assertEquals(bind(regId), ((Message) nextFrom(messages, "kf1001_01")).getBody());
			assertPresence(presences, Presence.Type.available);
			assertTrue(main.getSharedPreferences("isShowNotification", 0).getBoolean("isShow", false));
		} finally {
			push.disconnect();
		}
	}

	@Test
	public void aRefreshStillPendingWhenTheProfilePageGoes() throws Exception {
		final MainActivity main = AppTestSupport.login(AppTestSupport.AGENT, AppTestSupport.PASSWORD);
		AppTestSupport.await("chat login", () -> XmppLogin.getInstance(main).hasLogin());
		userTab(main);
		FragmentManager fm = main.getSupportFragmentManager();
		// Removes the page right after it was shown, while its refresh is still queued. The test
		// has no assertion and fails only if that refresh throws when the looper reaches it.
		fm.beginTransaction().remove(fm.findFragmentByTag("android:switcher:" + R.id.view_pager + ":2")).commit();
		fm.executePendingTransactions();
		// 资料页推迟一秒的刷新不能在页面离开后再跑
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void logOutAsksFirstThenClearsTheLoginAndOpensTheLoginPage() throws Exception {
		final MainActivity main = AppTestSupport.login(AppTestSupport.AGENT, AppTestSupport.PASSWORD);
		AppTestSupport.await("chat login", () -> XmppLogin.getInstance(main).hasLogin());
		C1_UserInfoAty c1 = details(main, userTab(main));
		final Map<String, Object> agent = agentRecord("kf1001_01");
		agent.put("deviceToken", "old");

		c1.findViewById(R.id.tv_exit).performClick();
		// The negative button cancels: C1 stays open and the chat login is kept.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(c1.isFinishing());
		assertTrue(XmppLogin.getInstance(main).hasLogin());

		c1.findViewById(R.id.tv_exit).performClick();
		// Confirming must finish both C1 and the main screen, clear the saved XMPP login, the chat
		// session and the server device token, and then start the login screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(c1.isFinishing());
		assertTrue(main.isFinishing());
		assertEquals("", MainApp.getPref("loginInfo_xmpp", ""));
		assertFalse(XmppLogin.getInstance(main).hasLogin());
		AppTestSupport.await("token cleared", () -> "".equals(agent.get("deviceToken")));
		AppTestSupport.follow(c1, B1_LoginAty.class);
	}

	/** 等到一个打开 LoginErrorAty 且说明里有这个电话的 Intent */
	static Intent awaitErrorPage(final String phone) throws Exception {
		// A one-element array lets the lambda store its find. Each poll drains every activity the
		// application started and keeps the last error-page intent whose desc contains the phone.
		// Any other intents drained this way are gone for later checks.
		final Intent[] found = new Intent[1];
		AppTestSupport.await("error page " + phone, () -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				if (LoginErrorAty.class.getName().equals(i.getComponent().getClassName())
						&& i.getStringExtra("desc").contains(phone))
					found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void expiredAccountOpensTheErrorPageFromTheProfile() throws Exception {
		MainActivity main = AppTestSupport.login("kefu02@demo.example", "123456");
		Map<String, Object> agent = agentRecord("kf1001_02");
		Object expires = agent.get("expires");
		// A past expiry makes this agent's account expired, and finally puts back the old value.
		agent.put("expires", "2020-01-01");
		try {
			View tab = userTab(main);
			// The two error pages are told apart by the number in desc. This one comes from the
			// tab's load, which also leaves the name empty.
			assertEquals("out_of_date", awaitErrorPage("4001234567").getStringExtra("tag"));
			assertEquals("", text(tab, R.id.tv_name));

			details(main, tab);
			// Builds the error page from the intent that the details screen's load started.
			LoginErrorAty page = Robolectric.buildActivity(LoginErrorAty.class, awaitErrorPage("4000000000")).setup().get();
			assertTrue(text(page.getWindow().getDecorView(), R.id.tv_desc).startsWith("您的帐号已到期"));
			assertEquals("", MainApp.getPref("loginInfo_xmpp", ""));
			// Back cannot leave the page: onKeyDown returns false and the page does not finish.
			assertFalse(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertFalse(page.isFinishing());
		} finally {
			agent.put("expires", expires);
		}
	}
}
