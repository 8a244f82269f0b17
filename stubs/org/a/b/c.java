// Stand-in for ksoap2's HttpsTransportSE, which no Maven registry serves; the app calls it by
// obfuscated names. Only the members SoapClient calls: a SOAP 1.1 POST over HttpsURLConnection and
// an XmlPullParser read of the reply.
package org.a.b;

import org.a.a.h;
import org.a.a.j;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * Posts a single SOAP 1.1 request over HTTPS and parses the reply into envelope.response. Unlike
 * ksoap2, which honours the dotNet flag, this stub never reads envelope.p: the body is always
 * written in the .NET style, with the method namespace as the default namespace and unprefixed
 * children. Each property is written as its escaped toString() text.
 */
public class c {
	private static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";

	private final String url;
	private final int timeout;

	public c(String host, int port, String file, int timeout) {
		this.url = "https://" + host + ":" + port + file;
		this.timeout = timeout;
	}

	/**
	 * call: posts the envelope's request and sets its response. A SOAP Fault or an HTTP status
	 * other than 200 throws an IOException (as ksoap2's SoapFault and HttpResponseException do).
	 */
	public void a(String soapAction, j envelope) throws IOException, XmlPullParserException {
		byte[] request = writeRequest((h) envelope.b).getBytes("UTF-8");

		HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		connection.setFixedLengthStreamingMode(request.length);
		try {
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();

			int status = connection.getResponseCode();
			// .NET answers a fault with 500 and the fault in the body; anything else but 200 is an error
			InputStream in = status == 500 ? connection.getErrorStream() : connection.getInputStream();
			if (status != 200 && status != 500 || in == null)
				throw new IOException("HTTP request failed, HTTP status: " + status);
			byte[] reply = readAll(in);
			envelope.response = readResponse(reply);
		} finally {
			connection.disconnect();
		}
	}

	private static String writeRequest(h request) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:i=\"").append(XSI_NS)
				.append("\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:v=\"")
				.append(ENVELOPE_NS).append("\">");
		sb.append("<v:Header /><v:Body>");
		sb.append('<').append(request.getName()).append(" xmlns=\"")
				.append(escape(request.getNamespace())).append("\">");
		for (int i = 0; i < request.e_(); i++) {
			String name = request.getPropertyName(i);
			Object value = request.a(i);
			if (value == null) {
				sb.append('<').append(name).append(" i:nil=\"true\" />");
			} else {
				sb.append('<').append(name).append('>').append(escape(value.toString()))
						.append("</").append(name).append('>');
			}
		}
		sb.append("</").append(request.getName()).append('>');
		sb.append("</v:Body></v:Envelope>");
		return sb.toString();
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\r':
				sb.append("&#13;");
				break;
			default:
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		try {
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	/**
	 * Reads Envelope/Body/MethodResponse/MethodResult. Returns an h holding the result's child
	 * elements' texts (nil children as null), the text when the result has no child elements, or
	 * null when there is no result element.
	 */
	private static Object readResponse(byte[] reply) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(new ByteArrayInputStream(reply), null);

		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENVELOPE_NS, "Envelope");
		// skip a Header, stop at the Body
		while (true) {
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, ENVELOPE_NS, null);
			if ("Body".equals(parser.getName()))
				break;
			skip(parser);
		}

		if (parser.nextTag() != XmlPullParser.START_TAG)
			return null; // empty Body
		if (ENVELOPE_NS.equals(parser.getNamespace()) && "Fault".equals(parser.getName()))
			throw new IOException("SOAP Fault: " + readFault(parser));

		String methodNs = parser.getNamespace();
		String responseName = parser.getName();
		if (parser.nextTag() != XmlPullParser.START_TAG)
			return null; // no result element
		h result = new h(methodNs, parser.getName());

		String text = null;
		boolean hasChildren = false;
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				hasChildren = true;
				String name = parser.getName();
				if (isNil(parser)) {
					skip(parser);
					result.b(name, null);
				} else {
					// nextText() throws when a child element has elements of its own, so this stub
					// reads only one level of the result, whereas ksoap2 builds nested SoapObjects
					// for complex children.
					result.b(name, parser.nextText());
				}
			} else if (event == XmlPullParser.TEXT) {
				text = text == null ? parser.getText() : text + parser.getText();
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of " + responseName);
			}
		}
		if (!hasChildren && text != null && text.trim().length() > 0)
			return text;
		return result;
	}

	private static boolean isNil(XmlPullParser parser) {
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			if (("nil".equals(name) || "null".equals(name))
					&& ("true".equals(value) || "1".equals(value)))
				return true;
		}
		return false;
	}

	private static String readFault(XmlPullParser parser) throws IOException, XmlPullParserException {
		List<String> parts = new ArrayList<String>();
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			if ("faultcode".equals(parser.getName()) || "faultstring".equals(parser.getName()))
				parts.add(parser.nextText());
			else
				skip(parser);
		}
		return parts.toString();
	}

	private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
		int depth = 1;
		while (depth > 0) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG)
				depth++;
			else if (event == XmlPullParser.END_TAG)
				depth--;
			else if (event == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("unexpected end of document");
		}
	}
}
