/*
 * Tests the customer tab without prosody. setUp logs in, opens the second pager page and waits for
 * the first agent's two customers. The tests then filter the list, reload against changed server
 * data, delete a customer through the long-press dialog and open a customer's data screen. The
 * server data a test changes is reloaded by AppTestSupport after the test.
 */
package com.torvero.youke_android_client.ui.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvero.youke_android_client.AppTestSupport;
import com.torvero.youke_android_client.MainActivity;
import com.torvero.youke_android_client.R;
import com.torvero.youke_android_client.ui.d.D1_ClientDataAty;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 客户页: 登录 -> 主界面 -> "客户" 标签; kefu01 的客户是 v1001_01 陈先生, v1001_02 刘女士 */
@RunWith(RobolectricTestRunner.class)
public class CustomerListTest extends AppTestSupport {
	private MainActivity main;
	private CustomerListFragment page;
	private ListView list;

	/** 删除会改服务器数据: 每个测试一个新的 API 替身 */
	@Before
	public void setUp() throws Exception {
		main = AppTestSupport.login(AppTestSupport.AGENT, AppTestSupport.PASSWORD);
		setUpList();
		AppTestSupport.await("customer list", () -> list.getCount() == 2);
	}

	/** 点"客户"标签 */
	private void setUpList() {
		main.findViewById(R.id.ll_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
		// position 1 is the customer page.
		page = (CustomerListFragment) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.view_pager + ":1");
		list = (ListView) page.getView().findViewById(R.id.lv_container);
	}

	private String name(int row) {
		// Builds a fresh row from the adapter with no convertView, so the text does not depend on
		// which rows the ListView has laid out. The result is "name/other text", and the second
		// half is empty when that field is blank.
		View v = list.getAdapter().getView(row, null, list);
		return ((TextView) v.findViewById(R.id.tv_name)).getText() + "/"
				+ ((TextView) v.findViewById(R.id.tv_other_text)).getText();
	}

	@Test
	public void listShowsTheAgentsCustomers() {
		assertEquals("陈先生/老客户", name(0));
		assertEquals("刘女士/", name(1));
		assertEquals(View.GONE, page.getView().findViewById(R.id.tv_no_data).getVisibility());
	}

	@Test
	public void keywordNarrowsTheListAndAnUnknownOneShowsNoData() {
		EditText filter = (EditText) page.getView().findViewById(R.id.filter_edit);
		// Matching ignores case: upper-case "V1001_02" still finds v1001_02. The later asserts run
		// without idling the Looper, so they expect the list to update as soon as the text
		// changes.
		filter.setText("V1001_02");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getCount());
		assertEquals("刘女士/", name(0));
		filter.setText("没有这个人");
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.tv_no_data).getVisibility());
		filter.setText("");
		assertEquals(2, list.getCount());
	}

	@Test
	public void aRefusedReloadKeepsTheListAndShowsWhy() throws Exception {
		// served returns the live agents list, so changing the first agent's xmppUser makes the
		// server reject the next reload for this login.
		AppTestSupport.served("agents").get(0).put("xmppUser", "kf_gone"); // 服务器不再认这个客服
		// A positive dy of 200 drags down from the top edge, which starts a refresh.
		pull(page.getView().findViewById(R.id.refreshLayout), 200);
		AppTestSupport.await("refused", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		// The rejected reply leaves both rows in place.
		assertEquals(2, list.getCount());
	}

	@Test
	public void longPressDeletesTheCustomerOnTheServer() throws Exception {
		// Calls the long-click listener directly with row 0 instead of timing a touch.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.tv_delete).performClick();
		// The dialog closes as soon as delete is pressed, before the server replies.
		assertFalse(dialog.isShowing());
		AppTestSupport.await("delete reply", () -> list.getCount() == 1);
		assertEquals("刘女士/", name(0));
		// 再打开主界面: 服务器上也只剩一个
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		setUpList();
		AppTestSupport.await("reload", () -> list.getCount() == 1);
		assertEquals("刘女士/", name(0));
	}

	@Test
	public void tapOpensTheClientDataScreen() {
		// Row 1 is the second customer; its click must start D1_ClientDataAty with that customer's
		// uid and image url as extras.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(D1_ClientDataAty.class.getName(), next.getComponent().getClassName());
		assertEquals("v1001_02", next.getStringExtra("uid"));
		assertEquals("http://api.chat-service.example/files/visitor.png", next.getStringExtra("img"));
	}
}
