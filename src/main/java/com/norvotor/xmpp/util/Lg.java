/*
 * Sends messages to the Android log under the tag mProjectName. Each level is gated by its
 * ChatConst switch, and all of them are off by default. Null input is dropped, and the exception
 * overload logs the full stack trace as error text.
 */
package com.norvotor.xmpp.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Lg {
	public static void debug(String msg){
		if(msg!= null && ChatConst.debug){
			Log.d(ChatConst.mProjectName,msg);
		}
	}
	
	public static void info(String msg){
		if(msg!= null && ChatConst.info){
			Log.i(ChatConst.mProjectName,msg);
		}
	}
	
	public static void error(String msg){
		if(msg!= null && ChatConst.error ){
			Log.e(ChatConst.mProjectName,msg);
		}
	}
	
	public static void error(Exception e){
		if(e!= null && ChatConst.error ){
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			
			String msg  = sw.toString();
	
			error(msg);
		}
	}
}
