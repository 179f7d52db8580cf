/*
 * Status of one request: success flag, user-facing description, codes and error details.
 */
package com.torvero.framework.net;

public class NetMessage {
	public boolean success;
	public String desc;
	public String code;
	public String error;
	public String error_code;

}
