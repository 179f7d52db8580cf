/*
 * Robolectric tests of D1_ClientDataAty, the client data screen with a CRM page, a browsing-trail
 * page and a map page. setUp logs in the main agent before each test. openCustomer goes through
 * the customer tab and waits until the CRM fields are shown; openVisitor builds the screen
 * straight from a uid intent. The tests check the CRM fields, phone edits through
 * ModifyCustomerInfo, saving a chat visitor as a customer, the chat button's intent, the trail
 * rows, and the map markers with their times and address snippets.
 */
package com.torvero.youke_android_client.ui.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.norvotor.xmpp.ActivityChat;
import com.rennevan.applib.MainApp;
import com.torvero.youke_android_client.AppTestSupport;
import com.torvero.youke_android_client.MainActivity;
import com.torvero.youke_android_client.R;
import com.torvero.youke_android_client.adapter.TrajectoryListAdapter;
import com.torvero.youke_android_client.model.TrajectoryInfo;
import com.torvero.youke_android_client.ui.b.CustomerListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;


/** 客户资料页: 从客户页或聊天页打开; v1001_01 陈先生是 kefu01 的客户, v1001_03 不是 */
@RunWith(RobolectricTestRunner.class)
public class ClientDataTest extends AppTestSupport {
	/**
	 * The logged-in main screen, set anew by setUp before each test.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = AppTestSupport.login(AppTestSupport.AGENT, AppTestSupport.PASSWORD);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View page(int i) {
		// Finds a main pager page by its FragmentPagerAdapter tag. The tests use position 0 for
		// the message list and 1 for the customer list.
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i)
				.getView();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** "客户"标签 -> 第 row 行 -> 资料页, 等 CRM 显示出来 */
	private D1_ClientDataAty openCustomer(int row) throws Exception {
		main.findViewById(R.id.ll_search).performClick();
		idle();
		final ListView list = (ListView) page(1).findViewById(R.id.lv_container);
		// The customer list has two rows before any save.
		AppTestSupport.await("customer list", () -> list.getCount() == 2);
		// performItemClick needs a row view, so one is built from the adapter for that position.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(D1_ClientDataAty.class.getName(), next.getComponent().getClassName());
		final D1_ClientDataAty d1 = Robolectric.buildActivity(D1_ClientDataAty.class, next).setup().get();
		// A non-empty client id field means the CRM reply has been shown.
		AppTestSupport.await("crm", () -> text(d1, R.id.crm_client_id).length() > 0);
		return d1;
	}

	/** 按 uid 直接打开资料页(聊天页右上角就是这样开的) */
	private D1_ClientDataAty openVisitor(String uid) {
		// Does not wait: callers idle or await as they need.
		return Robolectric.buildActivity(D1_ClientDataAty.class,
				new Intent(main, D1_ClientDataAty.class).putExtra("uid", uid)).setup().get();
	}

	@Test
	public void crmPageShowsTheCustomersRecord() throws Exception {
		D1_ClientDataAty d1 = openCustomer(0);
		assertEquals("陈先生", text(d1, R.id.crm_client_id));
		assertEquals("b977d0488fe60ba2", text(d1, R.id.crm_access_id));
		assertEquals("MI 8", text(d1, R.id.crm_phone_model));
		assertEquals("上海市浦东新区", text(d1, R.id.crm_phone_location));
		assertEquals("13900000001", text(d1, R.id.crm_phone_number));
		assertEquals("200001", text(d1, R.id.crm_qq));
		assertEquals("老客户", text(d1, R.id.crm_other_text));
		assertEquals("聊天", text(d1, R.id.right_tv));
		// 最后一个地图点存入 prefs
		assertEquals("121.4600", MainApp.getPref("lng", ""));
		assertEquals("31.2100", MainApp.getPref("lat", ""));
	}

