// Stands in for the shop's web service DataWebService.asmx (namespace http://tempuri.org/), a server that can't be had:
// a SOAP 1.1 server on a loopback port. It reads the method name and its string parameters, checks sign1..sign3
// against the app's SECRET, and calls `public static Reply Name(Call)` of the area classes below; every answer is
// computed from the rows of its Store. Start command: java org.tempuri.DataWebService [seedfile] (loads the seed
// file, by default stubs/org/tempuri/seed.txt: lines "TABLE<tab>COLUMN=value<tab>...", '#' starts a comment).
package org.tempuri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telrilio.jiancai.util.SECRET;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DataWebService {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String[] AREAS = { "Users", "Account", "Customers", "Orders", "Installs", "Stock", "Shop",
			"Statistics", "Buy" };

	private final Store store = new Store();
	private HttpServer server;
	private ExecutorService executor;

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
	}

	/** the address to put into PATH.PATH */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/DataWebService.asmx";
	}

	public Store store() {
		return store;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** loads seed rows (lines "TABLE<tab>COLUMN=value<tab>...") into the store */
	public static void load(Store store, File seed) throws IOException {
		for (String line : Files.readAllLines(seed.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] parts = line.split("\t");
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 1; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				row.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
			}
			store.table(parts[0]).add(row);
		}
	}

	public static void main(String[] args) throws IOException {
		DataWebService service = new DataWebService();
		load(service.store(), new File(args.length > 0 ? args[0] : "stubs/org/tempuri/seed.txt"));
		service.start();
		System.out.println(service.url());
	}

	private void answer(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		String method = null;
		try {
			Map<String, String> params = new LinkedHashMap<String, String>();
			method = parse(read(exchange.getRequestBody()), params);
			Reply reply;
			if (!signed(method, params)) {
				reply = Reply.info("签名错误");
			} else {
				Method m = find(method);
				if (m == null) {
					throw new IllegalArgumentException("Server did not recognize the value of HTTP Header SOAPAction: http://tempuri.org/" + method + ".");
				}
				reply = (Reply) m.invoke(null, new Call(method, params, store));
			}
			body = reply.toXml(method);
		} catch (Exception e) {
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			if (cause instanceof IllegalArgumentException) {
				System.err.println("DataWebService: " + cause.getMessage());
			} else {
				cause.printStackTrace();
			}
			status = 500;
			body = fault(String.valueOf(cause));
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}

	/** the methods named ...New must carry the signs; other methods, when they send signs, must send the right ones */
	private static boolean signed(String method, Map<String, String> params) {
		String[] keys = { "sign1", "sign2", "sign3" };
		String[] secrets = { SECRET.secret1, SECRET.secret2, SECRET.secret3 };
		for (int i = 0; i < keys.length; i++) {
			String sign = params.get(keys[i]);
			if (sign == null ? method.endsWith("New") : !sign.equals(secrets[i])) {
				return false;
			}
		}
		return true;
	}

	private static Method find(String method) {
		for (String area : AREAS) {
			Class<?> c;
			try {
				c = Class.forName("org.tempuri." + area, true, DataWebService.class.getClassLoader());
			} catch (ClassNotFoundException e) {
				continue;
			}
			try {
				Method m = c.getMethod(method, Call.class);
				if (Modifier.isStatic(m.getModifiers()) && m.getReturnType() == Reply.class) {
					return m;
				}
			} catch (NoSuchMethodException e) {
				// not in this area
			}
		}
		return null;
	}

	/** the method name (first element of the Body) and its parameters (its child elements' text) */
	private static String parse(byte[] request, Map<String, String> params) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(request));
		Element body = (Element) doc.getElementsByTagNameNS(ENV, "Body").item(0);
		// The method is taken only from the first element of the Body, and the SOAPAction header
		// is never read. ASP.NET web services route by that header by default.
		Element call = firstElement(body.getFirstChild());
		for (Element p = firstElement(call.getFirstChild()); p != null; p = firstElement(p.getNextSibling())) {
			params.put(p.getLocalName(), p.getTextContent());
		}
		return call.getLocalName();
	}

	private static Element firstElement(Node n) {
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static String fault(String text) {
		// Every failure gets faultcode soap:Client here, including an exception thrown inside a
		// web method. ASP.NET web services report an exception thrown by a web method as
		// soap:Server.
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body><soap:Fault>"
				+ "<faultcode>soap:Client</faultcode><faultstring>" + Reply.escape(text) + "</faultstring><detail />"
				+ "</soap:Fault></soap:Body></soap:Envelope>";
	}

	private static byte[] read(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = is.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}
