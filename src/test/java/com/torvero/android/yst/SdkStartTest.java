/*
 * Checks the lifecycle calls a host app makes: start statistics, use time, app close, the periodic
 * statistics post, reconnecting after a lost connection, and location callbacks. Tests use the
 * application and the shared YoukeApi. The reconnect test runs Yst_TimeService.exec on its own
 * thread through tick, then runs the Yst_NetworkChangeService that exec starts. A
 * ListenerNetworkStatus records open, close and login events in a list.
 */
package com.torvero.android.yst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.norvotor.xmpp.db.Yst_DbUtil;
import com.torvero.youke_android_client.AppTestSupport;
import com.torvero.yst.api.BaseApi;
import com.torvero.yst.api.Const;
import com.torvero.yst.listener.ListenerManager;
import com.torvero.yst.service.Yst_NetworkChangeService;
import com.torvero.yst.service.Yst_TimeService;
import com.torvero.yst.utils.XmlUtils;
import com.torvero.yst.xmpp.ProsodyServer;
import com.torvero.yst.xmpp.XmppLogin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** SDK 启动/统计、断线重连、定位: 宿主应用按 SDK 的说明调用 */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest extends AppTestSupport.WithXmpp {
	private Application app;
	private YoukeApi api;

	@Before
	public void setUp() throws Exception {
		Const.comId = "1001";
		app = RuntimeEnvironment.getApplication();
		api = YoukeApi.getInstance(app);
	}

	@Test
	public void startCountsUseAndPostsTheStatistics() throws Exception {
		// AppContext.onCreate 已调 onAppStart: 定时服务, 设备注册, 打开时间, 启动次数
		assertEquals(Yst_TimeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Waits until served("devices") holds one entry. That entry's vilden must equal
		// Const.vilden.
		AppTestSupport.await("regDevice", () -> served("devices").size() == 1);
		assertEquals(Const.vilden, served("devices").get(0).get("vilden"));
		// appStartCnt is read with a default of "0"; one start makes it "1".
		assertEquals("1", XmlUtils.getFromXml(app, "appStartCnt", "0"));
		// One AppConn row with no closeTime stands for the current open session.
		assertEquals("1", "" + Yst_DbUtil.getInstance().getValue("Select count(*) from AppConn Where closeTime is null"));

		api.onResume();
		// Sleeping 1100 ms makes the resume-to-pause span longer than one second, so appUseSeconds
		// records 1.
		Thread.sleep(1100);
		api.onPause();
		assertEquals("1", XmlUtils.getFromXml(app, "appUseSeconds", "0"));
		api.onAppDestroy();
		// onAppDestroy fills in closeTime, leaving no open AppConn rows.
		assertEquals("0", "" + Yst_DbUtil.getInstance().getValue("Select count(*) from AppConn Where closeTime is null"));

		// 定时器第11次到点时做的事
		Method post = BaseApi.class.getDeclaredMethod("postAppStatInfo");
		post.setAccessible(true);
		post.invoke(api);
		AppTestSupport.await("putTmt", () -> served("tmt").size() == 1);
		Map<String, Object> tmt = served("tmt").get(0);
		// The posted info carries the figures gathered above: startCnt 1 and useSeconds 1.
		assertEquals("total", tmt.get("tmtType"));
		JSONObject info = new JSONObject((String) tmt.get("info"));
		assertEquals(1, info.getInt("startCnt"));
		assertEquals(1, info.getInt("useSeconds"));
	}

	@Test
	public void lostConnectionLogsInAgainButNotAfterLogout() throws Exception {
		final List<String> events = new ArrayList<String>();
		// Only open, close and login events are recorded; the other callbacks are no-ops.
		api.addListenerNetworkStatus(new ListenerManager.ListenerNetworkStatus() {
			public void onNetworkOpen() { events.add("open"); }
			public void onNetworkClose() { events.add("close"); }
			public void onConnecting() {}
			public void onConnectSucess() {}
			public void onConnectFailed() {}
			public void onLogining() {}
			public void onLoginSucess() { events.add("login"); }
			public void onLoginFailed() {}
		});
		String[] kf = ProsodyServer.account("agents", 0);
		final XmppLogin xmpp = XmppLogin.getInstance(app);
		api.login(kf[0], kf[1], null, null);
		AppTestSupport.await("login", () -> xmpp.hasLogin());
		// Clears the services started so far, so that tick's getNextStartedService returns only
		// the one exec starts.
		shadowOf(app).clearStartedServices();
		events.clear();

		// Disconnecting without logging out counts as a lost connection, so the timer logs in
		// again.
		xmpp.disconnect();
		// The service is only created; tick calls exec directly instead of waiting for a timer.
		ServiceController<Yst_TimeService> timer = Robolectric.buildService(Yst_TimeService.class).create();
		tick(timer.get());
		AppTestSupport.await("login again", () -> xmpp.hasLogin() && events.contains("open"));
		assertTrue(events.contains("login"));

		// After loginOut, a tick still starts the network service and reports open, but no login
		// follows.
		api.loginOut();
		events.clear();
		tick(timer.get());
		AppTestSupport.await("network open", () -> events.contains("open"));
		assertFalse(xmpp.hasLogin() || xmpp.isLogining());
		timer.destroy();
	}

	/** 定时服务跑一次(断线要连查约3秒), 再把它启动的网络服务跑起来 */
	private void tick(final Yst_TimeService timer) throws Exception {
		// exec runs on a separate thread, and the test polls until that thread has ended.
		Thread t = new Thread() {
			public void run() {
				timer.exec();
			}
		};
		t.start();
		AppTestSupport.await("timer tick", () -> !t.isAlive());
		// Drains the main looper so that the service start exec posted is recorded before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(app).getNextStartedService();
		assertEquals(Yst_NetworkChangeService.class.getName(), next.getComponent().getClassName());
		// Runs the started network service with flags 0 and startId 1.
		Robolectric.buildService(Yst_NetworkChangeService.class, next).create().startCommand(0, 1);
	}

	@Test
	public void locationListenerHandsEachRequestsFirstFixToTheChat() {
		final List<String> fixes = new ArrayList<String>();
		BaseApi.LocalListener l = new BaseApi.LocalListener() {
			public void onSucess(double latitude, double longitude, String address) {
				fixes.add(latitude + "," + longitude + "," + address);
			}

			// onExec is left empty because the test calls it on the SDK's own listener, not on
			// this one.
			public void onExec(BaseApi.LocalListener local) {
			}
		};
		// Asking the SDK's location listener to run for l starts one location request for l.
		BaseApi.instance.getListenerLocal().onExec(l);
		AMapLocationClient.deliver(new AMapLocation(31.23, 121.47, "上海市黄浦区"));
		AMapLocationClient.deliver(new AMapLocation(31.24, 121.48, "上海市静安区"));
		shadowOf(Looper.getMainLooper()).idle();
		// Only the first fix of the request reaches l; the second delivery is dropped.
		assertEquals("[31.23,121.47,上海市黄浦区]", fixes.toString());

		// 聊天页的位置按钮再按一次
		BaseApi.instance.getListenerLocal().onExec(l);
		AMapLocationClient.deliver(new AMapLocation(31.25, 121.49, "上海市徐汇区"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[31.23,121.47,上海市黄浦区, 31.25,121.49,上海市徐汇区]", fixes.toString());
	}
}
