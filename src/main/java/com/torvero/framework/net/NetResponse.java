/*
 * Result of one request: status, description, result string and typed parsed content.
 */
package com.torvero.framework.net;

public class NetResponse<T> {
	public NetMessage netMsg;
	public String desc;
	public String result;
	public T content;
	
}
