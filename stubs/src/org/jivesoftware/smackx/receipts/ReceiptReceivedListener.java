/* Stand-in for smackx.receipts.ReceiptReceivedListener of later Smack versions (smack 3.2.1 has no XEP-0184 receipts). */
package org.jivesoftware.smackx.receipts;

/**
 * Told of each XEP-0184 receipt that arrives: who sent it, to whom, and the packet id of the
 * message it confirms.
 */
public interface ReceiptReceivedListener {
	void onReceiptReceived(String fromJid, String toJid, String receiptId);
}
