// Part of the stand-in for the opentools UPnP library, which no registry serves: a small working
// replacement written from this app's calls. A service: on a device it describes itself in its
// SCPD and answers SOAP control requests; found by a control point it loads the SCPD, invokes
// actions over SOAP and subscribes to events.
package opentools.upnp;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.jar.Attributes;

import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;

/**
 * Plays both sides of one UPnP service, sharing the action and state-variable maps filled by
 * AddAction and AddStateVariable or by parsing a fetched SCPD. On a device, scpd() writes those
 * maps out as XML, control() passes a SOAP call's values to the named action's handler and wraps
 * its out values or error as SOAP, and subscribe() returns a new SID and sends one NOTIFY. As a
 * control point, the service needs its scpdURL, controlURL and eventSubURL set first, then loads
 * the SCPD, invokes actions over SOAP, or subscribes through a local HttpLite listener. Each
 * network step runs on a daemon thread, so callbacks and handlers are called from that thread.
 */
public class UPnPService {
	public Object userObject;
	public UPnPServiceEventHandler EventedParametersCallback;

	final String serviceType;
	final String serviceId;
	final Map<String, UPnPStateVariable> stateVariables = new LinkedHashMap<String, UPnPStateVariable>();
	final Map<String, UPnPAction> actions = new LinkedHashMap<String, UPnPAction>();
	// A found service's addresses, from its device's description.
	URL scpdURL;
	URL controlURL;
	URL eventSubURL;
	private volatile boolean scpdLoadAttempted = false;
	private HttpLite eventListener;

	public UPnPService(String serviceType, String serviceId) {
		this.serviceType = serviceType;
		this.serviceId = serviceId;
	}

	public void AddStateVariable(UPnPStateVariable variable) {
		stateVariables.put(variable.name, variable);
	}

	public void AddAction(UPnPAction action) {
		actions.put(action.name, action);
	}

	public UPnPStateVariable getStateVariable(String name) {
		return stateVariables.get(name);
	}

	public boolean HasStateVariable(String name) {
		return stateVariables.containsKey(name);
	}

	public boolean HasAction(String name) {
		return actions.containsKey(name);
	}

	public boolean isScpdLoadAttempted() {
		return scpdLoadAttempted;
	}

	static void background(Runnable work) {
		Thread t = new Thread(work, "upnp-work");
		t.setDaemon(true);
		t.start();
	}

