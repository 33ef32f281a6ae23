// Stand-in for asmack's org.jivesoftware.smackx.receipts.ReceiptReceivedListener (asmack is not
// available; Smack 3.2.1 lacks it): told of each XEP-0184 receipt; receiptId is the packet id of the
// message it confirms.
package org.jivesoftware.smackx.receipts;

public interface ReceiptReceivedListener {

	void onReceiptReceived(String fromJid, String toJid, String receiptId);
}
