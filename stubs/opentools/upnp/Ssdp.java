// Part of the stand-in for the opentools UPnP library, which no registry serves: a small working
// replacement written from this app's calls. SSDP on 239.255.255.250:1900, sent and joined through
// the loopback interface only, with a TTL of 1, so nothing leaves this machine.
package opentools.upnp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Ssdp {

	static final InetSocketAddress GROUP = new InetSocketAddress("239.255.255.250", 1900);

	interface Listener {
		void onMessage(Map<String, String> message, SocketAddress from);
	}

	private Ssdp() {
	}

	private static NetworkInterface loopback() throws IOException {
		return NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress());
	}

	/** A socket that hears the group's traffic on the loopback interface. */
	static MulticastSocket group() throws IOException {
		MulticastSocket s = new MulticastSocket(null);
		s.setReuseAddress(true);
		s.bind(GROUP);
		s.joinGroup(GROUP, loopback());
		return s;
	}

	/** A socket on 127.0.0.1 that sends to the group through the loopback interface and hears unicast answers. */
	static MulticastSocket sender() throws IOException {
		MulticastSocket s = new MulticastSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		s.setNetworkInterface(loopback());
		s.setTimeToLive(1);
		return s;
	}

	static void send(MulticastSocket s, String message, SocketAddress to) {
		byte[] data = message.getBytes(StandardCharsets.UTF_8);
		try {
			s.send(new DatagramPacket(data, data.length, to));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Reads the socket on a daemon thread until it is closed; the first line is under the key "". */
	static void listen(final MulticastSocket s, final Listener listener) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				byte[] buf = new byte[8192];
				while (!s.isClosed()) {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					try {
						s.receive(p);
					} catch (IOException e) {
						return;
					}
					Map<String, String> m = new HashMap<String, String>();
					String[] lines = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).split("\r?\n");
					m.put("", lines[0].trim());
					for (String l : lines) {
						int colon = l.indexOf(':');
						if (colon > 0) {
							m.put(l.substring(0, colon).trim().toUpperCase(), l.substring(colon + 1).trim());
						}
					}
					listener.onMessage(m, p.getSocketAddress());
				}
			}
		}, "upnp-ssdp");
		t.setDaemon(true);
		t.start();
	}
}
