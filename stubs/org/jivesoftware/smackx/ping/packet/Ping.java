// Stand-in for asmack's org.jivesoftware.smackx.ping.packet.Ping (asmack is not available; Smack
// 3.2.1 lacks it): an XEP-0199 ping, an IQ get holding <ping xmlns='urn:xmpp:ping'/>.
package org.jivesoftware.smackx.ping.packet;

import org.jivesoftware.smack.packet.IQ;

public class Ping extends IQ {

	public Ping(String from, String to) {
		setFrom(from);
		setTo(to);
		setType(IQ.Type.GET);
	}

	@Override
	public String getChildElementXML() {
		return "<ping xmlns='urn:xmpp:ping'/>";
	}
}
