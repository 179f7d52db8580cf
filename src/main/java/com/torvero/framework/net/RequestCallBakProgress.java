/*
 * Request callback that also receives progress counts forwarded by
 * MAsyncHttpResponseHandler.onProgress.
 */
package com.torvero.framework.net;

public interface RequestCallBakProgress<T> extends RequestCallBack<T> {

	void onProgress(int bytesWritten, int totalSize);
}
