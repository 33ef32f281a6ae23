// Stand-in for asmack's org.jivesoftware.smackx.receipts.DeliveryReceiptManager (asmack is not
// available; Smack 3.2.1 lacks it): XEP-0184 message delivery receipts, namespace urn:xmpp:receipts,
// one manager per connection. Received <received id=''/> receipts go to the ReceiptReceivedListeners.
// With auto receipts on, a message carrying <request/> is answered with a receipt holding its packet
// id, and outgoing messages with a body carry a <request/>, so that their receipts come back.
// Smack 3.2.1 drops a connection's listeners and interceptors when it disconnects, so they are added
// again on each connect.
package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.PacketInterceptor;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class DeliveryReceiptManager implements PacketListener, PacketInterceptor {

	private static final String NAMESPACE = "urn:xmpp:receipts";
	private static final Map<Connection, DeliveryReceiptManager> instances = new WeakHashMap<Connection, DeliveryReceiptManager>();

	static {
		PacketExtensionProvider provider = new PacketExtensionProvider() {
			@Override
			public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
				Receipt receipt = new Receipt(parser.getName(), parser.getAttributeValue("", "id"));
				while (parser.getEventType() != XmlPullParser.END_TAG || !receipt.name.equals(parser.getName())) {
					parser.next();
				}
				return receipt;
			}
		};
		ProviderManager.getInstance().addExtensionProvider("request", NAMESPACE, provider);
		ProviderManager.getInstance().addExtensionProvider("received", NAMESPACE, provider);
		Connection.addConnectionCreationListener(new ConnectionCreationListener() {
			public void connectionCreated(Connection connection) {
				DeliveryReceiptManager manager;
				synchronized (DeliveryReceiptManager.class) {
					manager = instances.get(connection);
				}
				if (manager != null) {
					manager.register();
				}
			}
		});
	}

	/** A <request/> or <received id=''/> element. */
	private static class Receipt implements PacketExtension {

		final String name;
		final String id;

		Receipt(String name, String id) {
			this.name = name;
			this.id = id;
		}

		public String getElementName() {
			return name;
		}

		public String getNamespace() {
			return NAMESPACE;
		}

		public String toXML() {
			return "<" + name + " xmlns='" + NAMESPACE + "'" + (id == null ? "" : " id='" + StringUtils.escapeForXML(id) + "'") + "/>";
		}
	}

	private final Connection connection;
	private final Set<ReceiptReceivedListener> listeners = new CopyOnWriteArraySet<ReceiptReceivedListener>();
	private volatile boolean autoReceipts;

	private DeliveryReceiptManager(Connection connection) {
		this.connection = connection;
		register();
	}

	private synchronized void register() {
		connection.addPacketListener(this, new PacketExtensionFilter(NAMESPACE));
		if (autoReceipts) {
			connection.addPacketInterceptor(this, new PacketFilter() {
				public boolean accept(Packet packet) {
					return packet instanceof Message && ((Message) packet).getBody() != null
							&& packet.getExtension("request", NAMESPACE) == null;
				}
			});
		}
	}

	public static synchronized DeliveryReceiptManager getInstanceFor(Connection connection) {
		DeliveryReceiptManager manager = instances.get(connection);
		if (manager == null) {
			manager = new DeliveryReceiptManager(connection);
			instances.put(connection, manager);
		}
		return manager;
	}

	public synchronized void enableAutoReceipts() {
		autoReceipts = true;
		register();
	}

	public void addReceiptReceivedListener(ReceiptReceivedListener listener) {
		listeners.add(listener);
	}

	public void removeReceiptReceivedListener(ReceiptReceivedListener listener) {
		listeners.remove(listener);
	}

	public void interceptPacket(Packet packet) {
		packet.addExtension(new Receipt("request", null));
	}

	public void processPacket(Packet packet) {
		Receipt received = (Receipt) packet.getExtension("received", NAMESPACE);
		if (received != null) {
			for (ReceiptReceivedListener listener : listeners) {
				listener.onReceiptReceived(packet.getFrom(), packet.getTo(), received.id);
			}
		}
		if (autoReceipts && packet.getExtension("request", NAMESPACE) != null) {
			Message receipt = new Message(packet.getFrom());
			receipt.addExtension(new Receipt("received", packet.getPacketID()));
			connection.sendPacket(receipt);
		}
	}
}
