/*
 * Checks that a chat message for a chat that is not open posts notification 1101, whose tap intent
 * opens ActivityChat, and that tips either post that notification or open ActivityTips directly.
 * setUp sets the company id and fetches the shared YoukeApi for the application and the
 * NotificationManager. Each test drives the SDK through that api and reads notifications and
 * intents through Robolectric shadows. The message test logs an agent in, then connects a visitor
 * account over XMPP and sends packets built by chat. The visitor connection is closed in finally,
 * so a failing assertion still disconnects it.
 */
package com.torvero.android.yst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norvotor.xmpp.ActivityChat;
import com.torvero.android.yst.ui.tips.ActivityTips;
import com.torvero.youke_android_client.AppTestSupport;
import com.torvero.youke_android_client.R;
import com.torvero.yst.api.Const;
import com.torvero.yst.xmpp.ProsodyServer;
import com.torvero.yst.xmpp.XmppLogin;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 通知与提示: 没打开的聊天来了消息 -> 通知, 点通知进聊天; 提示页显示文字和图片 */
@RunWith(RobolectricTestRunner.class)
public class SdkNotifyTest extends AppTestSupport.WithXmpp {
	private Application app;
	private YoukeApi api;
	private NotificationManager nm;

	@Before
	public void setUp() throws Exception {
		// Const.comId is a static field that other test classes set as well, so it is set again
		// before each test.
		Const.comId = "1001";
		app = RuntimeEnvironment.getApplication();
		api = YoukeApi.getInstance(app);
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void messageForAChatNotOpenPostsANotificationThatOpensIt() throws Exception {
		String[] kf = ProsodyServer.account("agents", 0);
		String[] visitor = ProsodyServer.account("visitors", 0);
		api.login(kf[0], kf[1], null, null);
		// Login completes asynchronously, so the test polls hasLogin before the visitor sends
		// anything.
		AppTestSupport.await("login", () -> XmppLogin.getInstance(app).hasLogin());
		XMPPConnection peer = ProsodyServer.connect(visitor[0], visitor[1], "test", null);
		try {
			// 访客找客服
			peer.sendPacket(chat(kf[0], "n-1", "在吗", null));
			// The notification is posted only after the packet has been received and handled, so
			// the test polls for id 1101 instead of reading it at once.
			AppTestSupport.await("notification", () -> shadowOf(nm).getNotification(1101) != null);
			Notification n = shadowOf(nm).getNotification(1101);
			assertEquals("有客云", shadowOf(n).getContentTitle().toString());
			// The text is the sender account, then " 发来消息:", then the body: a visitor sending "在吗"
			// gives "<visitor> 发来消息:在吗".
			assertEquals(visitor[0] + " 发来消息:在吗", shadowOf(n).getContentText().toString());
			Intent tap = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(ActivityChat.class.getName(), tap.getComponent().getClassName());
			assertEquals(visitor[0], tap.getStringExtra("no"));
			// Extra "1" is "0" for this message, which has no subject; the point-to-point message
			// below gives "1".
			assertEquals("0", tap.getStringExtra("1"));

			// 点对点: subject = 对方md5_我的md5, 点开是点对点聊天
			peer.sendPacket(chat(kf[0], "n-2", "{\"image\":{\"url\":\"x.png\"}}", "peermd5_mymd5"));
			// The second message reuses id 1101, so the test waits for that notification's text to
			// change.
			AppTestSupport.await("peer notification", () -> shadowOf(shadowOf(nm).getNotification(1101)).getContentText().toString().endsWith("发来图片"));
			tap = shadowOf(shadowOf(nm).getNotification(1101).contentIntent).getSavedIntent();
			assertEquals("1", tap.getStringExtra("1"));
			assertEquals("peermd5", tap.getStringExtra("touid"));
		} finally {
			peer.disconnect();
		}
	}

	@Test
	public void tipsShowTheirTextAndImage() {
		// 有文字: 先发通知, 点开是提示页, 打开后通知消失
		api.showTips("新品上架，满100减20", "");
		// showTips posts its work to the main looper; idle runs it before the notification is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent tap = shadowOf(shadowOf(nm).getNotification(1101).contentIntent).getSavedIntent();
		assertEquals(ActivityTips.class.getName(), tap.getComponent().getClassName());
		// The activity is built from the saved tap intent. Once it is open, notification 1101 is
		// gone.
		ActivityTips tips = Robolectric.buildActivity(ActivityTips.class, tap).setup().get();
		assertEquals("新品上架，满100减20", ((TextView) tips.findViewById(R.id.yst_txt_note)).getText().toString());
		// An empty image URL leaves the image view GONE.
		assertEquals(View.GONE, tips.findViewById(R.id.yst_img_user).getVisibility());
		assertNull(shadowOf(nm).getNotification(1101));

		// 只有图片 / 商品提示: 直接打开提示页, 点任意处关闭
		api.showTips("", "http://api.chat-service.example/files/goods1.png");
		// With empty text there is no notification step; the application context starts
		// ActivityTips directly.
		assertEquals(ActivityTips.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		api.showGoodsTips("蓝牙耳机 Pro", "http://api.chat-service.example/files/goods1.png");
		// The goods tip starts another ActivityTips, which AppTestSupport.follow returns.
		tips = AppTestSupport.follow(tips, ActivityTips.class);
		assertEquals("蓝牙耳机 Pro", ((TextView) tips.findViewById(R.id.yst_txt_note)).getText().toString());
		// Unlike the text-only tip, an image URL makes yst_img_user VISIBLE.
		assertEquals(View.VISIBLE, tips.findViewById(R.id.yst_img_user).getVisibility());
		// A click on the root layout finishes the tips screen.
		tips.findViewById(R.id.yst_rootLayout).performClick();
		assertTrue(tips.isFinishing());
	}

	/**
	 * Addresses the message to the account at the test XMPP domain with the given packet id. The
	 * subject is set only when it is non-null, so a null subject yields a plain chat message.
	 */
	private static Message chat(String to, String id, String body, String subject) {
		Message m = new Message(to + "@xmpp.example", Message.Type.chat);
		m.setPacketID(id);
		m.setBody(body);
		if (subject != null)
			m.setSubject(subject);
		return m;
	}
}
