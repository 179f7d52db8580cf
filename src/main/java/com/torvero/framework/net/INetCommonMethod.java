/*
 * Contract for a screen that loads network data and handles the success, failure and result
 * responses.
 */
package com.torvero.framework.net;

public interface INetCommonMethod<E> {
	void loadNetData();

	void requestNetSucceed(NetResponse<E> netResponse);

	void requestNetFail(NetResponse<E> netResponse);

	void requestNetResult(NetResponse<E> netResponse);
}
