/* Stand-in for smackx.receipts.DeliveryReceiptRequest of later Smack versions (smack 3.2.1 has no XEP-0184 receipts): the members the app calls. */
package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * XEP-0184 receipt request, &lt;request xmlns='urn:xmpp:receipts'/&gt;, added to an outgoing
 * message: the receiver answers with a DeliveryReceipt naming the message's packet id.
 */
public class DeliveryReceiptRequest implements PacketExtension {

	public static final String ELEMENT = "request";

	@Override
	public String getElementName() {
		return ELEMENT;
	}

	@Override
	public String getNamespace() {
		return DeliveryReceipt.NAMESPACE;
	}

	@Override
	public String toXML() {
		return "<" + ELEMENT + " xmlns='" + DeliveryReceipt.NAMESPACE + "'/>";
	}

	/** Parses &lt;request/&gt; (registered by DeliveryReceiptManager). */
	public static class Provider implements PacketExtensionProvider {
		@Override
		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			return new DeliveryReceiptRequest();
		}
	}
}