	@Test
	public void editedPhoneIsStoredAndShownAndAnEmptyOneIsRefused() throws Exception {
		D1_ClientDataAty d1 = openCustomer(0);
		d1.findViewById(R.id.ll_tell).performClick();
		// The edit is started for a result, so its intent is kept to hand the result back later.
		Intent edit = shadowOf(d1).getNextStartedActivityForResult().intent;
		final ModifyCustomerInfo m = Robolectric.buildActivity(ModifyCustomerInfo.class, edit).setup().get();
		assertEquals("修改电话", text(m, R.id.headline_tv));
		EditText input = (EditText) m.findViewById(R.id.et_nickname);
		assertEquals("13900000001", input.getText().toString());

		// Whitespace-only input counts as empty: a toast appears and the screen stays open.
		input.setText("  ");
		m.findViewById(R.id.btn_confirm).performClick();
		idle();
		assertEquals("修改内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(m.isFinishing());

		// 没说改哪一项: 标题"出错了", 点确定不发请求也不关
		ModifyCustomerInfo bad = Robolectric.buildActivity(ModifyCustomerInfo.class,
				new Intent(d1, ModifyCustomerInfo.class).putExtra("uid", "v1001_01")).setup().get();
		assertEquals("出错了", text(bad, R.id.headline_tv));
		((EditText) bad.findViewById(R.id.et_nickname)).setText("陈");
		bad.findViewById(R.id.btn_confirm).performClick();
		idle();
		assertFalse(bad.isFinishing());

		input.setText("13911112222");
		m.findViewById(R.id.btn_confirm).performClick();
		AppTestSupport.await("update reply", () -> m.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// Handing back m's result updates D1's phone field at once, without a reload.
		shadowOf(d1).receiveResult(edit, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		assertEquals("13911112222", text(d1, R.id.crm_phone_number));
		// 再打开: 服务器已存
		d1.finish();
		assertEquals("13911112222", text(openCustomer(0), R.id.crm_phone_number));
	}

	@Test
	public void savingAChatVisitorMakesItACustomer() throws Exception {
		// "消息"标签 -> v1001_03 的会话 -> 聊天页右上角 -> 资料页
		final ListView chats = (ListView) page(0).findViewById(R.id.lv_container);
		// Three conversations are listed. Index 2 is the visitor who is not yet a customer, and
		// the click goes to rl_content in the row view built here.
		AppTestSupport.await("chat list", () -> chats.getCount() == 3);
		chats.getAdapter().getView(2, null, chats).findViewById(R.id.rl_content).performClick();
		ActivityChat chat = AppTestSupport.follow(main, ActivityChat.class);
		chat.findViewById(R.id.yst_btn_setting).performClick();
		Intent info = shadowOf(chat).getNextStartedActivity();
		// The chat screen passes the visitor's uid and image URL as extras.
		assertEquals("v1001_03", info.getStringExtra("uid"));
		assertEquals("http://api.chat-service.example/files/visitor.png", info.getStringExtra("img"));
		final D1_ClientDataAty d1 = Robolectric.buildActivity(D1_ClientDataAty.class, info).setup().get();
		// For a non-customer, the right button reads as a save button once the CRM reply arrives,
		// and the client id field shows the uid.
		AppTestSupport.await("crm", () -> "保存客户".equals(text(d1, R.id.right_tv)));
		assertEquals("v1001_03", text(d1, R.id.crm_client_id));

		d1.findViewById(R.id.right_tv).performClick();
		// After saving, the button turns into the chat button.
		AppTestSupport.await("save reply", () -> "聊天".equals(text(d1, R.id.right_tv)));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// 客户页下拉刷新后多了这一位
		main.findViewById(R.id.ll_search).performClick();
		idle();
		final ListView customers = (ListView) page(1).findViewById(R.id.lv_container);
		AppTestSupport.await("customer list", () -> customers.getCount() == 2);
		((CustomerListFragment) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.view_pager + ":1")).onRefresh();
		AppTestSupport.await("customer list", () -> customers.getCount() == 3);
	}

	@Test
	public void chatButtonOpensTheChatWithTheCustomer() throws Exception {
		// Row 1 is the second customer. The chat intent carries the name, and the uid both as
		// touid and as no.
		D1_ClientDataAty d1 = openCustomer(1);
		d1.findViewById(R.id.right_tv).performClick();
		Intent chat = shadowOf(d1).getNextStartedActivity();
		assertEquals(ActivityChat.class.getName(), chat.getComponent().getClassName());
		assertEquals("刘女士", chat.getStringExtra("name"));
		assertEquals("v1001_02", chat.getStringExtra("touid"));
		assertEquals("v1001_02", chat.getStringExtra("no"));
	}

	@Test
	public void anotherClientsScreenDoesNotTakeOverTheChatButton() throws Exception {
		assertEquals("聊天", text(openCustomer(0), R.id.right_tv));
		// 没有网: v1001_03(不是 kefu01 的客户)的资料取不到, 右上按钮不能去和它聊天
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is off before the screen opens, so the visitor's record cannot load. The
		// right button may then start nothing or something else, but never a chat.
		shadowOf(cm).setActiveNetworkInfo(null);
		D1_ClientDataAty other = openVisitor("v1001_03");
		idle();
		other.findViewById(R.id.right_tv).performClick();
		Intent next = shadowOf(other).getNextStartedActivity();
		assertTrue(next == null || !ActivityChat.class.getName().equals(next.getComponent().getClassName()));
	}

	@Test
	public void trailPageListsTheBrowsingTrail() throws Exception {
		D1_ClientDataAty d1 = openCustomer(0);
		// The centre radio button selects pager page 1. The adapter can still be unset after the
		// click, so the await checks for it before counting.
		d1.findViewById(R.id.rbtn_center).performClick();
		idle();
		final ListView trail = (ListView) pageOf(d1, 1).getView().findViewById(R.id.lv_container);
		assertTrue(trail.isShown());
		AppTestSupport.await("trail", () -> trail.getAdapter() != null && trail.getCount() == 2);
		View row = trail.getAdapter().getView(0, null, trail);
		assertEquals("蓝牙耳机 Pro", ((TextView) row.findViewById(R.id.item_shop_name_tv)).getText().toString());
		assertEquals("199.00", ((TextView) row.findViewById(R.id.item_shop_money)).getText().toString());
		// The expected text is formatted from the same millisecond timestamp in the default time
		// zone, so the check does not depend on the zone.
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1716168723000L));
		assertEquals(date, ((TextView) row.findViewById(R.id.item_browse_date)).getText().toString());
		// 足迹 Adapter 显示同一行也是时:分
		TrajectoryListAdapter adapter = new TrajectoryListAdapter(d1);
		adapter.setData(Collections.singletonList((TrajectoryInfo) trail.getAdapter().getItem(0)));
		row = adapter.getView(0, null, trail);
		assertEquals(date, ((TextView) row.findViewById(R.id.item_browse_date)).getText().toString());
	}

