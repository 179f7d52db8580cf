package com.torvero.youke_android_client.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rennevan.applib.swipe.SwipeRefreshLayout;
import com.torvero.youke_android_client.AppTestSupport;
import com.torvero.youke_android_client.MainActivity;
import com.torvero.youke_android_client.PhotoViewActivity;
import com.torvero.youke_android_client.R;
import com.torvero.youke_android_client.model.IPhoto;
import com.torvero.youke_android_client.model.Order;
import com.torvero.youke_android_client.ui.c.TakePhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/** 工单: 主界面"工单"标签 -> 六个计数 -> 列表 -> 详情(回复/属性翻转) -> 回复图片; API 替身在跑 */
@RunWith(RobolectricTestRunner.class)
public class WorkOrderTest extends AppTestSupport {

	@Test
	public void documentTabShowsTheCountsAndPullRefreshesThem() throws Exception {
		// The order of ids must match the order of the expected texts, because shows compares them
		// index by index.
		final MainActivity main = openOrders();
		int[] ids = { R.id.tv_my_unsolved_count, R.id.tv_all_unassigned_count, R.id.tv_assigned_unsolved,
				R.id.tv_all_unsolved, R.id.tv_my_solved, R.id.tv_all_solved };
		// kf1001_01: 12 个自己未解决, 3 个未指派, 16 个已指派未解决, 共 19 个未解决, 3 个自己已解决, 共 5 个已解决
		awaitTexts(main, ids, "12", "3", "16", "19", "3", "5");

		// Moving this order to state "4" turns it from unsolved into solved. Of the six counts,
		// only the unassigned one stays the same.
		Map<String, Object> order = served("workOrders").get(0);
		order.put("state", "4"); // 解决一个自己的工单, 再下拉
		// 主界面几页都有 refreshLayout: 取工单页的
		View layout = main.findViewById(R.id.tv_my_unsolved_count);
		// Walks up from a counter of the orders page to its own SwipeRefreshLayout, because other
		// pages of the main screen have a refresh layout too.
		while (!(layout instanceof SwipeRefreshLayout))
			layout = (View) layout.getParent();
		// 转着的时候下拉不刷新; 页面建好时发的两次加载哪个后到不一定, 后到的可能还是旧数: 停了还不是新数就再拉
		final SwipeRefreshLayout refresh = (SwipeRefreshLayout) layout;
		// Expected counts after the change. My unsolved goes from 12 to 11, assigned unsolved from
		// 16 to 15, all unsolved from 19 to 18, my solved from 3 to 4 and all solved from 5 to 6.
		final String[] now = { "11", "3", "15", "18", "4", "6" };
		// Pulls again only when no refresh is running and the old numbers still show. A stale load
		// that lands late makes the loop retry, not fail.
		AppTestSupport.await("pulled counts", () -> {
			if (!refresh.isRefreshing() && !shows(main, ids, now))
				pull(refresh, 200);
			return shows(main, ids, now);
		});
	}

