/*
 * Callback with only a failure hook taking a code and a message.
 */
package com.torvero.yst.listener;

/**
 * 客服人员列表回调
 */
public interface ServiceUserList {
	public void onFailed(int what, String msg);
}
