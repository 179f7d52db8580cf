package com.torvero.youke_android_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.norvotor.xmpp.db.DBHelper;
import com.norvotor.xmpp.db.DBManager;
import com.torvero.youke_android.receiver.NetBroadcastReceiver;
import com.torvero.youke_android_client.ui.b.B1_LoginAty;
import com.torvero.yst.api.Const;
import com.torvero.yst.listener.ListenerManager;
import com.torvero.yst.xmpp.ProsodyServer;
import com.torvero.yst.xmpp.XmppLogin;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.ApiServer;

/**
 * 测试用: 起停两个替身服务(API 与 prosody), 清理跨测试留下的静态状态, 等主线程, 经登录页登录.
 * 数据文件 stubs/api-data.json 的第一个客服: kefu01@demo.example / 123456 (XMPP kf1001_01).
 */
public class AppTestSupport {
	public static final String AGENT = "kefu01@demo.example";
	public static final String PASSWORD = "123456";

	private static ApiServer api;
	private static ProsodyServer prosody;

	/** 在 @BeforeClass 调用; withXmpp 为 false 时只起 API 替身 */
	public static void startStandIns(boolean withXmpp) throws Exception {
		api = ApiServer.start();
		if (withXmpp)
			prosody = ProsodyServer.start();
	}

	/** 在 @AfterClass 调用 */
	public static void stopStandIns() throws Exception {
		if (prosody != null)
			prosody.stop();
		if (api != null)
			api.stop();
		prosody = null;
		api = null;
	}

	/** 在 @Before 调用: 每个测试一个新 Application, 单例和静态字段要跟着换 */
	public static void reset() throws Exception {
		clear();
		DBManager.initializeInstance(DBHelper.getHelper(RuntimeEnvironment.getApplication()));
		ListenerManager.getInstance().removeListenerNetworkStatus();
		ListenerManager.getInstance().removeMessageListener();
		NetBroadcastReceiver.mListeners.clear();
		Const.comId = null;
		Const.sta_userNo = null;
		MainActivity.tv_title = null;
		MainActivity.tv_no_read_count = null;
		MainActivity.noReadCount = 0;
	}

	/** 在 @After 调用: 断开聊天连接, 放掉旧 Application 的单例, 下一个 Application 启动时重新建 */
	public static void clear() throws Exception {
		Field xmpp = XmppLogin.class.getDeclaredField("instance");
		xmpp.setAccessible(true);
		if (xmpp.get(null) != null)
			((XmppLogin) xmpp.get(null)).disconnect();
		for (Class<?> c : new Class<?>[] { XmppLogin.class, DBHelper.class, DBManager.class,
				com.torvero.yst.xmpp.XmppConnUtils.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** 轮询主线程 Looper 直到条件成立, 10 秒为限 */
	public static void await(String what, BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out: " + what, done.getAsBoolean());
	}

	/** from 启动的下一个 Activity 必须是 expected; 按那个 Intent 建起来 */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** 在登录页输入账号密码并点登录, 返回它打开的 MainActivity */
	public static MainActivity login(String account, String password) throws InterruptedException {
		final B1_LoginAty b1 = Robolectric.buildActivity(B1_LoginAty.class).setup().get();
		((EditText) b1.findViewById(R.id.b1_uname_et)).setText(account);
		((EditText) b1.findViewById(R.id.b1_password_et)).setText(password);
		b1.findViewById(R.id.b1_login_btn).performClick();
		await("login reply", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return b1.isFinishing();
			}
		});
		return follow(b1, MainActivity.class);
	}
}
