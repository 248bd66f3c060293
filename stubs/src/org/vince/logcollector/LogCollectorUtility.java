/*
 * Stand-in for the log collection library (org.vince.logcollector): the device id its log files
 * are named by.
 */
package org.vince.logcollector;

import android.content.Context;
import android.provider.Settings;

public class LogCollectorUtility {

	public static String getMid(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "unknown" : id;
	}
}
