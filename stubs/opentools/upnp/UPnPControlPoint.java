// Part of the stand-in for the opentools UPnP library, which no registry serves: a small working
// replacement written from this app's calls. Searches for devices that offer a service type over
// SSDP, fetches each one's description, and tells its handler once a device comes and when it
// says byebye.
package opentools.upnp;

import java.io.IOException;
import java.net.MulticastSocket;
import java.net.SocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class UPnPControlPoint {
	private final String serviceType;
	private final UPnPDeviceHandler handler;
	// Found devices by UDN; null while a device's description is being fetched.
	private final Map<String, UPnPDevice> devices = new HashMap<String, UPnPDevice>();
	private MulticastSocket group;
	private MulticastSocket search;

	public UPnPControlPoint(String serviceType, UPnPDeviceHandler handler) {
		this.serviceType = serviceType;
		this.handler = handler;
		try {
			group = Ssdp.group();
			search = Ssdp.sender();
			Ssdp.Listener listener = new Ssdp.Listener() {
				public void onMessage(Map<String, String> m, SocketAddress from) {
					heard(m);
				}
			};
			Ssdp.listen(group, listener);
			Ssdp.listen(search, listener);
			Refresh();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Searches again; devices already found are not told again. */
	public void Refresh() {
		if (search != null) {
			Ssdp.send(search, "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\nST: "
					+ serviceType + "\r\n\r\n", Ssdp.GROUP);
		}
	}

	public void Stop() {
		if (group != null) {
			group.close();
			search.close();
		}
	}

	private void heard(Map<String, String> m) {
		boolean notify = m.get("").startsWith("NOTIFY");
		String usn = m.get("USN");
		if (usn == null || !(notify || m.get("").startsWith("HTTP/1.1 200"))) {
			return;
		}
		final String udn = usn.split("::")[0];
		if (notify && "ssdp:byebye".equals(m.get("NTS"))) {
			UPnPDevice gone;
			synchronized (devices) {
				gone = devices.remove(udn);
			}
			if (gone != null) {
				synchronized (this) {
					handler.OnRemovedDevice(gone);
				}
			}
		} else if (serviceType.equals(m.get(notify ? "NT" : "ST")) && m.get("LOCATION") != null) {
			synchronized (devices) {
				if (devices.containsKey(udn)) {
					return;
				}
				devices.put(udn, null);
			}
			final String location = m.get("LOCATION");
			UPnPService.background(new Runnable() {
				public void run() {
					try {
						URL url = new URL(location);
						UPnPDevice device = UPnPDevice.fromDescription(url, HttpLite.request("GET", url, new HttpLite.Message(0, "")).body);
						synchronized (devices) {
							if (!devices.containsKey(udn)) {
								return;
							}
							devices.put(udn, device);
						}
						synchronized (UPnPControlPoint.this) {
							handler.OnAddedDevice(device);
						}
					} catch (Exception e) {
						e.printStackTrace();
						synchronized (devices) {
							devices.remove(udn);
						}
					}
				}
			});
		}
	}
}
