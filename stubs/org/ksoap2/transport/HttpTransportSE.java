// Stands in for ksoap2-android's org.ksoap2.transport.HttpTransportSE (not served by any registry here):
// POSTs a SOAP 1.1 request (the bodyOut SoapObject's properties as child elements) and reads the reply's
// Body into nested SoapObjects (leaves: SoapPrimitive; empty elements: empty "anyType" SoapObjects).
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpTransportSE {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		byte[] request = request((SoapObject) envelope.bodyOut).getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		conn.setRequestProperty("SOAPAction", soapAction);
		conn.setFixedLengthStreamingMode(request.length);
		try {
			OutputStream os = conn.getOutputStream();
			os.write(request);
			os.close();
			int status = conn.getResponseCode();
			InputStream is = status == 200 ? conn.getInputStream() : conn.getErrorStream();
			String reply = is == null ? "" : read(is);
			if (status != 200) {
				throw new HttpResponseException("HTTP request failed, HTTP status: " + status + " " + reply, status);
			}
			envelope.bodyIn = parse(reply);
		} finally {
			conn.disconnect();
		}
	}

	private static String request(SoapObject body) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		// The envelope namespace is always SOAP 1.1 and the Header is always empty, whatever the
		// envelope's version and headerOut, whereas ksoap2 writes both from the envelope.
		sb.append("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:v=\"").append(ENV).append("\">");
		sb.append("<v:Header /><v:Body>");
		sb.append('<').append(body.getName()).append(" xmlns=\"").append(escape(body.getNamespace())).append("\">");
		for (int i = 0; i < body.getPropertyCount(); i++) {
			String name = body.getPropertyName(i);
			Object value = body.getProperty(i);
			if (value == null) {
				sb.append('<').append(name).append(" i:nil=\"true\" />");
			} else {
				// Each property goes out as its toString text, so a nested SoapObject becomes
				// plain text, whereas ksoap2 writes it as child elements.
				sb.append('<').append(name).append('>').append(escape(value.toString())).append("</").append(name).append('>');
			}
		}
		sb.append("</").append(body.getName()).append('>');
		sb.append("</v:Body></v:Envelope>");
		return sb.toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String read(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = is.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		is.close();
		return new String(bos.toByteArray(), "UTF-8");
	}

	/** Body 的第一个子元素（XxxResponse）作为 bodyIn */
	private static Object parse(String xml) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser p = factory.newPullParser();
		p.setInput(new StringReader(xml));
		while (p.next() != XmlPullParser.END_DOCUMENT) {
			if (p.getEventType() == XmlPullParser.START_TAG && "Body".equals(p.getName()) && ENV.equals(p.getNamespace())) {
				p.nextTag();
				if ("Fault".equals(p.getName())) {
					// A Fault becomes a bare IOException without its code or string, whereas
					// ksoap2 parses it into a SoapFault kept in bodyIn.
					throw new IOException("SOAP fault");
				}
				Object body = readElement(p, p.getName());
				return body instanceof SoapObject ? body : new SoapObject(p.getNamespace(), p.getName());
			}
		}
		throw new XmlPullParserException("no SOAP Body");
	}

	/** 解析当前元素：文本 -> SoapPrimitive，子元素或空 -> SoapObject（名为 objectName） */
	private static Object readElement(XmlPullParser p, String objectName) throws IOException, XmlPullParserException {
		String namespace = p.getNamespace();
		StringBuilder text = new StringBuilder();
		int event = p.next();
		while (event == XmlPullParser.TEXT) {
			text.append(p.getText());
			event = p.next();
		}
		if (event == XmlPullParser.END_TAG && text.length() > 0) {
			return new SoapPrimitive(text.toString());
		}
		SoapObject so = new SoapObject(namespace, objectName);
		while (event != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				String name = p.getName();
				so.addProperty(name, readElement(p, "anyType"));
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document");
			}
			event = p.next();
		}
		return so;
	}
}
