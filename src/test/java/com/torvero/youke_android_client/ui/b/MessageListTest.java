/*
 * Tests the message tab with prosody running. setUp logs in, finds the chat list anywhere in the
 * view tree and waits for three laid-out rows. The tests check row order and unread counts when a
 * visitor writes, and that a message in a chat on screen is not counted as unread. They also check
 * that a long-press delete survives a refresh, what the chat DAOs read back, and that a tap opens
 * ActivityChat for that visitor.
 */
package com.torvero.youke_android_client.ui.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvotor.xmpp.ActivityChat;
import com.norvotor.xmpp.dao.ChatUserBean;
import com.norvotor.xmpp.dao.ChatUserListDao;
import com.norvotor.xmpp.dao.impl.ChatUserListDaoImpl;
import com.rennevan.applib.swipe.SwipeRefreshLayout;
import com.torvero.youke_android_client.AppTestSupport;
import com.torvero.youke_android_client.MainActivity;
import com.torvero.youke_android_client.R;
import com.torvero.youke_android_client.adapter.MessageAdapter;
import com.torvero.yst.xmpp.ProsodyServer;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** 消息页: 服务器的会话列表(新的在前)和未读数, 长按删除, 点开聊天 */
@RunWith(RobolectricTestRunner.class)
public class MessageListTest extends AppTestSupport.WithXmpp {
	private MainActivity main;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		main = AppTestSupport.login(AppTestSupport.AGENT, AppTestSupport.PASSWORD);
		list = messageList(main.getWindow().getDecorView());
		// Counts laid-out child views rather than adapter rows, since text reads its values from
		// the children.
		AppTestSupport.await("chat list", () -> list.getChildCount() == 3);
	}

	/**
	 * Depth-first search from the root for the first ListView whose adapter is a MessageAdapter,
	 * returning null if there is none; this finds the list without knowing which fragment holds
	 * it.
	 */
	private static ListView messageList(View v) {
		if (v instanceof ListView && ((ListView) v).getAdapter() instanceof MessageAdapter)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView found = messageList(((ViewGroup) v).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	private String text(int row, int id) {
		// row is a child index, which equals the adapter position only while the list is scrolled
		// to the top.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void serverChatsAndUnreadCounts() throws Exception {
		assertEquals("访客0001", text(0, R.id.tv_name));
		assertEquals("好的，谢谢", text(0, R.id.tv_content));
		assertEquals("访客0002", text(1, R.id.tv_name));
		assertEquals(R.drawable.icon_offline, shadowOf(((ImageView) list.getChildAt(1)
				.findViewById(R.id.iv_status)).getDrawable()).getCreatedFromResId());
		// Before any visitor writes there is no unread count, so the main badge is hidden.
		assertEquals(View.GONE, MainActivity.tv_no_read_count.getVisibility());

		// 聊天页没开时访客来消息: 会话到最前, 行上和主页上都显示 1
		visitor1Says("还在吗");
		// The message comes from the visitor's own prosody session, so the badge only changes if
		// the app's chat connection receives it.
		AppTestSupport.await("unread badge", () -> "1".equals(MainActivity.tv_no_read_count.getText().toString()));
		assertEquals(View.VISIBLE, MainActivity.tv_no_read_count.getVisibility());
		// The chat that got the new message moves ahead of visitor 0001's.
		assertEquals("访客0002", text(0, R.id.tv_name));
		assertEquals("还在吗", text(0, R.id.tv_content));
		assertEquals("1", text(0, R.id.tv_noread_count));
	}

	/** 第二个访客(访客0002)上线发一条消息再下线 */
	private static void visitor1Says(String body) throws Exception {
		// account(section, index) gives [0] the user and [1] the password; index 1 is the second
		// visitor, which is where the method name comes from. The recipient is the first agent's
		// user.
		String[] visitor = ProsodyServer.account("visitors", 1);
		XMPPConnection peer = ProsodyServer.connect(visitor[0], visitor[1], "android", null);
		Message m = new Message(ProsodyServer.account("agents", 0)[0] + "@xmpp.example", Message.Type.chat);
		m.setBody(body);
		peer.sendPacket(m);
		peer.disconnect();
	}

	@Test
	public void messageFromTheChatOnScreenAfterAPauseIsNotUnread() throws Exception {
		list.getChildAt(1).findViewById(R.id.rl_content).performClick();
		// The chat for row 1 is built from the Intent the click started, then paused and resumed,
		// so it is on screen again when the message arrives.
		Robolectric.buildActivity(ActivityChat.class, shadowOf(main).getNextStartedActivity()).setup().pause().resume();
		visitor1Says("还在吗");
		AppTestSupport.await("message", () -> "还在吗".equals(text(0, R.id.tv_content)));
		// Neither the main badge nor the row shows an unread count.
		assertEquals(View.GONE, MainActivity.tv_no_read_count.getVisibility());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_noread_count).getVisibility());
	}

	@Test
	public void longPressDeletesAndRefreshKeepsItGone() throws Exception {
		// 手指按住不放再抬起: 只弹删除框, 不打开聊天
		View row = list.getChildAt(0).findViewById(R.id.rl_content);
		AppTestSupport.touch(row, MotionEvent.ACTION_DOWN);
		// Advancing the Looper clock by one second while the finger stays down lets the long-press
		// timeout fire before the UP.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AppTestSupport.touch(row, MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idle();
		// The UP that ends a long press must not count as a click, so no ActivityChat is started.
		assertNull(shadowOf(main).getNextStartedActivity());
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
		AppTestSupport.await("row removed", () -> list.getChildCount() == 2);
		// The deleted row was visitor 0001's, so visitor 0002 now comes first.
		assertEquals("访客0002", text(0, R.id.tv_name));

		// 下拉刷新: 服务器仍有这个会话, 本地删除的不再显示
		final SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
		long t = SystemClock.uptimeMillis();
		// A manual pull at x 100: DOWN at y 100, MOVEs to 250 and 400, then UP at 400, a 300 px
		// drag, with every event sharing the same down time.
		for (int[] ev : new int[][] { { MotionEvent.ACTION_DOWN, 100 }, { MotionEvent.ACTION_MOVE, 250 },
				{ MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			MotionEvent e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), ev[0], 100, ev[1], 0);
			refresh.dispatchTouchEvent(e);
			e.recycle();
		}
		// The refresh must already be running once the UP is handled, before any reply arrives.
		assertTrue(refresh.isRefreshing());
		AppTestSupport.await("refresh reply", () -> !refresh.isRefreshing());
		// Uses the adapter count, so rows off screen count too; two rows mean the server's copy of
		// the deleted chat is not shown again.
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void storedChatsReadBackForEachVisitor() throws Exception {
		ChatUserListDao dao = new ChatUserListDao(main);
		// The first stored row for each visitor uid holds the message text loaded from the server
		// at login.
		assertEquals("好的，谢谢", dao.getData("v1001_01", 1).get(0).sendMsg);
		assertEquals("请问还有货吗？", dao.getData("v1001_02", 1).get(0).sendMsg);
		// ChatUserListDaoImpl reads back a single bean per uid, holding the same stored message.
		ChatUserBean bean = new ChatUserListDaoImpl(main).getUserBean("v1001_02");
		assertEquals("v1001_02", bean.uid);
		assertEquals("请问还有货吗？", bean.sendMsg);
	}

	@Test
	public void tapOpensTheChatWithThatVisitor() throws Exception {
		list.getChildAt(0).findViewById(R.id.rl_content).performClick();
		ActivityChat chat = AppTestSupport.follow(main, ActivityChat.class);
		// Tapping row 0 passes that visitor's uid as the "no" extra, and the chat title shows the
		// visitor's name.
		assertEquals("v1001_01", chat.getIntent().getStringExtra("no"));
		assertEquals("访客0001", ((TextView) chat.findViewById(R.id.yst_comm_title)).getText().toString());
	}
}
