/*
 * Runs ServerDaoImpl against a local ApiServer that is started before each test and stopped after
 * it, so changes made in one test do not carry over. Every dao call is asynchronous: a Reply
 * collects the NetResponse, and await drains the main looper until it arrives. Helpers wrap login,
 * user info, common phrases and guest lookups. The tests cover login outcomes, profile edits,
 * password change, common phrases, a CRM update, work order counts and paging, the chat list, FAQs
 * and file upload.
 */
package com.torvero.framework.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norvotor.xmpp.dao.ChatUserBean;
import com.rennevan.applib.MainApp;
import com.torvero.framework.net.NetResponse;
import com.torvero.framework.net.RequestCallBack;
import com.torvero.youke_android_client.model.ClientDataInfo;
import com.torvero.youke_android_client.model.CommonLang;
import com.torvero.youke_android_client.model.Faq;
import com.torvero.youke_android_client.model.LoginInfo;
import com.torvero.youke_android_client.model.Order;
import com.torvero.youke_android_client.model.OrderDetail;
import com.torvero.youke_android_client.model.UserInfo;
import com.torvero.yst.api.Const;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.ApiServer;

/**
 * ServerDaoImpl 对接口替身（stubs/server，数据 stubs/api-data.json），每个测试用新状态。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApp.class)
public class ServerDaoImplTest {
	/**
	 * Operator id of the agent that logs in with kefu01; login returns it as loginname.
	 */
	private static final String OPID = "kf1001_01";
	private ApiServer server;
	private ServerDaoImpl dao;

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start();
		// Const.comId is static and is set before the dao is built.
		Const.comId = "1001";
		dao = new ServerDaoImpl(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** 等 loopj 回调：轮询主线程 Looper，10 秒为限 */
	static class Reply<T> implements RequestCallBack<T> {
		/**
		 * finish runs while await drains the main looper, so res is set on the test thread that
		 * polls it.
		 */
		NetResponse<T> res;

		public void start() {
		}

		public void finish(NetResponse<T> r) {
			res = r;
		}

		NetResponse<T> await() throws InterruptedException {
			// The deadline is 10,000 ms. Sleeping 10 ms between drains gives the HTTP thread time
			// to answer.
			long deadline = System.currentTimeMillis() + 10000;
			while (res == null && System.currentTimeMillis() < deadline) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			// If the deadline passes with no reply, the test fails with "no reply".
			assertNotNull("no reply", res);
			return res;
		}
	}

	private NetResponse<LoginInfo> login(String account, String pwd) throws Exception {
		Reply<LoginInfo> r = new Reply<LoginInfo>();
		dao.doLogin(account, pwd, "1", r);
		return r.await();
	}

	private UserInfo userInfo() throws Exception {
		Reply<UserInfo> r = new Reply<UserInfo>();
		dao.doUserInfo(OPID, "1", r);
		assertTrue(r.await().netMsg.success);
		// r.res is the response that await has just checked.
		return r.res.content;
	}

	private List<CommonLang> commonLangs() throws Exception {
		Reply<List<CommonLang>> r = new Reply<List<CommonLang>>();
		dao.getCommonLangList("1001", "1", r);
		return r.await().content;
	}

	private ClientDataInfo guest(String uid) throws Exception {
		Reply<ClientDataInfo> r = new Reply<ClientDataInfo>();
		dao.doGuestPosition(uid, "1", "1001", OPID, r);
		return r.await().content;
	}

	@Test
	public void login_goodWrongPasswordAndExpired() throws Exception {
		NetResponse<LoginInfo> ok = login("kefu01@demo.example", "123456");
		assertTrue(ok.netMsg.success);
		assertEquals(OPID, ok.content.loginname);
		assertEquals("kf01pass", ok.content.password);
		assertEquals("1001", ok.content.comid);
		assertFalse(ok.content.hashComid.isEmpty());

		NetResponse<LoginInfo> wrong = login("kefu01@demo.example", "654321");
		assertFalse(wrong.netMsg.success);
		assertEquals("帐号或密码错误", wrong.netMsg.desc);

		// kefu03 is an expired account: login fails with a description containing "到期".
		NetResponse<LoginInfo> expired = login("kefu03@demo.example", "123456");
		assertFalse(expired.netMsg.success);
		assertTrue(expired.netMsg.desc.contains("到期"));

		// 连不上服务器也要回调
		server.stop();
		NetResponse<LoginInfo> down = login("kefu01@demo.example", "123456");
		assertFalse(down.netMsg.success);
		assertEquals("网络连接失败", down.netMsg.desc);
	}

	@Test
	public void profile_readAndEdit() throws Exception {
		UserInfo info = userInfo();
		assertEquals("张晓", info.name);
		assertEquals("kefu01@demo.example", info.email);
		assertEquals("演示科技", info.company);

		Reply<String> edit = new Reply<String>();
		// Each edit names one field and its new value.
		dao.doEditInfo(OPID, "1", "position", "值班经理", edit);
		assertTrue(edit.await().netMsg.success);
		Reply<String> hello = new Reply<String>();
		dao.doEditInfo(OPID, "1", "helloText", "欢迎光临", hello);
		assertTrue(hello.await().netMsg.success);
		assertEquals("值班经理", userInfo().position);
		// helloText is read back from a fresh login response.
		assertEquals("欢迎光临", login("kefu01@demo.example", "123456").content.helloText);

		// 过期帐号读资料失败，文字含“到期”（界面据此打开 LoginErrorAty）
		Reply<UserInfo> expired = new Reply<UserInfo>();
		dao.doUserInfo("kf1001_03", "1", expired);
		assertTrue(expired.await().netMsg.desc.contains("到期"));
	}

	@Test
	public void changePassword_checksOldAndRepeatThenLoginUsesNew() throws Exception {
		Reply<String> badOld = new Reply<String>();
		// A wrong old password is rejected even though the new password and its repeat match.
		dao.doChangePassword(OPID, "1", "000000", "abc123", "abc123", badOld);
		assertEquals("原密码错误", badOld.await().netMsg.desc);
		Reply<String> mismatch = new Reply<String>();
		dao.doChangePassword(OPID, "1", "123456", "abc123", "abc124", mismatch);
		assertEquals("两次密码不一致", mismatch.await().netMsg.desc);

		Reply<String> ok = new Reply<String>();
		dao.doChangePassword(OPID, "1", "123456", "abc123", "abc123", ok);
		assertTrue(ok.await().netMsg.success);
		// After the change the new password logs in and the old one is refused.
		assertTrue(login("kefu01@demo.example", "abc123").netMsg.success);
		assertFalse(login("kefu01@demo.example", "123456").netMsg.success);
	}

	@Test
	public void commonLang_addListDelete() throws Exception {
		int before = commonLangs().size();
		Reply<String> add = new Reply<String>();
		dao.doAddCommonLang("1001", "1", "祝您生活愉快！", add);
		assertTrue(add.await().netMsg.success);
		List<CommonLang> list = commonLangs();
		assertEquals(before + 1, list.size());
		// The new phrase is appended as the last item.
		CommonLang added = list.get(list.size() - 1);
		assertEquals("祝您生活愉快！", added.getContent());

		Reply<String> del = new Reply<String>();
		dao.doDeleteCommonLang("1001", added.getId(), "1", del);
		assertTrue(del.await().netMsg.success);
		assertEquals(before, commonLangs().size());
		Reply<String> again = new Reply<String>();
		// Deleting the same id a second time fails.
		dao.doDeleteCommonLang("1001", added.getId(), "1", again);
		assertFalse(again.await().netMsg.success);
	}

	@Test
	public void updateCrm_thenGuestPositionShowsItAsMyGuest() throws Exception {
		ClientDataInfo before = guest("v1001_04");
		// Before the update, v1001_04 is not this agent's guest; afterwards ismyguest is "1".
		assertEquals("0", before.ismyguest);
		assertEquals("v1001_04", before.crm.id);
		assertEquals(1, before.trajectory.size());
		assertEquals(2, before.mapdata.size());

		Reply<String> r = new Reply<String>();
		dao.doUpdateCrm("1001", "v1001_04", OPID, "赵先生", "13911112222", "", "1", "", "想买耳机", r);
		assertTrue(r.await().netMsg.success);
		ClientDataInfo after = guest("v1001_04");
		assertEquals("1", after.ismyguest);
		assertEquals("赵先生", after.crm.userName);
		assertEquals("13911112222", after.crm.callNumber);
		assertEquals("想买耳机", after.crm.otherText);
		// phoneModel comes from the guest's stored data, not from the update call.
		assertEquals("OPPO R17", after.crm.phoneModel);

		Reply<ClientDataInfo> unknown = new Reply<ClientDataInfo>();
		dao.doGuestPosition("nobody", "1", "1001", OPID, unknown);
		assertEquals("访客不存在", unknown.await().netMsg.desc);
	}

	@Test
	public void workOrders_listByTypeMatchesCountThenDetailAndReplies() throws Exception {
		Reply<String> count = new Reply<String>();
		dao.getWorksCount("1001", OPID, count);
		JSONObject counts = new JSONObject(count.await().content);
		// keys[type - 1] is the count for each type: type 1 is my_unsolve and type 6 is
		// all_solved.
		String[] keys = { "my_unsolve", "all_unallocation", "allocated_unsolve", "all_unsolve", "my_solved",
				"all_solved" };
		for (int type = 1; type <= 6; type++) {
			int total = 0;
			// Pages are read until one comes back empty, and no page may exceed 10 rows.
			for (int page = 1;; page++) {
				Reply<List<Order>> r = new Reply<List<Order>>();
				dao.getWorksList("1001", OPID, String.valueOf(type), page, 10, r);
				List<Order> rows = r.await().content;
				assertTrue(rows.size() <= 10);
				if (rows.isEmpty()) break;
				total += rows.size();
			}
			assertTrue(total > 0);
			// The rows summed over all pages must equal that type's count; the key serves as the
			// failure message.
			assertEquals(keys[type - 1], counts.getInt(keys[type - 1]), total);
		}
		// 12 rows at 10 per page means pages of 10 and 2, and page 3 is empty.
		assertEquals(12, counts.getInt("my_unsolve"));

		Reply<OrderDetail> detail = new Reply<OrderDetail>();
		dao.getWorksDetail("1001", OPID, "1", detail);
		OrderDetail d = detail.await().content;
		assertEquals("工单问题1", d.getTitle());
		assertEquals("1", d.getState());
		Reply<List<OrderDetail>> replies = new Reply<List<OrderDetail>>();
		dao.getWorksReplyList("1001", OPID, "1", 1, replies);
		List<OrderDetail> rs = replies.await().content;
		assertEquals(3, rs.size());
		assertEquals("耳机连接不上手机。", rs.get(0).getContent());
		assertEquals("张晓", rs.get(1).getUserName());

		Reply<List<Order>> bad = new Reply<List<Order>>();
		// Type 7 is outside the six known types, so the call fails.
		dao.getWorksList("1001", OPID, "7", 1, 10, bad);
		assertFalse(bad.await().netMsg.success);
	}

	@Test
	public void chatList_newestFirst() throws Exception {
		Reply<List<ChatUserBean>> r = new Reply<List<ChatUserBean>>();
		dao.getMsgList(OPID, "1", "1001", "1", r);
		List<ChatUserBean> rows = r.await().content;
		assertEquals(3, rows.size());
		assertEquals("v1001_01", rows.get(0).uid);
		assertEquals(1001, rows.get(0).comid);
		assertEquals("1", rows.get(0).online);
		// The first row's sendDate, parsed as a number, is larger than the second's, so the newest
		// comes first.
		assertTrue(Long.parseLong(rows.get(0).sendDate) > Long.parseLong(rows.get(1).sendDate));
	}

	@Test
	public void faqList() throws Exception {
		Reply<List<Faq>> r = new Reply<List<Faq>>();
		dao.getFaqList("1001", r);
		List<Faq> rows = r.await().content;
		assertEquals(5, rows.size());
		assertEquals("一般在付款后24小时内发货。", rows.get(0).getContent());
	}

	@Test
	public void upload_thenServedAndSetAsPhoto() throws Exception {
		byte[] bytes = { (byte) 0xff, (byte) 0xd8, 1, 2, 3, 0, (byte) 0xff, (byte) 0xd9 };
		File f = File.createTempFile("avatar", ".jpg");
		Files.write(f.toPath(), bytes);
		Reply<String> up = new Reply<String>();
		dao.doUploadFile(OPID, "1", "image", "jpeg", f.getPath(), up);
		String url = up.await().content;
		// The returned URL must lie under the server's files path and end in ".jpeg", the suffix
		// passed to the upload.
		assertTrue(url, url.startsWith("http://api.chat-service.example/files/") && url.endsWith(".jpeg"));
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		// Reads one byte at a time until read returns -1.
		for (int b; (b = in.read()) >= 0;) got.write(b);
		in.close();
		assertArrayEquals(bytes, got.toByteArray());

		Reply<String> photo = new Reply<String>();
		dao.doEditPhoto(OPID, "1", url, photo);
		assertTrue(photo.await().netMsg.success);
		// After doEditPhoto, userPhoto is the uploaded file's URL.
		assertEquals(url, userInfo().userPhoto);
	}
}
