// Part of the stand-in for the opentools UPnP library, which no registry serves: a small working
// replacement written from this app's calls. The XML that descriptions, SCPDs and SOAP need.
package opentools.upnp;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class Xml {

	static final String SOAP_START = "<?xml version=\"1.0\"?>\r\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
			+ " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>";
	static final String SOAP_END = "</s:Body></s:Envelope>";

	private Xml() {
	}

	static Element parse(String text) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	static String name(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}

	static List<Element> children(Element e, String name) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || name.equals(name(n)))) {
				list.add((Element) n);
			}
		}
		return list;
	}

	static Element child(Element e, String name) {
		List<Element> list = children(e, name);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The text of the named child, or null when there is none. */
	static String text(Element e, String name) {
		Element c = child(e, name);
		return c == null ? null : c.getTextContent().trim();
	}

	/** Each child element's name and text, as a SOAP call, answer or event carries its values. */
	static Attributes values(Element e) {
		Attributes a = new Attributes();
		for (Element c : children(e, null)) {
			a.putValue(name(c), c.getTextContent());
		}
		return a;
	}

	/** The first element inside a SOAP envelope's Body. */
	static Element soapBody(String text) throws Exception {
		return child(child(parse(text), "Body"), null);
	}

	static String tag(String name, String value) {
		return "<" + name + ">" + escape(value) + "</" + name + ">";
	}

	static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
