/* Stand-in for smackx.ping.PingManager of later Smack versions (smack 3.2.1 has no XEP-0199 ping): the members the app calls. */
package org.jivesoftware.smackx.ping;

import java.util.Map;
import java.util.WeakHashMap;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.IQTypeFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.xmlpull.v1.XmlPullParser;

/**
 * Answers XEP-0199 pings sent to this client (urn:xmpp:ping IQ get → empty result) and
 * advertises urn:xmpp:ping in disco. Pings that come sooner than the minimum interval after the
 * last answered one are not answered (flood protection).
 */
public class PingManager {

	private static final Map<Connection, PingManager> INSTANCES = new WeakHashMap<Connection, PingManager>();

	static {
		// without a provider smack 3.2.1 answers an unknown IQ get with feature-not-implemented
		ProviderManager.getInstance().addIQProvider(Ping.ELEMENT, Ping.NAMESPACE, new IQProvider() {
			@Override
			public IQ parseIQ(XmlPullParser parser) throws Exception {
				return new Ping();
			}
		});
	}

	private final Connection connection;
	private long pingMinimumInterval;
	private long lastPingAnswered;

	private final PacketListener pingListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			long now = System.currentTimeMillis();
			if (pingMinimumInterval > 0 && now - lastPingAnswered < pingMinimumInterval) {
				return;
			}
			lastPingAnswered = now;
			connection.sendPacket(IQ.createResultIQ((IQ) packet));
		}
	};

	private PingManager(Connection connection) {
		this.connection = connection;
		ServiceDiscoveryManager sdm = ServiceDiscoveryManager.getInstanceFor(connection);
		if (sdm != null) {
			sdm.addFeature(Ping.NAMESPACE);
		}
	}

	public static synchronized PingManager getInstanceFor(Connection connection) {
		PingManager manager = INSTANCES.get(connection);
		if (manager == null) {
			manager = new PingManager(connection);
			INSTANCES.put(connection, manager);
		}
		// (again) on every call: XMPPConnection.disconnect() drops all packet listeners, and the
		// app calls this after each connect
		connection.addPacketListener(manager.pingListener,
				new AndFilter(new PacketTypeFilter(Ping.class), new IQTypeFilter(IQ.Type.GET)));
		return manager;
	}

	/** Pings arriving less than this many milliseconds after the last answered one are ignored. */
	public void setPingMinimumInterval(long pingMinimumInterval) {
		this.pingMinimumInterval = pingMinimumInterval;
	}
}
