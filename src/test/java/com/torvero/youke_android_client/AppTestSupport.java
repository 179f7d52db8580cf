/*
 * Base for the Robolectric UI tests. It starts ApiServer over HTTPS once per test class, then
 * replaces it after every test so each test begins from reloaded data. It also clears the static
 * singletons, listeners and views that the app leaves behind, so the next test's Application
 * starts clean. Per class the order is startApi (then startProsody in WithXmpp), then for each
 * test resetState, the test body and freshApi, with stopApi last. Helpers run the main Looper,
 * follow started Activities, log in through the login screen and send fake touches.
 */
package com.torvero.youke_android_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.norvotor.xmpp.db.DBHelper;
import com.norvotor.xmpp.db.DBManager;
import com.torvero.youke_android.receiver.NetBroadcastReceiver;
import com.torvero.youke_android_client.ui.b.B1_LoginAty;
import com.torvero.android.yst.ui.utils.NotificationManagerUtil;
import com.torvero.yst.api.BaseApi;
import com.torvero.yst.api.Const;
import com.torvero.yst.dao.Chat_BindDao;
import com.torvero.yst.dao.Chat_GetOPInfoDao;
import com.torvero.yst.dao.PutTmtDao;
import com.torvero.yst.dao.beans.SendHideChatTools;
import com.torvero.yst.dao.sys.AppStartInfoDao;
import com.torvero.yst.listener.ListenerManager;
import com.torvero.yst.listener.NotiListener;
import com.torvero.yst.utils.NetUtils;
import com.torvero.yst.xmpp.ProsodyServer;
import com.torvero.yst.xmpp.XmppConnUtils;
import com.torvero.yst.xmpp.XmppLogin;

import org.conscrypt.Conscrypt;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.ApiServer;

/**
 * 界面测试的基类: 每个测试一个新的 API 替身(WithXmpp 再加 prosody), 清理跨测试留下的静态状态;
 * 另有等主线程、跟着打开的界面走、经登录页登录.
 * 数据文件 stubs/api-data.json 的第一个客服: kefu01@demo.example / 123456 (XMPP kf1001_01).
 */
public abstract class AppTestSupport {
	public static final String AGENT = "kefu01@demo.example";
	public static final String PASSWORD = "123456";

	/** 正在跑的 API 替身 */
	protected static ApiServer api;
	/**
	 * Shared by every test of one class; only WithXmpp subclasses start and stop it.
	 */
	private static ProsodyServer prosody;

	/** 要聊天服务器(prosody)的测试类继承这个: 每个类起一次 */
	public abstract static class WithXmpp extends AppTestSupport {
		@BeforeClass
		public static void startProsody() throws Exception {
			prosody = ProsodyServer.start();
		}

		@AfterClass
		public static void stopProsody() throws Exception {
			prosody.stop();
		}
	}

	/**
	 * 每个测试一个新的 API 替身, 数据从文件重新载入; 在 Application 创建之前就要在跑
	 * (AppContext.onCreate 已经向 SDK 服务器提交), 所以上一个测试结束时就换好
	 */
	@BeforeClass
	public static void startApi() throws Exception {
		// 替身的 HTTPS 和应用一样用 Conscrypt (Robolectric 到测试开始才装它, JDK 的 TLS 在它之下初始化不了)
		Security.insertProviderAt(Conscrypt.newProvider(), 1);
		// This runs once per class; after that freshApi swaps the server after each test, and
		// stopApi stops whichever one is running at the end.
		api = ApiServer.start();
	}

	@AfterClass
	public static void stopApi() {
		api.stop();
	}

	@Before
	public void resetState() throws Exception {
		// Robolectric has already built this test's Application by now, so reset binds the
		// database singletons to it.
		reset();
	}

	@After
	public void freshApi() throws Exception {
		// The chat connection and singletons go first, then the server is restarted so the next
		// test's Application finds a running server with its data reloaded from the file.
		clear();
		api.stop();
		api = ApiServer.start();
	}

