// Replacement for ksoap2 (served by no registry here): writes a SOAP 1.1 envelope around bodyOut and
// reads one into bodyIn. Reading: an element with child elements becomes a SoapObject of them (local
// names, document order), a non-empty text element a SoapPrimitive of its exact text, an empty
// element an empty SoapObject, xsi:nil="true" a null value; a Fault is thrown as a SoapFault.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapEnvelope {

	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** A SoapObject (its properties may hold KvmSerializable values) or a SoapFault. */
	public Object bodyOut;

	/** The element inside the Body of the envelope read last. */
	public SoapObject bodyIn;

	/**
	 * Writes to a stream, where ksoap2's envelope writes through an XmlSerializer and parses from
	 * an XmlPullParser.
	 */
	public void write(OutputStream out) throws IOException {
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
				+ ENV + "\" xmlns:xsi=\"" + XSI + "\"><soap:Body>");
		if (bodyOut instanceof SoapFault) {
			s.append("<soap:Fault><faultcode>soap:Server</faultcode>");
			writeValue(s, "faultstring", ((SoapFault) bodyOut).getMessage());
			s.append("</soap:Fault>");
		} else {
			SoapObject body = (SoapObject) bodyOut;
			s.append('<').append(body.getName()).append(" xmlns=\"").append(body.getNamespace()).append("\">");
			writeChildren(s, body);
			s.append("</").append(body.getName()).append('>');
		}
		out.write(s.append("</soap:Body></soap:Envelope>").toString().getBytes("UTF-8"));
	}

	private static void writeChildren(StringBuilder s, Object value) {
		if (value instanceof SoapObject) {
			SoapObject o = (SoapObject) value;
			for (int i = 0; i < o.getPropertyCount(); i++)
				writeValue(s, o.getPropertyName(i), o.getProperty(i));
		} else {
			KvmSerializable k = (KvmSerializable) value;
			for (int i = 0; i < k.getPropertyCount(); i++) {
				PropertyInfo info = new PropertyInfo();
				k.getPropertyInfo(i, new Hashtable<Object, Object>(), info);
				writeValue(s, info.name, k.getProperty(i));
			}
		}
	}

	private static void writeValue(StringBuilder s, String name, Object value) {
		if (value == null) {
			s.append('<').append(name).append(" xsi:nil=\"true\"/>");
			return;
		}
		s.append('<').append(name).append('>');
		if (value instanceof SoapObject || value instanceof KvmSerializable)
			writeChildren(s, value);
		else
			for (char c : String.valueOf(value).toCharArray())
				s.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '\r' ? "&#13;" : String.valueOf(c));
		s.append("</").append(name).append('>');
	}

	public void parse(InputStream in) throws IOException {
		Element body;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			body = firstChild(firstChild(f.newDocumentBuilder().parse(in).getDocumentElement(), "Body"), null);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Unreadable SOAP envelope", e);
		}
		if (body == null)
			throw new IOException("Empty SOAP body");
		if (ENV.equals(body.getNamespaceURI()) && "Fault".equals(body.getLocalName())) {
			Element text = firstChild(body, "faultstring");
			// The fault is thrown here, where ksoap2's SoapSerializationEnvelope stores it in
			// bodyIn for getResponse to throw.
			throw new SoapFault(text == null ? "SOAP fault" : text.getTextContent());
		}
		bodyIn = (SoapObject) read(body);
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		return null;
	}

	private static Object read(Element e) {
		if ("true".equals(e.getAttributeNS(XSI, "nil")))
			return null;
		SoapObject o = new SoapObject(e.getNamespaceURI(), e.getLocalName());
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE)
				o.addProperty(n.getLocalName(), read((Element) n));
		String text = e.getTextContent();
		return o.getPropertyCount() == 0 && text.length() > 0 ? new SoapPrimitive(text) : o;
	}
}
