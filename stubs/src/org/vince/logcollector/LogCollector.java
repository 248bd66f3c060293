/*
 * Stand-in for the log collection library (org.vince.logcollector), which no registry serves:
 * the members the app calls, keeping the collector's settings in memory.
 */
package org.vince.logcollector;

import android.content.Context;

public class LogCollector {

	private static boolean debugMode;
	private static Context context;
	private static String uploadUrl;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context c, String url, Object params) {
		context = c.getApplicationContext();
		uploadUrl = url;
	}

}
