/*
 * Stand-in for the ShareSDK sharing service (cn.sharesdk.framework), which no registry serves:
 * the members the app calls. The stand-in shares through the system share chooser, so it only
 * keeps the application context.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private static Context context;

	public static void initSDK(Context c) {
		context = c.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
