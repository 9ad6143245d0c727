// Part of the stand-in for the opentools UPnP library, which no registry serves: a small working
// replacement written from this app's calls. A device: StartServer serves its description, SCPDs,
// control and event subscriptions over HTTP on 127.0.0.1, answers SSDP searches and says alive;
// StopServer says byebye. A control point builds one from a found device's description.
package opentools.upnp;

import java.io.IOException;
import java.net.MulticastSocket;
import java.net.SocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class UPnPDevice {
	public String FriendlyName;
	public String ModelName = "";
	public String Manufacturer = "";
	public String ManufacturerURL = "";
	public String ModelDescription = "";
	public String ModelNumber = "";
	public String ModelURL = "";
	public String SerialNumber = "";

	final String udn;
	final String deviceType;
	final List<UPnPService> services = new ArrayList<UPnPService>();
	private HttpLite http;
	private MulticastSocket group;
	private MulticastSocket out;
	private int maxAge;
	private String location;

	public UPnPDevice(String udn, String friendlyName, String deviceType) {
		this.udn = udn.startsWith("uuid:") ? udn : "uuid:" + udn;
		this.FriendlyName = friendlyName;
		this.deviceType = deviceType;
	}

	public void AddService(UPnPService service) {
		services.add(service);
	}

	public List<UPnPService> GetService(String serviceType) {
		List<UPnPService> list = new ArrayList<UPnPService>();
		for (UPnPService s : services) {
			if (s.serviceType.equals(serviceType)) {
				list.add(s);
			}
		}
		return list;
	}

	/** Starts serving on the HTTP port (0: any free one); maxAge is the advertisement's lifetime in seconds. */
	public synchronized void StartServer(int maxAge, int port) {
		this.maxAge = maxAge;
		try {
			http = new HttpLite(port, new HttpLite.Handler() {
				public HttpLite.Message handle(HttpLite.Message request) throws Exception {
					return serve(request);
				}
			});
			location = "http://127.0.0.1:" + http.port() + "/description.xml";
			group = Ssdp.group();
			out = Ssdp.sender();
			Ssdp.listen(group, new Ssdp.Listener() {
				public void onMessage(Map<String, String> m, SocketAddress from) {
					if (m.get("").startsWith("M-SEARCH")) {
						for (String nt : notificationTypes()) {
							if (nt.equals(m.get("ST")) || "ssdp:all".equals(m.get("ST"))) {
								Ssdp.send(out, "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=" + maxAge + "\r\nEXT:\r\nLOCATION: " + location
										+ "\r\nSERVER: Android/1 UPnP/1.0 opentools/1\r\nST: " + nt + "\r\nUSN: " + usn(nt) + "\r\n\r\n", from);
							}
						}
					}
				}
			});
			advertise("ssdp:alive");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized void StopServer() {
		if (http != null) {
			advertise("ssdp:byebye");
			http.close();
			group.close();
			out.close();
			http = null;
		}
	}

	private List<String> notificationTypes() {
		List<String> types = new ArrayList<String>();
		types.add("upnp:rootdevice");
		types.add(udn);
		types.add(deviceType);
		for (UPnPService s : services) {
			if (!types.contains(s.serviceType)) {
				types.add(s.serviceType);
			}
		}
		return types;
	}

	private String usn(String nt) {
		return nt.equals(udn) ? udn : udn + "::" + nt;
	}

	private void advertise(String nts) {
		for (String nt : notificationTypes()) {
			Ssdp.send(out, "NOTIFY * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nCACHE-CONTROL: max-age=" + maxAge + "\r\nLOCATION: " + location
					+ "\r\nNT: " + nt + "\r\nNTS: " + nts + "\r\nSERVER: Android/1 UPnP/1.0 opentools/1\r\nUSN: " + usn(nt) + "\r\n\r\n", Ssdp.GROUP);
		}
	}

	private HttpLite.Message serve(HttpLite.Message request) {
		String[] path = request.path.split("/");
		if (request.path.equals("/description.xml")) {
			return new HttpLite.Message(200, description()).header("CONTENT-TYPE", "text/xml; charset=\"utf-8\"");
		}
		if (path.length == 3 && path[2].matches("\\d+(\\.xml)?") && Integer.parseInt(path[2].replace(".xml", "")) < services.size()) {
			UPnPService s = services.get(Integer.parseInt(path[2].replace(".xml", "")));
			if (path[1].equals("scpd")) {
				return new HttpLite.Message(200, s.scpd()).header("CONTENT-TYPE", "text/xml; charset=\"utf-8\"");
			} else if (path[1].equals("control") && request.method.equals("POST")) {
				return s.control(request.body);
			} else if (path[1].equals("event") && request.method.equals("SUBSCRIBE")) {
				return s.subscribe(request.headers.get("CALLBACK"));
			} else if (path[1].equals("event") && request.method.equals("UNSUBSCRIBE")) {
				return new HttpLite.Message(200, "");
			}
		}
		return new HttpLite.Message(404, "");
	}

	private String description() {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\"?>\r\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
				+ "<specVersion><major>1</major><minor>0</minor></specVersion><device>")
				.append(Xml.tag("deviceType", deviceType)).append(Xml.tag("friendlyName", FriendlyName))
				.append(Xml.tag("manufacturer", Manufacturer)).append(Xml.tag("manufacturerURL", ManufacturerURL))
				.append(Xml.tag("modelDescription", ModelDescription)).append(Xml.tag("modelName", ModelName))
				.append(Xml.tag("modelNumber", ModelNumber)).append(Xml.tag("modelURL", ModelURL))
				.append(Xml.tag("serialNumber", SerialNumber)).append(Xml.tag("UDN", udn)).append("<serviceList>");
		for (int i = 0; i < services.size(); i++) {
			b.append("<service>").append(Xml.tag("serviceType", services.get(i).serviceType))
					.append(Xml.tag("serviceId", services.get(i).serviceId)).append(Xml.tag("SCPDURL", "/scpd/" + i + ".xml"))
					.append(Xml.tag("controlURL", "/control/" + i)).append(Xml.tag("eventSubURL", "/event/" + i)).append("</service>");
		}
		return b.append("</serviceList></device></root>").toString();
	}

	/** The root device that a description at location tells of, with its services' addresses. */
	static UPnPDevice fromDescription(URL location, String text) throws Exception {
		Element d = Xml.child(Xml.parse(text), "device");
		UPnPDevice device = new UPnPDevice(field(d, "UDN"), field(d, "friendlyName"), field(d, "deviceType"));
		device.Manufacturer = field(d, "manufacturer");
		device.ManufacturerURL = field(d, "manufacturerURL");
		device.ModelDescription = field(d, "modelDescription");
		device.ModelName = field(d, "modelName");
		device.ModelNumber = field(d, "modelNumber");
		device.ModelURL = field(d, "modelURL");
		device.SerialNumber = field(d, "serialNumber");
		for (Element s : Xml.children(Xml.child(d, "serviceList"), "service")) {
			UPnPService service = new UPnPService(field(s, "serviceType"), field(s, "serviceId"));
			service.scpdURL = new URL(location, field(s, "SCPDURL"));
			service.controlURL = new URL(location, field(s, "controlURL"));
			service.eventSubURL = new URL(location, field(s, "eventSubURL"));
			device.AddService(service);
		}
		return device;
	}

	private static String field(Element e, String name) {
		String text = Xml.text(e, name);
		return text == null ? "" : text;
	}
}
