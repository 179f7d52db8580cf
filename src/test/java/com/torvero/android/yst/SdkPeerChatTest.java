/*
 * Exercises point-to-point chat: binding the phone's login to a shop user id, loading the
 * conversation list, opening a chat from a list row or by user id, unread counts and deleting a
 * peer. host is a plain Activity that serves as the context for YoukeApi, so activities the SDK
 * starts are read from host's shadow. peerSays logs an agent in, binds member09 and has a visitor
 * send one subject-tagged message. Everything the visitor receives lands in inbox, and tearDown
 * closes that connection. bind and load turn the api's callbacks into blocking calls by polling.
 */
package com.torvero.android.yst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvotor.xmpp.ActivityChat;
import com.torvero.android.yst.libs.pullView.ListViewEx;
import com.torvero.android.yst.ui.users.ActivityChatList;
import com.torvero.youke_android_client.AppTestSupport;
import com.torvero.youke_android_client.R;
import com.torvero.yst.api.Const;
import com.torvero.yst.dao.ChatUserListDao;
import com.torvero.yst.dao.Chat_BindDao;
import com.torvero.yst.dao.beans.ChatMsgBean;
import com.torvero.yst.dao.beans.ChatUserListBean;
import com.torvero.yst.utils.Md5Util;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** 点对点: 绑定/解绑, 会话列表, 打开与某用户的聊天, 未读数和删除 */
@RunWith(RobolectricTestRunner.class)
public class SdkPeerChatTest extends AppTestSupport.WithXmpp {
	private Activity host;
	private YoukeApi api;
	private XMPPConnection visitorConn;
	/**
	 * Handed to ProsodyServer.connect in peerSays and polled by the reply test. A blocking queue
	 * is used because the connection adds to it while the test thread reads it.
	 */
	private final BlockingQueue<Message> inbox = new LinkedBlockingQueue<Message>();

	@Before
	public void setUp() throws Exception {
		Const.comId = "1001";
		host = Robolectric.buildActivity(Activity.class).setup().get();
		api = YoukeApi.getInstance(host);
	}

	@Test
	public void bindThenOpenThePeerListAndAPeerChat() throws Exception {
		// The checks run in order: first no registered user, then a registered user who is not
		// bound, then a bind with an empty uid. Each check shows its own toast.
		api.showDot2DotChatUserList();
		assertEquals("本手机还没注册到服务器，无法打开聊天列表!", toast());
		// Setting sta_userNo gets past the registration check, so the next call fails on the bind
		// check instead.
		Const.sta_userNo = "kf1001_01";
		api.showDot2DotChatUserList();
		assertEquals("你的手机登录用户还没绑定到服务器哦,必须先绑定好自己的登录用户，才可以打开聊天列表!", toast());
		api.bindUid("", "店主", "", "", "", "", "", null);
		assertEquals("绑定失败：用户id不能为空！", toast());

		bind("member09");
		api.showDot2DotChatUserList();
		// showDot2DotChatUserList started ActivityChatList from host; follow returns that
		// activity.
		final ActivityChatList list = AppTestSupport.follow(host, ActivityChatList.class);
		final ListView lv = (ListView) list.findViewById(R.id.yst_listView);
		// The list fills from the server asynchronously. member09 has two peers.
		AppTestSupport.await("peers", () -> lv.getAdapter().getCount() == 2);
		// The row is found by its rendered name, so the test does not depend on row order.
		int chen = row(lv, "陈先生");
		shadowOf(lv).performItemClick(chen);
		Intent chat = shadowOf(list).getNextStartedActivity();
		assertEquals(ActivityChat.class.getName(), chat.getComponent().getClassName());
		assertEquals("v1001_01", chat.getStringExtra("no"));
		// touid is the MD5 of comId followed by the member uid: "1001" + "member01".
		assertEquals(Md5Util.getMD5Str("1001member01"), chat.getStringExtra("touid"));
		assertEquals("1", chat.getStringExtra("1"));

		// 按对方的商城用户号打开聊天
		api.showDot2DotChatUserMsg("member02");
		AppTestSupport.await("peer chat", () -> shadowOf(host).peekNextStartedActivity() != null);
		chat = shadowOf(host).getNextStartedActivity();
		assertEquals(ActivityChat.class.getName(), chat.getComponent().getClassName());
		assertEquals("v1001_02", chat.getStringExtra("no"));
		assertEquals("刘女士", chat.getStringExtra("name"));
		assertEquals(Md5Util.getMD5Str("1001member02"), chat.getStringExtra("touid"));
		// An unknown uid starts nothing and instead toasts the uid followed by ":不存在，应该是没绑定到服务器!".
		api.showDot2DotChatUserMsg("nobody");
		AppTestSupport.await("toast", () -> "nobody:不存在，应该是没绑定到服务器!".equals(ShadowToast.getTextOfLatestToast()));

		// After unbinding, opening a chat is refused at once by the bind check, with a toast.
		api.unBindUid();
		assertFalse(Chat_BindDao.isBindUid(host));
		api.showDot2DotChatUserMsg("member02");
		assertEquals("你的手机登录用户还没绑定到服务器哦,必须先绑定好自己的登录用户，才可以和对方聊天!", toast());
	}