	@Test
	public void listPagesByTenAndShowsTheEmptyText() throws Exception {
		final OrderListAty list = openList(openOrders(), R.id.rl_my_unsolved);
		assertEquals("我未解决的工单", ((TextView) list.findViewById(R.id.headline_tv)).getText().toString());
		final ListView lv = (ListView) list.findViewById(R.id.lv_container);
		awaitRows(lv, 10);
		// 新的在前: 第一页 20240012..20240003
		assertEquals("20240012", ((Order) lv.getAdapter().getItem(0)).getWnum());

		// Selects the last of the ten rows and idles the looper before pulling up, so the list is
		// at its bottom when the pull happens.
		lv.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		// 没网时上拉: 没取到的第二页, 网回来再上拉还是它
		ConnectivityManager cm = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// The pull-up made with no active network fetches nothing. The next pull-up after the
		// network is restored must still ask for page two, giving 10 + 2 = 12 rows.
		shadowOf(cm).setActiveNetworkInfo(null);
		pull(list.findViewById(R.id.refreshLayout), -200);
		shadowOf(cm).setActiveNetworkInfo(net);
		pull(list.findViewById(R.id.refreshLayout), -200);
		awaitRows(lv, 12);
		// Back at the top, a pull-down reloads from page one and replaces the 12 rows with 10.
		lv.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		pull(list.findViewById(R.id.refreshLayout), 200);
		awaitRows(lv, 10);

		// 自己的未解决工单都不在了: 下拉后显示空列表提示
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		// Selects what the "my unsolved" list shows: assigned to kf1001_01, state 3 or lower, not
		// deleted. The matches are collected first and changed afterwards.
		for (Map<String, Object> o : served("workOrders"))
			if ("kf1001_01".equals(o.get("assign")) && Integer.parseInt((String) o.get("state")) <= 3
					&& "0".equals(o.get("is_del")))
				mine.add(o);
		for (Map<String, Object> o : mine)
			o.put("is_del", "1");
		pull(list.findViewById(R.id.refreshLayout), 200);
		AppTestSupport.await("empty text",
				() -> list.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
		// An empty result must clear the adapter, not only show the hint over the old rows.
		assertEquals(0, lv.getAdapter().getCount()); // 旧的行不留在提示下面
	}

	@Test
	public void rowOpensTheDetailWhoseTabsFlipThePages() throws Exception {
		OrderDetailAty detail = openDetail();
		assertEquals("#20240012工单详情", ((TextView) detail.findViewById(R.id.headline_tv)).getText().toString());
		ViewPager pager = (ViewPager) detail.findViewById(R.id.view_pager);
		RadioGroup tabs = (RadioGroup) detail.findViewById(R.id.rg_group);

		tabs.check(R.id.rb_order_attr);
		// Checking a tab starts the page flip, but the page index changes only partway through it.
		// So it is still 0 here and becomes 1 after 300 ms of looper time.
		assertEquals(0, pager.getCurrentItem()); // 翻到一半才换页
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(1, pager.getCurrentItem());

		tabs.check(R.id.rb_order_replay);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void replyPageShowsTitleStateAndPagedReplies() throws Exception {
		addReplies();
		OrderDetailAty detail = openDetail();
		final ListView lv = (ListView) detail.findViewById(R.id.lv_container);
		final TextView state = (TextView) detail.findViewById(R.id.tv_order_state);
		// Waits for 11 rows, which is the header plus the first ten of the twelve replies.
		AppTestSupport.await("header and first page", () -> "待回复".equals(state.getText().toString())
				&& lv.getAdapter() != null && lv.getAdapter().getCount() == 11);
		assertEquals("工单问题12", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		// Child 0 is the header, so child 1 is the first reply, "回复10", because addReplies numbers
		// them from 10.
		assertEquals("回复10", ((TextView) lv.getChildAt(1).findViewById(R.id.tv_content)).getText().toString());

		// Advances the main looper clock by 1.6 s before scrolling to the last row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		lv.setSelection(10);
		shadowOf(Looper.getMainLooper()).idle();
		pull(detail.findViewById(R.id.refreshLayout), -200);
		// The pull-up adds the last two replies: header + 10 + 2 = 13.
		awaitRows(lv, 13);
	}

	@Test
	public void replyPageThatMissedItsFirstPageStillTakesTheNext() throws Exception {
		addReplies();
		OrderListAty list = openList(openOrders(), R.id.rl_my_unsolved);
		ListView rows = (ListView) list.findViewById(R.id.lv_container);
		awaitRows(rows, 10);
		// 打开详情时没网, 第一页没取; 网回来后上拉
		ConnectivityManager cm = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no network the detail's first reply load fetches nothing. The looper is idled
		// before the network returns so that this load runs while offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		OrderDetailAty detail = AppTestSupport.follow(list, OrderDetailAty.class);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(cm).setActiveNetworkInfo(net);
		pull(detail.findViewById(R.id.refreshLayout), -200);
		final ListView lv = (ListView) detail.findViewById(R.id.lv_container);
		// The first pull-up after the missed load must bring page two, not page one again. With 12
		// replies in pages of ten, that is 2 rows plus the header.
		awaitRows(lv, 3); // 标题头 + 第二页的两条
	}

	/** 给列表第一条(20240012, 待回复)加 12 条回复 */
	private static void addReplies() {
		// Index 11 of the served list is order 20240012, which the "my unsolved" list shows first.
		Map<String, Object> order = served("workOrders").get(11);
		List<Object> replies = new ArrayList<Object>();
		// i runs from 10 to 21, so every id ("910".."921") and every minute in ctime has two
		// digits.
		for (int i = 10; i < 22; i++) {
			Map<String, Object> r = new HashMap<String, Object>();
			r.put("id", "9" + i);
			r.put("content", "回复" + i);
			r.put("userName", "张晓");
			r.put("ctime", "2024-05-01 10:" + i + ":00");
			replies.add(r);
		}
		order.put("replies", replies);
	}

	@Test
	public void replyPhotosAreAddedViewedAndRemoved() throws Exception {
		OrderDetailAty detail = openDetail();
		detail.findViewById(R.id.iv_replay).performClick();
		OrderReplayAty reply = AppTestSupport.follow(detail, OrderReplayAty.class);
		GridView grid = (GridView) reply.findViewById(R.id.gridView);
		// An empty composer shows only the add cell, which opens the photo picker.
		assertEquals(1, grid.getCount()); // 只有添加格

		pick(reply, grid, 0, "a.jpg", "b.jpg");
		assertEquals(3, grid.getCount());
		// The add cell sits right after the photos, at index 2. Three more photos reach the limit
		// of five, so the add cell is gone.
		pick(reply, grid, 2, "c.jpg", "d.jpg", "e.jpg");
		assertEquals(5, grid.getCount()); // 满 5 张, 不再有添加格
		assertTrue(((IPhoto) grid.getItemAtPosition(4)).getPhotoPath().endsWith("e.jpg"));

		cell(grid, 4).performClick();
		Intent view = shadowOf(reply).getNextStartedActivity();
		assertEquals(PhotoViewActivity.class.getName(), view.getComponent().getClassName());
		// The viewer gets the tapped position and the whole list of five photos.
		assertEquals(4, view.getIntExtra("position", -1));
		assertEquals(5, ((List<?>) view.getSerializableExtra("photos")).size());

		cell(grid, 0).findViewById(R.id.imageViewMinus).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Removing the first photo shifts b.jpg to index 0 and brings the add cell back at index 4
		// with no path.
		assertEquals(5, grid.getCount()); // 4 张 + 添加格
		assertTrue(((IPhoto) grid.getItemAtPosition(0)).getPhotoPath().endsWith("b.jpg"));
		assertEquals(null, ((IPhoto) grid.getItemAtPosition(4)).getPhotoPath());
	}

	/** 登录后点"工单"标签 */
	private static MainActivity openOrders() throws Exception {
		// Logs in as the agent account and opens the orders tab, then idles the looper so that the
		// tab's loads are posted.
		MainActivity main = AppTestSupport.login(AppTestSupport.AGENT, AppTestSupport.PASSWORD);
		main.findViewById(R.id.ll_document).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static OrderListAty openList(MainActivity main, int row) {
		main.findViewById(row).performClick();
		// Returns the activity that the row click started.
		return AppTestSupport.follow(main, OrderListAty.class);
	}

	/** 我未解决的工单列表里点第一行 */
	private static OrderDetailAty openDetail() throws Exception {
		OrderListAty list = openList(openOrders(), R.id.rl_my_unsolved);
		ListView lv = (ListView) list.findViewById(R.id.lv_container);
		// Rows exist only after the first page has loaded, so the click waits for all ten.
		awaitRows(lv, 10);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		return AppTestSupport.follow(list, OrderDetailAty.class);
	}

	/** 点第 index 格(添加格), 选图页返回这些图片 */
	private static void pick(OrderReplayAty reply, GridView grid, int index, String... names) throws Exception {
		// index must point at the add cell, which is also the current photo count. The picker
		// intent must carry that count and ask for multiple choice.
		cell(grid, index).performClick();
		Intent take = shadowOf(reply).getNextStartedActivity();
		assertEquals(TakePhotoActivity.class.getName(), take.getComponent().getClassName());
		assertTrue(take.getBooleanExtra("is_choose_many", false));
		assertEquals(index, take.getIntExtra("choose_many_current_count", -1));
		ArrayList<String> paths = new ArrayList<String>();
		for (String name : names) {
			// Creates empty files in the cache directory so the returned paths point to real
			// files.
			File f = new File(reply.getCacheDir(), name);
			f.createNewFile();
			paths.add(f.getAbsolutePath());
		}
		// Delivers the picker's RESULT_OK with the path list under
		// TakePhotoActivity.RESULT_PATH_ARR, then idles the looper so the grid updates.
		shadowOf(reply).receiveResult(take, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(TakePhotoActivity.RESULT_PATH_ARR, paths));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View cell(GridView grid, int index) {
		shadowOf(Looper.getMainLooper()).idle();
		// Turns an adapter position into a child index, because getChildAt counts only visible
		// children, starting at the first visible position.
		return grid.getChildAt(index - grid.getFirstVisiblePosition());
	}

	private static void awaitRows(final ListView lv, final int rows) throws InterruptedException {
		// Waits for exactly this many rows, not at least this many.
		AppTestSupport.await(rows + " rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
	}

	private static void awaitTexts(final Activity a, final int[] ids, final String... texts)
			throws InterruptedException {
		AppTestSupport.await("counts", () -> shows(a, ids, texts));
	}

	/**
	 * texts must have at least as many entries as ids. It returns false at the first view whose
	 * text differs.
	 */
	private static boolean shows(Activity a, int[] ids, String... texts) {
		for (int i = 0; i < ids.length; i++)
			if (!texts[i].equals(((TextView) a.findViewById(ids[i])).getText().toString()))
				return false;
		return true;
	}
}
