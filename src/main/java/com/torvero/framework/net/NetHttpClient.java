/*
 * Wraps one AsyncHttpClient with a 30-second timeout and a persistent cookie store. It prefixes
 * relative URLs with a configurable host, then sends GET or POST requests through an
 * MAsyncHttpResponseHandler, which receives the final URL first.
 */
package com.torvero.framework.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.torvero.framework.base.LogOut;

public class NetHttpClient {
	/**
	 * Given in seconds and multiplied by 1000, because setTimeout takes milliseconds. It is read
	 * only when a client is built, so changing it has no effect on an existing client.
	 */
	public static int TIMEOUT_SECOND = 30;
	private Context context;
	private String host;
	private AsyncHttpClient asyncHttpClient;

	public NetHttpClient(Context context, String host) {
		this.context = context;
		this.host = host;
		asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setTimeout(TIMEOUT_SECOND * 1000);
		asyncHttpClient.setCookieStore(new PersistentCookieStore(context));
	}

	public void setHost(String host) {
		this.host = host;
	}

	private void newInstance() {
		asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setTimeout(TIMEOUT_SECOND * 1000);
		asyncHttpClient.setCookieStore(new PersistentCookieStore(context));
	}

	public <T> void post(String url, RequestParams params,
			MAsyncHttpResponseHandler<T> responseHandler) {
		if (url != null && host != null) {
			if (!url.contains(host) && responseHandler != null)
				url = host + url;
		}
		responseHandler.setUrl(url);
		if (params != null)
			LogOut.d("post:params", params.toString());
		// The cookie store is set again before every post; get keeps the one set in the
		// constructor.
		asyncHttpClient.setCookieStore(new PersistentCookieStore(context));
		asyncHttpClient.post(context, url, params, responseHandler);
	}

	public <T> void get(String url, RequestParams params,
			MAsyncHttpResponseHandler<T> response) {
		if (url != null && host != null) {
			if (!url.contains(host) && response != null)
				url = host + url;
		}
		response.setUrl(url);
		if (params != null)
			LogOut.d("get:params", params.toString());
		asyncHttpClient.get(context, url, params, response);
	}

}