	@Test
	public void peerMessageCountsAsUnreadUntilThePeerIsDeleted() throws Exception {
		String peer = peerSays("还有货吗");
		// The first row of page 1 is the member01 conversation, carrying the message just sent.
		ChatUserListBean chen = load().get(0);
		assertEquals(peer, chen.opId);
		assertEquals("还有货吗", chen.lastMsg);

		final List<Boolean> deleted = new ArrayList<Boolean>();
		// The callback has already run when deleteRegUser returns, because the list is read on the
		// next line without waiting.
		api.deleteRegUser(peer, new ChatUserListDao.IDeleteUserMessage() {
			public void exec(boolean isOk, String msg) {
				deleted.add(isOk);
			}
		});
		assertEquals("[true]", deleted.toString());
		// Two rows minus the deleted one leaves one. Its message was the only unread one, so the
		// total drops to 0.
		assertEquals(1, load().size());
		assertEquals(0, api.getTotalNoReadCount());
	}

	@Test
	public void peerChatShowsTheMessageRepliesUnderTheSubjectAndClearsUnread() throws Exception {
		String peer = peerSays("还有货吗");
		api.showDot2DotChatUserMsg("member01");
		AppTestSupport.await("peer chat", () -> shadowOf(host).peekNextStartedActivity() != null);
		ActivityController<ActivityChat> chat = Robolectric.buildActivity(ActivityChat.class,
				shadowOf(host).getNextStartedActivity()).setup();
		// ListViewEx wraps the actual ListView; getRefreshableView returns the inner list.
		ListView lv = ((ListViewEx) chat.get().findViewById(R.id.yst_listView)).getRefreshableView();
		// The last adapter item is the newest message.
		assertEquals("还有货吗", ((ChatMsgBean) lv.getAdapter().getItem(lv.getAdapter().getCount() - 1)).message);

		((EditText) chat.get().findViewById(R.id.yst_ed_msg)).setText("有货");
		// The send button is looked up inside yst_layout_send.
		chat.get().findViewById(R.id.yst_layout_send).findViewById(R.id.yst_btn_send).performClick();
		// 访客还会收到命令和 p-1 的回执: 取回复
		AppTestSupport.await("reply", () -> inbox.stream().anyMatch(m -> "有货".equals(m.getBody())));
		Message reply = inbox.stream().filter(m -> "有货".equals(m.getBody())).findFirst().get();
		// The reply's subject reverses the incoming one: the sender's own MD5 comes first, then
		// the peer's.
		assertEquals(Md5Util.getMD5Str("1001member09") + "_" + peer, reply.getSubject());
		// Once the chat screen has been shown and closed, the unread total is 0.
		chat.pause().stop().destroy();
		assertEquals(0, api.getTotalNoReadCount());
	}

