/*
 * Stand-in for the ShareSDK sharing service (cn.sharesdk.framework), which no registry serves:
 * the members the app calls. The stand-in shares through the system share chooser, so there is
 * nothing to set up.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context c) {
	}
}
