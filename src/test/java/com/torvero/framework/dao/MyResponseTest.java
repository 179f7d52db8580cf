/*
 * Feeds raw response bodies to MyResponse as if they came with HTTP 200, and checks the
 * NetResponse it passes to RequestCallBack.finish. deliver overrides getContent to return its
 * input unchanged, so content is exactly the data text MyResponse extracted. The tests cover a
 * succeed value of "1", a different status with its error code and description, and a body that is
 * not JSON, which also shows a toast.
 */
package com.torvero.framework.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torvero.framework.net.NetResponse;
import com.torvero.framework.net.RequestCallBack;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 服务器返回的报文（status/data）经 loopj 回调交给 MyResponse 解析。
 */
@RunWith(RobolectricTestRunner.class)
public class MyResponseTest {

	/** 像 loopj 收到 HTTP 200 时那样投递报文，返回交给 RequestCallBack 的结果 */
	private NetResponse<String> deliver(String body) throws Exception {
		// A one-element array lets the anonymous callback store the result.
		final NetResponse<?>[] got = new NetResponse<?>[1];
		MyResponse<String> handler = new MyResponse<String>(RuntimeEnvironment.getApplication(),
				new RequestCallBack<String>() {
					@Override
					public void start() {
					}

					@Override
					public void finish(NetResponse<String> netResponse) {
						got[0] = netResponse;
					}
				}) {
			@Override
			public String getContent(String json) {
				return json;
			}
		};
		// Delivers status 200 with no headers and the body as UTF-8 bytes.
		handler.sendSuccessMessage(200, null, body.getBytes("UTF-8"));
		// The result reaches the callback through the main looper; idle delivers it before got[0]
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		@SuppressWarnings("unchecked")
		NetResponse<String> result = (NetResponse<String>) got[0];
		return result;
	}

	@Test
	public void succeedOneIsSuccessAndDataComesAsText() throws Exception {
		NetResponse<String> r = deliver("{\"status\":{\"succeed\":\"1\",\"error_code\":\"\",\"error_desc\":\"\"},"
				+ "\"data\":{\"id\":\"7\",\"name\":\"张三\"}}");
		assertTrue(r.netMsg.success);
		assertEquals("1", r.netMsg.code);
		assertEquals("张三", new JSONObject(r.content).getString("name"));
	}

	@Test
	public void otherStatusOrNonJsonBodyIsFailure() throws Exception {
		NetResponse<String> r = deliver("{\"status\":{\"succeed\":\"0\",\"error_code\":\"3\",\"error_desc\":\"密码错误\"},\"data\":\"\"}");
		assertFalse(r.netMsg.success);
		assertEquals("密码错误", r.netMsg.desc);
		assertEquals("3", r.netMsg.error_code);
		// A data value of "" comes through as empty content, not null.
		assertEquals("", r.content);

		r = deliver("<html>502 Bad Gateway</html>");
		assertFalse(r.netMsg.success);
		assertEquals("服务器返回数据异常", r.netMsg.desc);
		// A body that is not JSON gives null content, and the same message is shown as a toast.
		assertNull(r.content);
		assertEquals("服务器返回数据异常", ShadowToast.getTextOfLatestToast());
	}
}