	@Test
	public void aLoginBoundToAnotherUidSeesNoneOfTheEarlierUidsConversations() throws Exception {
		peerSays("还有货吗");
		// Rebinds the same login to a different uid without logging out.
		bind("member08");
		assertEquals(0, api.getTotalNoReadCount());
		// 服务器给 member08 的会话: member01, member02, member09
		assertEquals(3, load().size());
	}

	/** 客服在登录页登录并绑定 member09, 会话列表从服务器载入; 访客(member01)发来一条点对点消息, 未读数到 1. 返回访客的 md5 */
	private String peerSays(String body) throws Exception {
		String[] kf = ProsodyServer.account("agents", 0);
		String[] visitor = ProsodyServer.account("visitors", 0);
		AppTestSupport.login(AppTestSupport.AGENT, AppTestSupport.PASSWORD);
		AppTestSupport.await("login", () -> XmppLogin.getInstance(host).hasLogin());
		// The api is fetched again after the login screen has logged in.
		api = YoukeApi.getInstance(host);
		bind("member09");
		// Before any message arrives, member09 has two conversations and nothing unread.
		assertEquals(2, load().size());
		assertEquals(0, api.getTotalNoReadCount());

		String peer = Md5Util.getMD5Str("1001member01");
		visitorConn = ProsodyServer.connect(visitor[0], visitor[1], "test", inbox);
		Message m = new Message(kf[0] + "@xmpp.example", Message.Type.chat);
		m.setPacketID("p-1");
		m.setBody(body);
		// Subject is sender MD5, then "_", then receiver MD5: MD5("1001member01") + "_" +
		// MD5("1001member09").
		m.setSubject(peer + "_" + Md5Util.getMD5Str("1001member09"));
		visitorConn.sendPacket(m);
		// The unread total rises to 1 only after the agent's side has handled the packet.
		AppTestSupport.await("unread", () -> api.getTotalNoReadCount() == 1);
		return peer;
	}

	@After
	public void tearDown() {
		if (visitorConn != null)
			visitorConn.disconnect();
	}

	private void bind(String uid) throws InterruptedException {
		final List<Boolean> ok = new ArrayList<Boolean>();
		// The callback records isOk; the test polls until it has run, then requires success.
		api.bindUid(uid, "店主", "", "13800000009", "", "", "", (isOk, obj) -> ok.add(isOk));
		AppTestSupport.await("bound", () -> !ok.isEmpty());
		assertTrue(ok.get(0));
		assertTrue(Chat_BindDao.isBindUid(host));
	}

	/** 第一页会话(超过60秒没刷新时先从服务器刷新) */
	private List<ChatUserListBean> load() throws InterruptedException {
		final List<ChatUserListBean> rows = new ArrayList<ChatUserListBean>();
		// A one-element array lets the lambda set the flag, since a captured local must be
		// effectively final.
		final boolean[] done = { false };
		// Requests page 1 with up to 20 rows.
		api.getMyMessageDataList(1, 20, (isOk, list) -> {
			rows.addAll(list);
			done[0] = true;
		});
		AppTestSupport.await("list", () -> done[0]);
		return rows;
	}

	private static int row(ListView lv, String name) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Passing a null convertView makes the adapter build a fresh row each time, so tv_name
			// is read from that row.
			View v = lv.getAdapter().getView(i, null, lv);
			if (name.equals(((TextView) v.findViewById(R.id.tv_name)).getText().toString()))
				return i;
		}
		// Fails with the name when no row matches.
		throw new AssertionError(name);
	}

	private static String toast() {
		// Toasts are shown through the main looper, so it is drained before the latest toast is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}
}
