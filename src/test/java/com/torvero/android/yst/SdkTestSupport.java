package com.torvero.android.yst;

import com.torvero.android.yst.ui.utils.NotificationManagerUtil;
import com.torvero.youke_android_client.AppTestSupport;
import com.torvero.yst.api.BaseApi;
import com.torvero.yst.dao.Chat_BindDao;
import com.torvero.yst.dao.Chat_GetOPInfoDao;
import com.torvero.yst.dao.PutTmtDao;
import com.torvero.yst.dao.beans.SendHideChatTools;
import com.torvero.yst.dao.sys.AppStartInfoDao;
import com.torvero.yst.utils.NetUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.ApiServer;

/**
 * 测试用: SDK 的单例(含 YoukeApi)记着第一个 Application, 每个测试前后放掉(下一个 Application 启动时重建);
 * 读接口替身里某一段数据(计数、统计、设备、绑定)
 */
class SdkTestSupport {

	/** 在 @BeforeClass 和 @After 调用 */
	static void releaseSingletons() throws Exception {
		BaseApi.instance = null;
		set(Chat_BindDao.class, "instance");
		set(Chat_GetOPInfoDao.class, "instance");
		set(PutTmtDao.class, "instance");
		set(AppStartInfoDao.class, "instance");
		set(SendHideChatTools.class, "instance");
		set(NetUtils.class, "instance");
		set(NotificationManagerUtil.class, "mInstance");
	}

	private static void set(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** 替身数据里的一段(如 "tmt", "devices", "faqQuestions"), 复制一份 */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> served(String section) throws Exception {
		Field a = AppTestSupport.class.getDeclaredField("api");
		a.setAccessible(true);
		Object api = a.get(null);
		Field d = ApiServer.class.getDeclaredField("db");
		d.setAccessible(true);
		Map<String, Object> db = (Map<String, Object>) d.get(api);
		synchronized (api) {
			Object l = db.get(section);
			return l == null ? new ArrayList<Map<String, Object>>() : new ArrayList<Map<String, Object>>((List<Map<String, Object>>) l);
		}
	}
}
