/*
 * Callback receiving the bytes transferred so far and the total size.
 */
package com.torvero.framework.net;

public interface OnProgress {
	void onProgress(int bytesWritten, int totalSize);
}
