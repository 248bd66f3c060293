/* Stand-in for smackx.receipts.DeliveryReceiptManager of later Smack versions (smack 3.2.1 has no XEP-0184 receipts): the members the app calls. */
package org.jivesoftware.smackx.receipts;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.ServiceDiscoveryManager;

/**
 * XEP-0184 message delivery receipts on one connection. With auto receipts on, every incoming
 * chat message that asks for a receipt is answered with &lt;received id='its packet id'/&gt;;
 * receipts that arrive are passed to the listeners. Advertises urn:xmpp:receipts in disco.
 */
public class DeliveryReceiptManager {

	private static final Map<Connection, DeliveryReceiptManager> INSTANCES = new WeakHashMap<Connection, DeliveryReceiptManager>();

	static {
		ProviderManager pm = ProviderManager.getInstance();
		pm.addExtensionProvider(DeliveryReceipt.ELEMENT, DeliveryReceipt.NAMESPACE, new DeliveryReceipt.Provider());
		pm.addExtensionProvider(DeliveryReceiptRequest.ELEMENT, DeliveryReceipt.NAMESPACE,
				new DeliveryReceiptRequest.Provider());
	}

	private final Connection connection;
	private volatile boolean autoReceipts;
	private final Set<ReceiptReceivedListener> listeners = new CopyOnWriteArraySet<ReceiptReceivedListener>();

	/** Receipts that arrive go to the listeners. */
	private final PacketListener receiptListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			DeliveryReceipt receipt = (DeliveryReceipt) packet.getExtension(DeliveryReceipt.ELEMENT,
					DeliveryReceipt.NAMESPACE);
			if (receipt == null || receipt.getId() == null) {
				return;
			}
			for (ReceiptReceivedListener l : listeners) {
				l.onReceiptReceived(packet.getFrom(), packet.getTo(), receipt.getId());
			}
		}
	};

	/** Requests are answered (not for error or groupchat messages: a room would fan them out). */
	private final PacketListener requestListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			if (!autoReceipts || !(packet instanceof Message)) {
				return;
			}
			Message message = (Message) packet;
			if (message.getType() == Message.Type.error || message.getType() == Message.Type.groupchat
					|| message.getFrom() == null || message.getPacketID() == null) {
				return;
			}
			Message ack = new Message(message.getFrom(), message.getType());
			ack.addExtension(new DeliveryReceipt(message.getPacketID()));
			connection.sendPacket(ack);
		}
	};

	private DeliveryReceiptManager(Connection connection) {
		this.connection = connection;
		ServiceDiscoveryManager sdm = ServiceDiscoveryManager.getInstanceFor(connection);
		if (sdm != null) {
			sdm.addFeature(DeliveryReceipt.NAMESPACE);
		}
	}

	public static synchronized DeliveryReceiptManager getInstanceFor(Connection connection) {
		DeliveryReceiptManager manager = INSTANCES.get(connection);
		if (manager == null) {
			manager = new DeliveryReceiptManager(connection);
			INSTANCES.put(connection, manager);
		}
		// (again) on every call: XMPPConnection.disconnect() drops all packet listeners, and the
		// app calls this after each connect
		connection.addPacketListener(manager.receiptListener,
				new PacketExtensionFilter(DeliveryReceipt.ELEMENT, DeliveryReceipt.NAMESPACE));
		connection.addPacketListener(manager.requestListener,
				new PacketExtensionFilter(DeliveryReceiptRequest.ELEMENT, DeliveryReceipt.NAMESPACE));
		return manager;
	}

	/** Answer every receipt request from now on. */
	public void enableAutoReceipts() {
		autoReceipts = true;
	}

	public void addReceiptReceivedListener(ReceiptReceivedListener listener) {
		listeners.add(listener);
	}
}
