/* Stand-in for smackx.ping.packet.Ping of later Smack versions (smack 3.2.1 has no XEP-0199 ping): the members the app calls. */
package org.jivesoftware.smackx.ping.packet;

import org.jivesoftware.smack.packet.IQ;

/**
 * XEP-0199 ping: an IQ get carrying &lt;ping xmlns='urn:xmpp:ping'/&gt;. The answer is an empty
 * IQ result (or an error) with the same packet id.
 */
public class Ping extends IQ {

	public static final String ELEMENT = "ping";
	public static final String NAMESPACE = "urn:xmpp:ping";

	public Ping() {
		setType(IQ.Type.GET);
	}

	@Override
	public String getChildElementXML() {
		return "<" + ELEMENT + " xmlns='" + NAMESPACE + "'/>";
	}
}
