/*
 * Drives the chat screen end to end, with the agent logged in through AppTestSupport and a visitor
 * played by a Smack connection to the test XMPP server. open builds ActivityChat from the same
 * extras a message-list row would use. Outgoing traffic is checked through inbox and nextChat, and
 * incoming traffic is injected with visitorSends. Rows are read back through the adapter of the
 * wrapped ListView, and rowView builds fresh row views so that bound state can be inspected.
 * Stored messages are seeded through ChatMsgListDao before the screen opens, because the screen
 * shows them when it is built.
 */
package com.norvotor.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rennevan.applib.MainApp;
import com.torvero.android.yst.libs.pullView.ListViewEx;
import com.torvero.android.yst.ui.chat.chatcs.FaceImageUtils;
import com.torvero.youke_android_client.AppTestSupport;
import com.torvero.youke_android_client.MainActivity;
import com.torvero.youke_android_client.R;
import com.torvero.youke_android_client.ui.d.D1_ClientDataAty;
import com.torvero.yst.api.Const;
import com.torvero.yst.dao.ChatMsgListDao;
import com.torvero.yst.dao.beans.ChatMsgBean;
import com.torvero.yst.listener.ListenerManager;
import com.torvero.yst.xmpp.ProsodyServer;
import com.torvero.yst.xmpp.XmppLogin;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** 聊天页: 历史分页, 收发文字与回执, 拍照上传, 常用语; 访客是测试里的 Smack 客户端 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest extends AppTestSupport.WithXmpp {
	/**
	 * Index 0 is the visitor's account id, used as touid and no and as the login name in connect;
	 * index 1 is that account's password.
	 */
	private String[] visitor;
	private MainActivity main;
	/**
	 * Stays null unless visitorOnline ran, which is why tearDown checks it before disconnecting.
	 */
	private XMPPConnection peer;
	/**
	 * The visitor's connection fills this queue with every message it receives; only nextChat
	 * drains it.
	 */
	private final BlockingQueue<Message> inbox = new LinkedBlockingQueue<Message>();

	@Before
	public void setUp() throws Exception {
		visitor = ProsodyServer.account("visitors", 0);
		main = AppTestSupport.login(AppTestSupport.AGENT, AppTestSupport.PASSWORD);
		// Sending depends on XmppLogin reporting a login, which XmppSendMsg checks, so tests start
		// only once the chat connection is up.
		AppTestSupport.await("chat connection", () -> XmppLogin.getInstance(main).hasLogin());
	}

	@After
	public void tearDown() throws Exception {
		if (peer != null)
			peer.disconnect();
	}

	/** 和消息页的行一样打开聊天页 */
	private ActivityChat open() {
		// setup() runs the activity through create, start and resume, so its views and adapter
		// exist when it is returned.
		return Robolectric.buildActivity(ActivityChat.class, chatIntent()).setup().get();
	}

	private Intent chatIntent() {
		Intent i = new Intent(main, ActivityChat.class);
		// touid and no both carry the visitor id; the history test checks that name becomes the
		// title and that img is passed on to the client-data screen.
		i.putExtra("name", "访客0001");
		i.putExtra("img", "http://api.chat-service.example/files/visitor.png");
		i.putExtra("touid", visitor[0]);
		i.putExtra("no", visitor[0]);
		return i;
	}

	/** 访客上线, 收到的消息进 inbox */
	private void visitorOnline() throws Exception {
		peer = ProsodyServer.connect(visitor[0], visitor[1], "android", inbox);
	}

	/** 访客收到的下一条不是命令的消息 */
	private Message nextChat() throws InterruptedException {
		// Each pass lets posted main-thread work run before polling for 10 ms, so sends queued on
		// the UI thread can go out while the test waits, for up to 10 seconds in all.
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Message m = inbox.poll(10, TimeUnit.MILLISECONDS);
			// Bodies that start with a JSON "type" key are treated as commands and skipped, so
			// only chat text and receipts are returned.
			if (m != null && !m.getBody().startsWith("{\"type\""))
				return m;
		}
		throw new AssertionError("visitor received nothing");
	}

	private void visitorSends(String id, String body) {
		Message m = new Message(Const.sta_userNo + "@xmpp.example", Message.Type.chat);
		// The id is set explicitly because the app matches receipts and stored rows by this id.
		m.setPacketID(id);
		m.setBody(body);
		peer.sendPacket(m);
	}

	private static ListView list(Activity chat) {
		// ListViewEx wraps the pull-to-refresh behaviour; the adapter lives on the inner ListView
		// it exposes.
		return ((ListViewEx) chat.findViewById(R.id.yst_listView)).getRefreshableView();
	}

	private static ChatMsgBean row(Activity chat, int i) {
		return (ChatMsgBean) list(chat).getAdapter().getItem(i);
	}

	private static ChatMsgBean lastRow(Activity chat) {
		return row(chat, list(chat).getAdapter().getCount() - 1);
	}

	/** 消息 msgId 那一行, 由聊天页的适配器新建 */
	private static View rowView(Activity chat, String msgId) {
		// Items that are not ChatMsgBean are skipped. getView with a null convertView inflates a
		// new row, so assertions see exactly what the adapter binds for that message.
		for (int i = 0; i < list(chat).getAdapter().getCount(); i++)
			if (list(chat).getAdapter().getItem(i) instanceof ChatMsgBean && msgId.equals(row(chat, i).msgId))
				return list(chat).getAdapter().getView(i, null, list(chat));
		throw new AssertionError("no row " + msgId);
	}

	private static View findText(View v, String text) {
		// Depth-first search that returns the first TextView whose text matches exactly, or null
		// if there is none.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void historyShowsNewestPageAndPullLoadsOlder() throws Exception {
		ChatMsgListDao dao = new ChatMsgListDao(main);
		// 25 stored messages, h1 to h25; the first page holds 20 rows ending with the newest, so
		// 历史6 to 历史25 are shown.
		for (int i = 1; i <= 25; i++)
			dao.insertSendMsg(Const.sta_userNo, visitor[0], "历史" + i, "h" + i, true, "");
		final ActivityChat chat = open();
		assertEquals("访客0001", ((TextView) chat.findViewById(R.id.yst_comm_title)).getText().toString());
		assertEquals(20, list(chat).getAdapter().getCount());
		assertEquals("历史25", lastRow(chat).message);

		// 滚到顶再下拉
		list(chat).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// A downward pull on the list, once it is scrolled to the top, loads the remaining 5 older
		// rows, giving 25 rows with 历史1 first.
		AppTestSupport.pull(chat.findViewById(R.id.yst_listView), 390);
		AppTestSupport.await("older page", () -> list(chat).getAdapter().getCount() == 25);
		assertEquals("历史1", row(chat, 0).message);

		// 客户资料带上访客的 id 和头像
		chat.findViewById(R.id.yst_btn_setting).performClick();
		// The settings button forwards the visitor id as uid and the avatar url as img to the
		// client-data screen.
		Intent next = shadowOf(chat).getNextStartedActivity();
		assertEquals(D1_ClientDataAty.class.getName(), next.getComponent().getClassName());
		assertEquals(visitor[0], next.getStringExtra("uid"));
		assertEquals("http://api.chat-service.example/files/visitor.png", next.getStringExtra("img"));
	}

	@Test
	public void textGoesOutAndComesInWithReceipts() throws Exception {
		visitorOnline();
		final ActivityChat chat = open();
		// With empty input, send only shows a toast and adds no row.
		chat.findViewById(R.id.yst_btn_send).performClick();
		assertEquals("请输入发送内容", ShadowToast.getTextOfLatestToast());

		((EditText) chat.findViewById(R.id.yst_ed_msg)).setText("你好");
		chat.findViewById(R.id.yk_btn_imgbq).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The face tagged emoji_2 is appended to the input and goes out as its bracketed Chinese
		// name after the typed text.
		chat.findViewById(R.id.yst_viewpager).findViewWithTag("emoji_2").performClick();
		chat.findViewById(R.id.yst_btn_send).performClick();
		Message got = nextChat();
		assertEquals("你好[微笑]", got.getBody());
		final ChatMsgBean sent = lastRow(chat);
		assertEquals(got.getPacketID(), sent.msgId);
		// isDoing stays 1 until a message with the same id comes back.
		assertEquals(1, sent.isDoing);

		// 访客回执: 同一 id 同一内容
		visitorSends(got.getPacketID(), got.getBody());
		AppTestSupport.await("receipt", () -> sent.isDoing == 0);
		assertEquals("1", hasRec(chat, got.getPacketID()));

		// 访客发来一条: 显示, 存储, 回执给访客
		visitorSends("v-1", "在吗");
		AppTestSupport.await("visitor message", () -> "在吗".equals(lastRow(chat).message));
		Message receipt = nextChat();
		assertEquals("v-1", receipt.getPacketID());
		chat.finish();
		assertEquals("在吗", lastRow(open()).message);
	}

	@Test
	public void bracketsOutOfOrderShowAsTypedAndFaceCodesTurnChinese() throws Exception {
		// Stored text with unmatched brackets must show unchanged. Converting face codes replaces
		// only the recognised [emoji_2] and leaves the stray ] and [ untouched.
		new ChatMsgListDao(main).insertSendMsg(Const.sta_userNo, visitor[0], "[微笑]好] 了[吗", "f1", true, "");
		ActivityChat chat = open();
		assertEquals("[微笑]好] 了[吗", ((TextView) rowView(chat, "f1").findViewById(R.id.yst_txt_right)).getText().toString());
		assertEquals("好[微笑] x]y[", FaceImageUtils.convertFaceToChinse(chat, "好[emoji_2] x]y[").toString());
	}

	@Test
	public void longPressStillWorksAfterAQuickDoubleTap() throws Exception {
		new ChatMsgListDao(main).insertSendMsg(Const.sta_userNo, visitor[0], "在吗", "t1", true, "");
		View bubble = rowView(open(), "t1").findViewById(R.id.yst_layout_right);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Two taps 200 ms apart, a 1 s pause, then a press held for 850 ms; the bubble's selected
		// state shows that the long press was still recognised after the double tap.
		AppTestSupport.tap(bubble);
		looper.idleFor(Duration.ofMillis(200));
		AppTestSupport.tap(bubble);
		looper.idleFor(Duration.ofMillis(1000));
		AppTestSupport.touch(bubble, MotionEvent.ACTION_DOWN);
		looper.idleFor(Duration.ofMillis(850));
		// 长按: 气泡短暂变色
		assertTrue(bubble.isSelected());
		AppTestSupport.touch(bubble, MotionEvent.ACTION_UP);
	}

	@Test
	public void stoppingAClipAndStartingAnotherLetsTheOtherPlayOn() throws Exception {
		ChatMsgListDao dao = new ChatMsgListDao(main);
		// Two audio messages whose files do not exist, with times values 1 and 8. Tapping a twice
		// starts and stops it, then tapping b starts the second clip.
		dao.insertSendMsg(Const.sta_userNo, visitor[0], "{\"audio\":{\"fileName\":\"/none/a.amr\",\"times\":\"1\"}}", "a1", true, "");
		dao.insertSendMsg(Const.sta_userNo, visitor[0], "{\"audio\":{\"fileName\":\"/none/b.amr\",\"times\":\"8\"}}", "a2", true, "");
		ActivityChat chat = open();
		View a = rowView(chat, "a1").findViewById(R.id.yst_contain_right);
		View rowB = rowView(chat, "a2"), b = rowB.findViewById(R.id.yst_contain_right);
		AppTestSupport.tap(a);
		AppTestSupport.tap(a);
		AppTestSupport.tap(b);
		// 第一段的计时线程醒来结束后, 第二段还在放
		AppTestSupport.waitMillis(3000);
		Drawable icon = rowB.findViewById(R.id.yst_iv_aud_right).getBackground();
		assertTrue(icon instanceof AnimationDrawable && ((AnimationDrawable) icon).isRunning());
		// The last tap stops b.
		AppTestSupport.tap(b);
	}

	@Test
	public void closedChatNoLongerFollowsTheConnection() throws Exception {
		ActivityController<ActivityChat> c = Robolectric.buildActivity(ActivityChat.class, chatIntent()).setup();
		View bar = c.get().findViewById(R.id.yst_page_error);
		// Once the activity is destroyed, a network-close notice from ListenerManager must not
		// reach it, so the error bar it had keeps the GONE state.
		c.pause().stop().destroy();
		ListenerManager.getInstance().notiNetworkClose();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, bar.getVisibility());
	}

	/** 本地消息表按访客读, 清空后不再列出也不算未读 */
	@Test
	public void storedMessagesReadPerVisitorAndClearedOnesStayHidden() throws Exception {
		// A separate DAO class from the one used elsewhere in this test. Messages received from vA
		// and vB are stored for the logged-in name; getData reads page 1 per sender, and
		// getNoReadMsg lists one unread for vB until clearAllMsg hides everything.
		com.norvotor.xmpp.dao.ChatMsgListDao dao = new com.norvotor.xmpp.dao.ChatMsgListDao(main);
		String me = main.getXmppInfo().loginname;
		dao.insertRecMsg("vA", me, "甲", "n1");
		dao.insertRecMsg("vB", me, "乙", "n2");
		assertEquals("甲", dao.getData("vA", 1).get(0).message);
		assertEquals("乙", dao.getData("vB", 1).get(0).message);
		assertEquals(1, dao.getNoReadMsg("vB").size());
		dao.clearAllMsg();
		assertEquals(0, dao.getData("vB", 1).size());
		assertEquals(0, dao.getNoReadMsg("vB").size());
	}

	@Test
	public void textTypedWhileDisconnectedShowsOneFailedRow() throws Exception {
		ActivityChat chat = open();
		int rows = list(chat).getAdapter().getCount();
		// Sending while disconnected goes through the not-logged-in path, so exactly one row is
		// added with sendOK 0.
		XmppLogin.getInstance(main).disconnect();
		((EditText) chat.findViewById(R.id.yst_ed_msg)).setText("在吗");
		chat.findViewById(R.id.yst_btn_send).performClick();
		assertEquals(rows + 1, list(chat).getAdapter().getCount());
		assertEquals(0, lastRow(chat).sendOK);
	}

	private static String hasRec(Activity ctx, String msgId) {
		// Reads the hasRec column of the first row stored with this msgId.
		return new ChatMsgListDao(ctx).findList("select hasRec from ChatMsgList where msgId='" + msgId + "'")
				.get(0).get("hasRec");
	}

	/** 系统媒体库: 旧 targetSdk 的 file:// 拍照地址在发出前要它登记 */
	public static class MediaScanner extends ContentProvider {
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void photoIsUploadedAndItsUrlSent() throws Exception {
		// The provider must be registered before the photo is handled, because the app calls into
		// the media store on its way to upload.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		visitorOnline();
		ActivityChat chat = open();
		chat.findViewById(R.id.yst_chatnew_btn_more).performClick();
		chat.findViewById(R.id.yst_layout_pho).performClick();
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A 64x48 JPEG is written at the camera's EXTRA_OUTPUT path, so the result handler finds a
		// real image to upload.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent());

		Message got = nextChat();
		// The visitor receives JSON whose image.fileName is the uploaded url.
		String url = new org.json.JSONObject(got.getBody()).getJSONObject("image").getString("fileName");
		assertTrue(url, url.startsWith("http://api.chatsdk.example/files/"));
		assertFalse(photo.exists());
		// After the upload the original path is gone, and a file named after the url's last path
		// segment exists in the same directory.
		assertTrue(new File(photo.getParent(), url.substring(url.lastIndexOf('/') + 1)).exists());
	}

	@Test
	public void commonPhrasePickedGoesIntoTheInput() throws Exception {
		// 主页登录后取来的常用语, 聊天页打开时读
		AppTestSupport.await("common phrases", () -> !MainApp.getPref("common", "").isEmpty());
		final ActivityChat chat = open();
		final ViewPager pager = (ViewPager) chat.findViewById(R.id.faq_viewpager);
		// The phrase pager gets its adapter once the phrases have loaded; the first tab starts
		// checked.
		AppTestSupport.await("faq pages", () -> pager.getAdapter() != null);
		assertEquals(R.id.faq_tab_bar_lab1,
				((RadioGroup) chat.findViewById(R.id.radiogroup_faq_circle)).getCheckedRadioButtonId());

		chat.findViewById(R.id.yst_chatnew_btn_more).performClick();
		chat.findViewById(R.id.yst_layout_common).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.yst_layout_foot_faq).getVisibility());
		// Picking the second tab moves the pager to page index 1, and tapping a phrase there
		// copies its text into the input.
		chat.findViewById(R.id.faq_tab_bar_lab2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		findText(pager, "请稍等，我帮您查询一下。").performClick();
		assertEquals("请稍等，我帮您查询一下。",
				((EditText) chat.findViewById(R.id.yst_ed_msg)).getText().toString());
	}
}
