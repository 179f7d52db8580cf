/*
 * Bridges the async HTTP library's callbacks to a RequestCallBack. It logs each request's duration
 * and forwards progress only when the callback also implements RequestCallBakProgress. Both
 * failure and success are wrapped in a NetResponse and passed to finish. On success, getResponse
 * hands the raw body to the subclass's abstract parsers. NetHttpClient calls setUrl before
 * sending, so onStart can log the URL.
 */
package com.torvero.framework.net;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torvero.framework.base.LogOut;

import org.apache.http.Header;

public abstract class MAsyncHttpResponseHandler<T> extends
		AsyncHttpResponseHandler {
	private RequestCallBack<T> callBack;
	private String url;
	/**
	 * Set in onStart; onSuccess subtracts it to log how long the request took.
	 */
	private long startTime;
	private Context context;

	public MAsyncHttpResponseHandler(RequestCallBack<T> callBack, Context context) {
		this.callBack = callBack;
		this.context = context;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void onStart() {
		LogOut.d("onStart():", url);
		startTime = System.currentTimeMillis();
		if (callBack != null) callBack.start();
	}

	@Override
	public void onProgress(int bytesWritten, int totalSize) {
		if (callBack != null && callBack instanceof RequestCallBakProgress) {
			((RequestCallBakProgress<?>) callBack).onProgress(bytesWritten,
					totalSize);
		}
	}

	/**
	 * Builds a response with success false and a fixed user-facing description, leaving content
	 * null. finish is still called, so callbacks must check netMsg.success before using content.
	 */
	public void onFailure(Throwable error, String content) {
		LogOut.d("onFailure():", "error:" + error + "\ncontent:" + content);
		if (callBack != null) {
			NetResponse<T> result = new NetResponse<T>();
			NetMessage netMessage = new NetMessage();
			result.netMsg = netMessage;
			netMessage.success = false;
			netMessage.desc = "网络连接失败";
			netMessage.error = "error:" + error + "\ncontent:" + content;
			callBack.finish(result);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
						  byte[] responseBody, Throwable error) {
		// On connection failure responseBody is null; the callback then gets a null content.
		try {
			// If building the failure response throws, a toast is shown instead, and finish is not
			// reached.
			onFailure(error, responseBody == null ? null : new String(responseBody));
		} catch (Exception e) {
			Toast.makeText(context, "当前网络不可用,请检查您的网络", 2000).show();
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// The body is decoded with the platform default charset.
		onSuccess(new String(responseBody));
	}

	public void onSuccess(String content) {
		LogOut.d("onSuccess():", "content:" + content);
		LogOut.d("onSuccess():", "网络请求耗时："
				+ (System.currentTimeMillis() - startTime));
		if (callBack != null) {
			long DecodeStartTime = System.currentTimeMillis();
			NetResponse<T> result = getResponse(content);
			LogOut.d("onSuccess():", "数据解析耗时："
					+ (System.currentTimeMillis() - DecodeStartTime));
			callBack.finish(result);
		}
	}

	/**
	 * Only getData's output reaches getContent; netMsg, desc and result are each parsed from the
	 * full body.
	 */
	public NetResponse<T> getResponse(String content) {
		NetResponse<T> result = new NetResponse<T>();
		result.netMsg = getBaseNetMessage(content);
		String contentStr = getData(content);
		result.content = getContent(contentStr);
		result.desc = getDesc(content);
		result.result = getResult(content);
		return result;
	}

	public abstract NetMessage getBaseNetMessage(String content);

	public abstract String getDesc(String content);

	public abstract String getResult(String content);

	public abstract String getData(String content);

	public abstract T getContent(String content);

}