	/** 正在跑的 API 替身里的一段数据(活的: 测试可以直接改, 服务器随后按它应答) */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> served(String section) {
		try {
			// Reads ApiServer's private field "db", a map from section name to a list of row maps.
			// The list itself is returned, so edits to it change what the server answers. A
			// missing section gives a new empty list that the server never sees.
			Field db = ApiServer.class.getDeclaredField("db");
			db.setAccessible(true);
			List<Map<String, Object>> l = (List<Map<String, Object>>) ((Map<String, Object>) db.get(api)).get(section);
			return l == null ? new ArrayList<Map<String, Object>>() : l;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 每个测试一个新 Application: 上一个留下的连接、数据库和静态字段要跟着换 */
	public static void reset() throws Exception {
		// Only these four are dropped before a test; clear drops a longer list after it. DBManager
		// is then bound to the current Application's helper, since release has just dropped the
		// previous one.
		release(XmppLogin.class, XmppConnUtils.class, DBHelper.class, DBManager.class);
		DBManager.initializeInstance(DBHelper.getHelper(RuntimeEnvironment.getApplication()));
		// Static fields outlive each Application, so listener lists, ids, the MainActivity views
		// and the unread count from the last test are cleared; StartTest relies on tv_title being
		// null when no MainActivity was created.
		ListenerManager.getInstance().removeListenerNetworkStatus();
		ListenerManager.getInstance().removeMessageListener();
		NetBroadcastReceiver.mListeners.clear();
		Const.comId = null;
		Const.sta_userNo = null;
		Const.SD_PATH = null;
		MainActivity.tv_title = null;
		MainActivity.tv_no_read_count = null;
		MainActivity.noReadCount = 0;
		NotiListener.mChatNotiID = null;
	}

	/** 断开聊天连接, 放掉这个 Application 的单例(含 YoukeApi), 下一个 Application 启动时重新建 */
	public static void clear() throws Exception {
		release(XmppLogin.class, XmppConnUtils.class, DBHelper.class, DBManager.class, Chat_BindDao.class,
				Chat_GetOPInfoDao.class, PutTmtDao.class, AppStartInfoDao.class, SendHideChatTools.class,
				NetUtils.class);
		// This singleton field is named mInstance, not instance, so release cannot handle it and
		// it is cleared by reflection here.
		Field noti = NotificationManagerUtil.class.getDeclaredField("mInstance");
		noti.setAccessible(true);
		noti.set(null, null);
		BaseApi.instance = null;
	}

	/** 把这些类的单例 instance 置空(聊天连接先断开) */
	private static void release(Class<?>... singletons) throws Exception {
		for (Class<?> c : singletons) {
			// Each class must declare a static field named exactly "instance"; otherwise
			// getDeclaredField throws NoSuchFieldException and the classes after it in the list
			// are left untouched.
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			// Only an XmppLogin value is disconnected before being dropped; a null field fails the
			// instanceof check and is simply set to null again.
			if (f.get(null) instanceof XmppLogin)
				((XmppLogin) f.get(null)).disconnect();
			f.set(null, null);
		}
	}

	/** 轮询主线程 Looper 直到条件成立, 20 秒为限 */
	public static void await(String what, BooleanSupplier done) throws InterruptedException {
		// Polls every 10 ms and idles the main Looper each round so posted callbacks and replies
		// run; it stops after 20000 ms of wall-clock time.
		long deadline = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// The condition is checked once more, so one that turns true right at the deadline still
		// passes; a failure message names what was awaited, e.g. "timed out: login reply".
		assertTrue("timed out: " + what, done.getAsBoolean());
	}

	/** from 启动的下一个 Activity 必须是 expected; 按那个 Intent 建起来 */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// getNextStartedActivity consumes the recorded Intent, so a second call for the same start
		// would find nothing.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// The Activity is built from the very Intent that was started, so its extras reach it;
		// setup runs create, start and resume.
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** 在登录页输入账号密码并点登录, 返回它打开的 MainActivity */
	public static MainActivity login(String account, String password) throws InterruptedException {
		final B1_LoginAty b1 = Robolectric.buildActivity(B1_LoginAty.class).setup().get();
		((EditText) b1.findViewById(R.id.b1_uname_et)).setText(account);
		((EditText) b1.findViewById(R.id.b1_password_et)).setText(password);
		b1.findViewById(R.id.b1_login_btn).performClick();
		// Waits until the login screen finishes itself after the reply; follow then requires the
		// Activity it started to be MainActivity, so a failed login fails here.
		await("login reply", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return b1.isFinishing();
			}
		});
		return follow(b1, MainActivity.class);
	}

	/** 手指在 v 上按下或抬起(action) */
	public static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// The event lands at (1, 1) near the view's top-left corner, with its down time and event
		// time both set to now.
		MotionEvent e = MotionEvent.obtain(t, t, action, 1, 1, 0);
		v.dispatchTouchEvent(e);
		// dispatchTouchEvent has already handled the event, so it can go back to MotionEvent's
		// pool.
		e.recycle();
	}

	/** 手指点一下 v */
	public static void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN);
		touch(v, MotionEvent.ACTION_UP);
	}

	/** 真的等 ms 毫秒(后台线程按真实时间睡), 其间照常轮询主线程 */
	public static void waitMillis(long ms) throws InterruptedException {
		final long end = System.currentTimeMillis() + ms;
		// Reuses await's polling so the main Looper keeps running while real time passes; because
		// await gives up after 20 s, any ms above 20000 fails with "timed out: time".
		await("time", () -> System.currentTimeMillis() >= end);
	}

	/** 手指在下拉刷新布局上拖 dy(正: 下拉刷新, 负: 上拉加载)后抬起 */
	public static void pull(View layout, float dy) {
		long t = SystemClock.uptimeMillis();
		// Starts 10 px inside the top edge for a downward pull, or 10 px above the bottom for an
		// upward one. With dy = 200 the DOWN is at y 10, MOVEs go to 60, 110, 160 and 210 at 10 ms
		// steps, and the UP is at 210 after 50 ms; with dy = -200 on an 800 px layout it goes from
		// 790 to 590.
		float y = dy > 0 ? 10 : layout.getHeight() - 10;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= 4; i++)
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y + dy * i / 4, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, y + dy, 0));
		// One idle after the UP lets the layout's refresh or load callback run.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
