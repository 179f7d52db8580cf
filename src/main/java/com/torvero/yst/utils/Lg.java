/*
 * Logs under one tag, with each level switched on or off by a Const flag. Null messages are
 * dropped, and exceptions are logged with their full stack trace at error level.
 */
package com.torvero.yst.utils;

import android.util.Log;

import com.torvero.yst.api.Const;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * SDK日志, 由 Const.debug/info/error 控制
 */
public class Lg {
	private static final String TAG = "yst";

	public static void debug(String msg){
		if(msg != null && Const.debug){
			Log.d(TAG, msg);
		}
	}

	public static void info(String msg){
		if(msg != null && Const.info){
			Log.i(TAG, msg);
		}
	}

	public static void error(String msg){
		if(msg != null && Const.error){
			Log.e(TAG, msg);
		}
	}

	public static void error(Exception e){
		if(e != null && Const.error){
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			// The stack trace text goes through error(String), which checks the flag again.
			error(sw.toString());
		}
	}
}
