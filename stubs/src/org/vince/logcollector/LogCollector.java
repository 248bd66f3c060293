/*
 * Stand-in for the log collection library (org.vince.logcollector), which no registry serves:
 * the members the app calls. Nothing is collected or uploaded, so the settings are not kept.
 */
package org.vince.logcollector;

import android.content.Context;

public class LogCollector {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context c, String url, Object params) {
	}

}