	/** Fetches and parses the SCPD on another thread, then calls back with whether it worked. */
	public void LoadAndProcessSCPD(final Object userState, final UPnPService_FinishedParsingSCPD callback) {
		background(new Runnable() {
			public void run() {
				boolean status = false;
				try {
					HttpLite.Message answer = HttpLite.request("GET", scpdURL, new HttpLite.Message(0, ""));
					if (answer.code == 200) {
						parseScpd(Xml.parse(answer.body));
						status = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				scpdLoadAttempted = true;
				callback.OnFinishedParsingSCPD(UPnPService.this, status, userState);
			}
		});
	}

	private void parseScpd(Element scpd) {
		for (Element v : Xml.children(Xml.child(scpd, "serviceStateTable"), "stateVariable")) {
			UPnPStateVariable variable = new UPnPStateVariable(Xml.text(v, "name"), Xml.text(v, "dataType"), "yes".equals(v.getAttribute("sendEvents")));
			List<Element> allowed = Xml.children(Xml.child(v, "allowedValueList"), "allowedValue");
			if (!allowed.isEmpty()) {
				variable.allowedValues = new String[allowed.size()];
				for (int i = 0; i < allowed.size(); i++) {
					variable.allowedValues[i] = allowed.get(i).getTextContent().trim();
				}
			}
			Element range = Xml.child(v, "allowedValueRange");
			if (range != null) {
				variable.minRange = Xml.text(range, "minimum");
				variable.maxRange = Xml.text(range, "maximum");
				variable.step = Xml.text(range, "step");
			}
			AddStateVariable(variable);
		}
		for (Element a : Xml.children(Xml.child(scpd, "actionList"), "action")) {
			List<UPnPArgument> arguments = new ArrayList<UPnPArgument>();
			for (Element arg : Xml.children(Xml.child(a, "argumentList"), "argument")) {
				arguments.add(new UPnPArgument(Xml.text(arg, "name"),
						"out".equals(Xml.text(arg, "direction")) ? ArgumentDirection.OUT : ArgumentDirection.IN,
						getStateVariable(Xml.text(arg, "relatedStateVariable"))));
			}
			AddAction(new UPnPAction(Xml.text(a, "name"), arguments, null));
		}
	}

	String scpd() {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\"?>\r\n<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">"
				+ "<specVersion><major>1</major><minor>0</minor></specVersion><actionList>");
		for (UPnPAction a : actions.values()) {
			b.append("<action>").append(Xml.tag("name", a.name)).append("<argumentList>");
			for (UPnPArgument arg : a.arguments) {
				b.append("<argument>").append(Xml.tag("name", arg.name))
						.append(Xml.tag("direction", arg.direction == ArgumentDirection.OUT ? "out" : "in"))
						.append(Xml.tag("relatedStateVariable", arg.stateVariable.name)).append("</argument>");
			}
			b.append("</argumentList></action>");
		}
		b.append("</actionList><serviceStateTable>");
		for (UPnPStateVariable v : stateVariables.values()) {
			b.append("<stateVariable sendEvents=\"").append(v.evented ? "yes" : "no").append("\">")
					.append(Xml.tag("name", v.name)).append(Xml.tag("dataType", v.type)).append("</stateVariable>");
		}
		return b.append("</serviceStateTable></scpd>").toString();
	}

	/** Answers a SOAP control request with the action's out values, or with a UPnP error. */
	HttpLite.Message control(String body) {
		try {
			Element call = Xml.soapBody(body);
			UPnPAction action = actions.get(Xml.name(call));
			if (action == null || action.handler == null) {
				return fault(401, "Invalid Action");
			}
			List<BasicNameValuePair> out = new ArrayList<BasicNameValuePair>();
			action.handler.OnGenericRemoteInvoke(action, Xml.values(call), out);
			StringBuilder b = new StringBuilder(Xml.SOAP_START).append("<u:").append(action.name)
					.append("Response xmlns:u=\"").append(serviceType).append("\">");
			for (BasicNameValuePair p : out) {
				b.append(Xml.tag(p.getName(), p.getValue()));
			}
			b.append("</u:").append(action.name).append("Response>").append(Xml.SOAP_END);
			return new HttpLite.Message(200, b.toString()).header("CONTENT-TYPE", "text/xml; charset=\"utf-8\"");
		} catch (UPnPInvokeException e) {
			return fault(e.code, e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			return fault(501, "Action Failed");
		}
	}

	private static HttpLite.Message fault(int code, String text) {
		return new HttpLite.Message(500, Xml.SOAP_START + "<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring>"
				+ "<detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\">" + Xml.tag("errorCode", String.valueOf(code))
				+ Xml.tag("errorDescription", text) + "</UPnPError></detail></s:Fault>" + Xml.SOAP_END)
				.header("CONTENT-TYPE", "text/xml; charset=\"utf-8\"");
	}

	/**
	 * Invokes the action on the device on another thread; the handler gets errorCode 0 and the out
	 * values, the device's UPnP error code, or -1 when no UPnP answer came.
	 */
	public void GenericInvoke(final String action, final BasicNameValuePair[] params, final Object userState, final Object State,
			final GenericInvokeHandler handler) {
		background(new Runnable() {
			public void run() {
				int code;
				Attributes values = new Attributes();
				try {
					StringBuilder b = new StringBuilder(Xml.SOAP_START).append("<u:").append(action)
							.append(" xmlns:u=\"").append(serviceType).append("\">");
					for (BasicNameValuePair p : params) {
						b.append(Xml.tag(p.getName(), p.getValue()));
					}
					b.append("</u:").append(action).append(">").append(Xml.SOAP_END);
					HttpLite.Message answer = HttpLite.request("POST", controlURL, new HttpLite.Message(0, b.toString())
							.header("CONTENT-TYPE", "text/xml; charset=\"utf-8\"")
							.header("SOAPACTION", "\"" + serviceType + "#" + action + "\""));
					Element e = Xml.soapBody(answer.body);
					if (answer.code == 200) {
						values = Xml.values(e);
						code = 0;
					} else {
						code = Integer.parseInt(Xml.text(Xml.child(Xml.child(e, "detail"), "UPnPError"), "errorCode"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					code = -1;
				}
				handler.OnGenericInvoke(action, code, values, userState, State);
			}
		});
	}

	/** Subscribes to the service's events; each event reaches EventedParametersCallback. */
	public void SubscribeForEvents() {
		background(new Runnable() {
			public void run() {
				try {
					synchronized (UPnPService.this) {
						if (eventListener == null) {
							eventListener = new HttpLite(0, new HttpLite.Handler() {
								public HttpLite.Message handle(HttpLite.Message event) throws Exception {
									Attributes values = new Attributes();
									for (Element p : Xml.children(Xml.parse(event.body), "property")) {
										values.putAll(Xml.values(p));
									}
									if (EventedParametersCallback != null) {
										EventedParametersCallback.OnUPnPEvent(UPnPService.this, values);
									}
									return new HttpLite.Message(200, "");
								}
							});
						}
					}
					HttpLite.request("SUBSCRIBE", eventSubURL, new HttpLite.Message(0, "")
							.header("CALLBACK", "<http://127.0.0.1:" + eventListener.port() + "/>")
							.header("NT", "upnp:event").header("TIMEOUT", "Second-1800"));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** Answers a SUBSCRIBE, then sends the first event: the evented variables, which hold no value here. */
	HttpLite.Message subscribe(String callback) {
		final String sid = "uuid:" + UUID.randomUUID();
		if (callback != null && callback.indexOf('>') > 0) {
			final String url = callback.substring(callback.indexOf('<') + 1, callback.indexOf('>'));
			background(new Runnable() {
				public void run() {
					StringBuilder b = new StringBuilder("<?xml version=\"1.0\"?>\r\n<e:propertyset xmlns:e=\"urn:schemas-upnp-org:event-1-0\">");
					for (UPnPStateVariable v : stateVariables.values()) {
						if (v.evented) {
							b.append("<e:property>").append(Xml.tag(v.name, "")).append("</e:property>");
						}
					}
					try {
						HttpLite.request("NOTIFY", new URL(url), new HttpLite.Message(0, b.append("</e:propertyset>").toString())
								.header("CONTENT-TYPE", "text/xml; charset=\"utf-8\"").header("NT", "upnp:event")
								.header("NTS", "upnp:propchange").header("SID", sid).header("SEQ", "0"));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		}
		return new HttpLite.Message(200, "").header("SID", sid).header("TIMEOUT", "Second-1800");
	}
}
