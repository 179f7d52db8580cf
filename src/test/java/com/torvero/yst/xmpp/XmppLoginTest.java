package com.torvero.yst.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.torvero.android.yst.YoukeApi;
import com.torvero.yst.api.BaseApi;
import com.torvero.yst.api.Const;
import com.torvero.yst.dao.ChatMsgListDao;
import com.torvero.yst.dao.beans.ChatMsgBean;
import com.torvero.yst.listener.ListenerManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The SDK's chat connection through BaseApi, against prosody; a plain Smack client plays the other side. */
@RunWith(RobolectricTestRunner.class)
public class XmppLoginTest {
	private static ProsodyServer prosody;

	private Context ctx;
	private YoukeApi api;
	private final List<String> events = new ArrayList<>();
	private final List<String> msgs = new ArrayList<>();
	private XMPPConnection peer;

	@BeforeClass
	public static void startProsody() throws Exception {
		prosody = ProsodyServer.start();
	}

	@AfterClass
	public static void stopProsody() throws Exception {
		prosody.stop();
	}

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		Const.comId = "1001";
		ListenerManager.getInstance().removeListenerNetworkStatus();
		ListenerManager.getInstance().removeMessageListener();
		api = YoukeApi.getInstance(ctx);
		api.initDb();
		api.setLoginOnOtherDeviceListener(null);
		api.addListenerNetworkStatus(new ListenerManager.ListenerNetworkStatus() {
			public void onNetworkOpen() { events.add("networkOpen"); }
			public void onNetworkClose() { events.add("networkClose"); }
			public void onConnecting() { events.add("connecting"); }
			public void onConnectSucess() { events.add("connected"); }
			public void onConnectFailed() { events.add("connectFailed"); }
			public void onLogining() { events.add("logining"); }
			public void onLoginSucess() { events.add("loggedIn"); }
			public void onLoginFailed() { events.add("loginFailed"); }
		});
		api.addMessageListener(new BaseApi.MessageListener() {
			public void onFailed(String msgId, String xml) { msgs.add("failed " + msgId); }
			public void onGroupChatMsg(String from, String room, String msgId, String body, String stamp, String xml) { msgs.add("group " + msgId); }
			public void onSingleChatMsg(String from, String md5, String msgId, String body, String stamp, String xml) { msgs.add("single " + from + " " + msgId + " " + body); }
			public void onOtherMsg(String type, String from, String msgId, String body, String stamp, String xml) { msgs.add(type + " " + from + " " + msgId + " " + body); }
		});
	}

	@After
	public void tearDown() {
		XmppLogin.getInstance(ctx).loginOut();
		if (peer != null) {
			peer.disconnect();
		}
	}

	@Test
	public void agentLogsInSendsReceivesWithReceiptsAndLogsOut() throws Exception {
		String[] agent = ProsodyServer.account("agents", 0);
		String[] visitor = ProsodyServer.account("visitors", 0);
		Const.sta_userNo = agent[0];
		new ChatMsgListDao(ctx).clearAllMsg();

		assertEquals(Arrays.asList("ok"), login(agent[0], agent[1]));
		assertEquals(Arrays.asList("connecting", "connected", "logining", "loggedIn"), events);
		assertTrue(XmppLogin.getInstance(ctx).hasLogin());

		BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();
		peer = ProsodyServer.connect(visitor[0], visitor[1], "test", inbox);

		// the visitor receives the message with its id and subject
		final List<String> sent = new ArrayList<>();
		api.sendMsg("xl-m1", visitor[0], "你好", "aaa_bbb", new BaseApi.SendMessageListener() {
			public void onBeforeSend(String msgId, String toUser, String body) { sent.add("before"); }
			public void onSucess(String msgId, String toUser, String body) { sent.add("ok"); }
			public void onFailed(String msgId, String toUser, String body, String err) { sent.add("failed " + err); }
		});
		assertEquals(Arrays.asList("before", "ok"), sent);
		Message got = inbox.poll(10, TimeUnit.SECONDS);
		assertEquals("xl-m1", got.getPacketID());
		assertEquals("aaa_bbb", got.getSubject());
		assertEquals("你好", got.getBody());

		// the visitor's receipt (same id) reaches onOtherMsg
		peer.sendPacket(chat(agent[0], "xl-m1", "你好"));
		waitFor(() -> msgs.size() == 1);
		assertEquals("chat " + visitor[0] + " xl-m1 你好", msgs.get(0));

		// new messages: listener, stored (pages newest first) and answered with a receipt
		for (int i = 1; i <= 3; i++) {
			peer.sendPacket(chat(agent[0], "xl-v" + i, "问题" + i));
		}
		waitFor(() -> msgs.size() == 4);
		assertEquals("single " + visitor[0] + " xl-v3 问题3", msgs.get(3));
		ChatMsgListDao dao = new ChatMsgListDao(ctx);
		dao.mPageSize = 2;
		assertEquals(Arrays.asList("xl-v2", "xl-v3"), ids(dao.getData(visitor[0], "", 1)));
		assertEquals(Arrays.asList("xl-v1"), ids(dao.getData(visitor[0], "", 2)));
		Message receipt = inbox.poll(10, TimeUnit.SECONDS);
		assertEquals("xl-v1", receipt.getPacketID());
		assertEquals("问题1", receipt.getBody());

		api.loginOut();
		assertFalse(XmppLogin.getInstance(ctx).hasLogin());
		assertFalse(XmppLogin.getInstance(ctx).hasReg());
	}

	@Test
	public void chatListenerHearsRepliesOnItsOwnChatAndASendWithNoChatFails() throws Exception {
		String[] agent = ProsodyServer.account("agents", 0);
		String[] visitor = ProsodyServer.account("visitors", 0);
		Const.sta_userNo = agent[0];
		assertEquals(Arrays.asList("ok"), login(agent[0], agent[1]));
		peer = ProsodyServer.connect(visitor[0], visitor[1], "test", null);

		// the visitor answers on the chat the listener opened before RegListener
		final List<String> heard = new CopyOnWriteArrayList<>();
		XmppChatListener chat = new XmppChatListener(ctx, visitor[0], (from, body) -> heard.add(body));
		chat.RegListener();
		peer.sendPacket(chat(agent[0], "xl-r1", "在的"));
		waitFor(() -> !heard.isEmpty());
		assertEquals(Arrays.asList("在的"), heard);
		chat.UnRegListener();

		// no peer: the chat cannot be opened, so the send is reported failed
		final List<String> sent = new ArrayList<>();
		api.sendMsg("xl-m2", null, "你好", "", new BaseApi.SendMessageListener() {
			public void onBeforeSend(String msgId, String toUser, String body) { sent.add("before"); }
			public void onSucess(String msgId, String toUser, String body) { sent.add("ok"); }
			public void onFailed(String msgId, String toUser, String body, String err) { sent.add("failed"); }
		});
		assertEquals(Arrays.asList("before", "failed"), sent);
	}

	@Test
	public void loginElsewhereReachesListenerAndStopsAutoLogin() throws Exception {
		String[] agent = ProsodyServer.account("agents", 1);
		final List<String> kicked = new ArrayList<>();
		api.setLoginOnOtherDeviceListener((e, msg) -> kicked.add(msg));
		assertEquals(Arrays.asList("ok"), login(agent[0], agent[1]));

		peer = ProsodyServer.connect(agent[0], agent[1], "android", null);
		waitFor(() -> !kicked.isEmpty());
		assertEquals(Arrays.asList("conflict"), kicked);
		assertFalse(XmppLogin.getInstance(ctx).hasLogin());

		final List<String> auto = new ArrayList<>();
		api.login(listener(auto));
		waitFor(() -> !auto.isEmpty());
		assertEquals(Arrays.asList("failed 3"), auto);
		assertFalse(XmppLogin.getInstance(ctx).isLogining());
	}

	@Test
	public void wrongPasswordReachesOnFailed() throws Exception {
		String[] agent = ProsodyServer.account("agents", 0);
		assertEquals(Arrays.asList("failed 2"), login(agent[0], "wrong-" + agent[1]));
		assertEquals(Arrays.asList("connecting", "connected", "logining", "loginFailed"), events);
		assertFalse(XmppLogin.getInstance(ctx).hasLogin());
	}

	private List<String> login(String user, String pwd) throws Exception {
		List<String> result = new ArrayList<>();
		api.login(user, pwd, null, listener(result));
		waitFor(() -> !result.isEmpty());
		return result;
	}

	private static BaseApi.LoginListener listener(final List<String> result) {
		return new BaseApi.LoginListener() {
			public void onSucess() { result.add("ok"); }
			public void onFailed(int what, String msg) { result.add("failed " + what); }
		};
	}

	private static Message chat(String toUser, String id, String body) {
		Message m = new Message(toUser + "@xmpp.example", Message.Type.chat);
		m.setPacketID(id);
		m.setBody(body);
		return m;
	}

	private static List<String> ids(List<ChatMsgBean> beans) {
		List<String> ids = new ArrayList<>();
		for (ChatMsgBean b : beans) {
			ids.add(b.msgId);
		}
		return ids;
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
