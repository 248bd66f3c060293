/*
 * Stand-in for the log collection library (org.vince.logcollector): the context fields the app
 * sets for its log lines.
 */
package org.vince.logcollector;

public class ItemDecLog {

	public static String chat_jid;
	public static long childId;
}
