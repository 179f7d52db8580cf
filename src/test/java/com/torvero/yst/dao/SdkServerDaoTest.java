package com.torvero.yst.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.torvero.yst.api.Const;
import com.torvero.yst.dao.beans.ChatMsgBean;
import com.torvero.yst.dao.beans.ChatUserListBean;
import com.torvero.yst.dao.beans.FaqDtlBean;
import com.torvero.yst.utils.Md5Util;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.ApiServer;

/**
 * SDK 的 DAO 对接口替身(stubs/server, 数据 stubs/api-data.json), 每个测试用新状态和新数据库。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkServerDaoTest {
	private ApiServer server;
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start();
		ctx = RuntimeEnvironment.getApplication();
		// Const.comId is also the prefix of the user keys, which are md5("1001" + uid) in the
		// tests below.
		Const.comId = "1001";
		Const.sta_userNo = "v_me";
		Const.vilden = "dev01";
		DaoTestSupport.freshDb(ctx);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private DaoTestSupport.Result load(Yst_BaseDao dao) throws Exception {
		DaoTestSupport.Result r = new DaoTestSupport.Result();
		dao.loadData(r);
		return r.await();
	}

	private DaoTestSupport.Result bind(String uid, String name) throws Exception {
		DaoTestSupport.Result r = new DaoTestSupport.Result();
		// Binds uid with a display name. The other five fields are empty.
		Chat_BindDao.getIntance(ctx).postData(uid, name, "", "", "", "", "", r);
		return r.await();
	}

	@Test
	public void faqList_replacesTables_titlesAndSearchReadLocally() throws Exception {
		// 两次加载: 表被替换, 不会重复
		for (int i = 0; i < 2; i++) {
			// Loading twice must still leave 2 titles and 5 items, which shows that each load
			// replaces the tables and does not append.
			assertTrue(load(new FaqListDao(ctx)).ok);
		}
		Faq_TitleDao titles = new Faq_TitleDao(ctx);
		assertEquals(2, titles.getData().size());
		assertEquals("订单与配送", titles.getData().get(0).title);

		Faq_DtlDao dtl = new Faq_DtlDao(ctx);
		assertEquals(3, dtl.getData("订单与配送").size());
		// An empty category returns all five items across both titles.
		assertEquals(5, dtl.getData("").size());
		List<FaqDtlBean> found = dtl.searchTitle("退货");
		assertEquals(1, found.size());
		assertEquals("5", found.get(0).id);
		assertEquals("签收7天内可在订单详情中申请退货。", found.get(0).content);
	}

	@Test
	public void bindUid_thenGetOpInfo_findsTheBoundUser() throws Exception {
		// The database is fresh, so no uid is bound before the first bind.
		assertFalse(Chat_BindDao.isBindUid(ctx));
		assertTrue(bind("member09", "测试").ok);
		assertEquals("member09", Chat_BindDao.getMyUID(ctx));

		Chat_GetOPInfoDao op = Chat_GetOPInfoDao.getIntance(ctx);
		DaoTestSupport.Result r = new DaoTestSupport.Result();
		// The lookup key is md5(comId + uid), the same key used for the bound member.
		op.postData(Md5Util.getMD5Str("1001member09"), r);
		assertTrue(r.await().ok);
		assertEquals("v_me", op.mRet_OpenfireId);
		assertEquals("测试", op.mRet_UserName);

		// 没绑定的 md5: 失败, 带服务器的错误信息
		DaoTestSupport.Result none = new DaoTestSupport.Result();
		op.postData(Md5Util.getMD5Str("1001nobody"), none);
		assertFalse(none.await().ok);
		assertTrue(none.data.toString().contains("用户不存在"));
		// A failed lookup leaves mRet_OpenfireId null.
		assertNull(op.mRet_OpenfireId);
	}

	@Test
	public void chatUserList_refreshKeepsUnreadCounts_pagesAndDeletes() throws Exception {
		assertTrue(bind("member09", "测试").ok);
		ChatUserListDao dao = new ChatUserListDao(ctx);
		// Loads through a second DAO object, while reads go through dao. Both work on the shared
		// database.
		assertTrue(load(new ChatUserListDao(ctx)).ok);
		assertEquals(2, dao.getCnt());

		String me = Md5Util.getMD5Str("1001member09");
		String p1 = Md5Util.getMD5Str("1001member01");
		String p2 = Md5Util.getMD5Str("1001member02");
		assertTrue(dao.existsOpID(p1, me));
		// The last argument marks incoming messages (1). Two incoming messages to p1 count as
		// unread, and the message of our own to p2 (0) does not, so the total is 2.
		dao.updateLastMsg(p1, me, "你好", 1);
		dao.updateLastMsg(p1, me, "在吗", 1);
		dao.updateLastMsg(p2, me, "我发的", 0);
		assertEquals(2, dao.getTotalNoReadCount());

		// 再刷新: 名称来自服务器, 未读数和最后消息不变
		assertTrue(load(new ChatUserListDao(ctx)).ok);
		ChatUserListBean b1 = dao.getUserBeanByOpID("v1001_01");
		assertEquals("陈先生", b1.name);
		assertEquals("在吗", b1.lastMsg);
		assertEquals(2, dao.getTotalNoReadCount());

		final List<ChatUserListBean> page = new ArrayList<ChatUserListBean>();
		ChatUserListDao.IUserMessageList cb = new ChatUserListDao.IUserMessageList() {
			public void exec(boolean isOk, List<ChatUserListBean> list) {
				page.addAll(list);
			}
		};
		// With a page size of 1 and two users, pages 1 and 2 return one user each and page 3
		// returns none, so exactly two distinct users are collected.
		dao.loadData(1, 1, cb);
		dao.loadData(2, 1, cb);
		dao.loadData(3, 1, cb);
		assertEquals(2, page.size());
		assertFalse(page.get(0).opId.equals(page.get(1).opId));

		dao.clearMsgNum("v1001_01", p1);
		assertEquals(0, dao.getTotalNoReadCount());
		dao.updateLastMsg(p1, me, "again", 1);
		// Deleting p1 removes its new unread message as well, so the total drops back to 0 and one
		// user is left.
		dao.deleteUser(p1, null);
		assertEquals(1, dao.getCnt());
		assertEquals(0, dao.getTotalNoReadCount());
	}

	@Test
	public void chatMsgList_pagesFollowThePeer_andTheLastMessageIsFound() throws Exception {
		ChatMsgListDao dao = new ChatMsgListDao(ctx);
		dao.insertRecMsg("v_a", "v_me", "甲1", "a1", "", "");
		dao.insertRecMsg("v_b", "v_me", "乙1", "b1", "", "");
		dao.insertRecMsg("v_a", "v_me", "甲2", "a2", "", "");
		// 同一个 DAO 换聊天对象、换每页条数
		assertEquals("[a1, a2]", ids(dao.getData("v_a", "", 1)));
		assertEquals("[b1]", ids(dao.getData("v_b", "", 1)));
		dao.mPageSize = 1;
		assertEquals("[a2]", ids(dao.getData("v_a", "", 1)));
		assertEquals("a2", dao.getLastBean("v_a", "").msgId);
		assertEquals("b1", dao.getLastBean("v_b", "").msgId);
	}

	private static String ids(List<ChatMsgBean> beans) {
		List<String> ids = new ArrayList<String>();
		for (ChatMsgBean b : beans)
			ids.add(b.msgId);
		return ids.toString();
	}
}