	@Test
	public void mapPageMarksNowDayAndNightWithTimeAndAddress() throws Exception {
		D1_ClientDataAty d1 = openCustomer(0);
		d1.findViewById(R.id.rbtn_right).performClick();
		idle();
		AMap map = ((MapView) pageOf(d1, 2).getView().findViewById(R.id.map)).getMap();
		final List<Marker> markers = map.getMarkers();
		// 应答到后 0.5/1/1.5 秒各起一个线程反查地址, 每次回调都换上三个标记; 时钟每次走 0.1 秒
		AppTestSupport.await("three addresses", () -> {
			// The wait ends when there are three markers and the third has its address snippet.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return markers.size() == 3 && markers.get(2).getSnippet() != null;
		});
		SimpleDateFormat f = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");
		// Each pair holds the lat,lng snippet and a time in Unix seconds. Multiplied by 1000 and
		// formatted with f, that time gives the marker title.
		String[][] expected = { { "31.2304,121.4737", "1716169241" }, { "31.22,121.48", "1716082841" },
				{ "31.21,121.46", "1716050441" } };
		for (int i = 0; i < 3; i++) {
			Marker m = markers.get(i);
			assertEquals(expected[i][0], m.getSnippet());
			assertEquals(f.format(new Date(Long.parseLong(expected[i][1]) * 1000)), m.getTitle());
		}
		// The camera zoom is compared exactly, with zero tolerance.
		assertEquals(14f, map.getCameraUpdate().zoom, 0f);
		// 点标记: 信息窗显示时间和地址, 再点收起
		Marker now = markers.get(0);
		// The first click opens an info window showing the title and the snippet on two lines. A
		// second click on the same marker hides it again.
		map.clickMarker(now);
		assertEquals(now.getTitle() + "\n31.2304,121.4737",
				((TextView) now.getInfoWindow().findViewById(R.id.title)).getText().toString());
		map.clickMarker(now);
		assertNull(now.getInfoWindow());
	}

	@Test
	public void mapMarkersGetTheAddressOfTheirOwnPosition() throws Exception {
		// v1001_04: 现在 + 夜里, 没有白天; 夜里那条没有时间
		for (Map<String, Object> v : served("visitors"))
			if ("v1001_04".equals(v.get("uid")))
				((Map<String, Object>) ((List<?>) v.get("mapdata")).get(1)).put("postime", "");
		// Opened by uid, as from the chat screen, after the record was changed above.
		D1_ClientDataAty d1 = openVisitor("v1001_04");
		d1.findViewById(R.id.rbtn_right).performClick();
		idle();
		D1_MapViewFragment map = (D1_MapViewFragment) pageOf(d1, 2);
		final List<Marker> markers = ((MapView) map.getView().findViewById(R.id.map)).getMap().getMarkers();
		AppTestSupport.await("two addresses", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The wait ends when both markers exist and the second has its snippet.
			return markers.size() == 2 && markers.get(1).getSnippet() != null;
		});
		assertEquals("22.5431,114.0579", markers.get(0).getSnippet());
		assertEquals("22.54,114.05", markers.get(1).getSnippet());
		// A blank postime leaves that marker with no title instead of a formatted time.
		assertNull(markers.get(1).getTitle());
		// 反查失败: 错误码, 没有结果; 标记不变
		map.onRegeocodeSearched(null, 1804);
		assertEquals(2, markers.size());
		assertEquals("22.54,114.05", markers.get(1).getSnippet());
	}

	private static Fragment pageOf(D1_ClientDataAty d1, int i) {
		// Pages of the client screen's own pager, tagged like the main screen's but with
		// R.id.viewpage. Here 1 is the trail and 2 the map.
		return d1.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpage + ":" + i);
	}
}
