package com.rennevan.applib.config;

/**
 * 网络请求结果码
 */
public class HttpConfig {
	/** 成功 */
	public static final int CODE_SUCCESS = 0;
	/** 失败 */
	public static final int CODE_FAILED = 1;
	/** 登录超时 */
	public static final int CODE_LOGIN_TIMEOUT = 2;
}
