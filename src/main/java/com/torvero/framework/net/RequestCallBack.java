/*
 * Callback told when a request starts and when it finishes with a NetResponse.
 */
package com.torvero.framework.net;

public interface RequestCallBack<T> {
	void start();

	void finish(NetResponse<T> netResponse);
}
