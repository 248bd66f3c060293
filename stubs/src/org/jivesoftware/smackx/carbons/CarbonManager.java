/* Stand-in for smackx.carbons.CarbonManager of later Smack versions (smack 3.2.1 has no XEP-0280 carbons): the members the app calls. */
package org.jivesoftware.smackx.carbons;

import java.util.Map;
import java.util.WeakHashMap;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.IQ;

/**
 * XEP-0280 message carbons: asks the server to copy this account's messages to this resource
 * (&lt;enable xmlns='urn:xmpp:carbons:2'/&gt;) or to stop (&lt;disable/&gt;).
 */
public class CarbonManager {

	public static final String NAMESPACE = "urn:xmpp:carbons:2";

	private static final Map<Connection, CarbonManager> INSTANCES = new WeakHashMap<Connection, CarbonManager>();

	private final Connection connection;

	private CarbonManager(Connection connection) {
		this.connection = connection;
	}

	public static synchronized CarbonManager getInstanceFor(Connection connection) {
		CarbonManager manager = INSTANCES.get(connection);
		if (manager == null) {
			manager = new CarbonManager(connection);
			INSTANCES.put(connection, manager);
		}
		return manager;
	}

	/** Sends the enable (or disable) IQ set to our own server; the answer is not waited for. */
	public void sendCarbonsEnabled(final boolean enable) {
		IQ iq = new IQ() {
			@Override
			public String getChildElementXML() {
				return "<" + (enable ? "enable" : "disable") + " xmlns='" + NAMESPACE + "'/>";
			}
		};
		iq.setType(IQ.Type.SET);
		connection.sendPacket(iq);
	}
}
