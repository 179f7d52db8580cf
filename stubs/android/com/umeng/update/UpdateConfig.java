// Stand-in for the UMeng app-update SDK: configuration.
package com.umeng.update;

public class UpdateConfig {

	public static void setDebug(boolean debug) {
	}
}
