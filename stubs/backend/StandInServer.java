// Part of the stand-in backend (stubs/backend), which stands in for the vendor's SOAP web services
// (.NET .asmx services under /Service/ on an HTTPS server). It speaks SOAP 1.1 as the app sends
// it and answers each web method from its own data (data.tsv), one handler class per service.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Start with {@code StandInServer.start(0)} (0 = a free port), point the app at
 * {@link #serviceUrl()}, and {@link #stop()} it at the end. The working directory must be the
 * project root: the data and the server's key are read from stubs/backend/.
 */
public final class StandInServer {
	public static final String DATA_FILE = "stubs/backend/data.tsv";
	public static final String KEYSTORE_FILE = "stubs/backend/localhost.p12";
	private static final String KEYSTORE_PASSWORD = "changeit";

	private static final String SERVICE_PREFIX = "/Service/";
	private static final String SERVICE_SUFFIX = ".asmx";
	private static final String METHOD_NS = "http://tempuri.org/";
	private static final String WEB_PREFIX = "/web/";

	private final HttpsServer http;
	private final ExecutorService executor;
	private final Data data;
	/** token JSON as handed out by Login -> user id */
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	/** service name -> handler instance */
	private final Map<String, Object> services = new HashMap<String, Object>();

	private StandInServer(HttpsServer http, ExecutorService executor, Data data) {
		this.http = http;
		this.executor = executor;
		this.data = data;
	}

	/** Starts a server on 127.0.0.1 at the port (0 = a free one), with fresh data from DATA_FILE. */
	public static StandInServer start(int port) throws IOException {
		Data data = Data.load(new File(DATA_FILE));
		HttpsServer http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stand-in-backend");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(executor);
		final StandInServer server = new StandInServer(http, executor, data);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					server.handle(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		http.start();
		return server;
	}

	private static SSLContext sslContext() throws IOException {
		try {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(KEYSTORE_FILE);
			try {
				keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
			} finally {
				in.close();
			}
			// the runtime's preferred providers: under Robolectric that is Conscrypt, which the JDK's
			// own TLS code cannot run next to
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			return context;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("cannot set up TLS from " + KEYSTORE_FILE, e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The base URL in the form the app needs: "https://localhost:PORT/". */
	public String serviceUrl() {
		return "https://localhost:" + port() + "/";
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public Data data() {
		return data;
	}

	/** Makes a new session token for the user, as Login hands it out (JSON with "userid"). */
	public String issueToken(String userId) {
		String token = "{\"userid\":\"" + userId + "\",\"token\":\"" + UUID.randomUUID() + "\"}";
		tokens.put(token, userId);
		return token;
	}

	/** The user id of a token handed out by Login, or null for an unknown or expired one. */
	public String userOfToken(String token) {
		return token == null ? null : tokens.get(token);
	}

	/** Forgets all tokens, so every later call with a token gets "002" until the next Login. */
	public void expireTokens() {
		tokens.clear();
	}

	private void handle(HttpExchange exchange) throws IOException {
		// the app's Login check asks for serviceUrl + "/Service/...", i.e. a doubled slash
		String path = exchange.getRequestURI().toString();
		int query = path.indexOf('?');
		if (query >= 0)
			path = path.substring(0, query);
		path = path.replaceAll("/{2,}", "/");

		if (path.startsWith(WEB_PREFIX) && path.endsWith(".aspx")) {
			webPage(exchange, path.substring(WEB_PREFIX.length(), path.length() - ".aspx".length()));
			return;
		}
		if ("GET".equals(exchange.getRequestMethod()) && storedFile(exchange, path))
			return;

		Object service = null;
		if (path.startsWith(SERVICE_PREFIX) && path.endsWith(SERVICE_SUFFIX))
			service = service(path.substring(SERVICE_PREFIX.length(), path.length() - SERVICE_SUFFIX.length()));
		if (service == null) {
			send(exchange, 404, "text/plain; charset=utf-8", "No service at " + path);
			return;
		}

		if ("GET".equals(exchange.getRequestMethod())) {
			// what an .asmx answers to a browser: the service and its methods
			List<String> names = new ArrayList<String>();
			for (Method m : service.getClass().getDeclaredMethods()) {
				if (isWebMethod(m))
					names.add(m.getName());
			}
			Collections.sort(names);
			StringBuilder sb = new StringBuilder(service.getClass().getSimpleName()).append(" web service:");
			for (String name : names)
				sb.append(' ').append(name);
			send(exchange, 200, "text/plain; charset=utf-8", sb.toString());
			return;
		}
		if (!"POST".equals(exchange.getRequestMethod())) {
			send(exchange, 405, "text/plain; charset=utf-8", "Use POST");
			return;
		}

		String methodName;
		Map<String, String> params = new LinkedHashMap<String, String>();
		try {
			Element body = readBody(exchange.getRequestBody());
			Element methodElement = firstChildElement(body);
			if (methodElement == null)
				throw new IOException("empty SOAP Body");
			methodName = methodElement.getLocalName();
			String action = exchange.getRequestHeaders().getFirst("SOAPAction");
			if (action != null) {
				action = action.replace("\"", "").trim();
				if (action.length() > 0)
					methodName = action.substring(action.lastIndexOf('/') + 1);
			}
			for (Element e = firstChildElement(methodElement); e != null; e = nextElement(e))
				params.put(e.getLocalName(), isNil(e) ? null : e.getTextContent());
		} catch (Exception e) {
			sendFault(exchange, "soap:Client", "Cannot read the request: " + e);
			return;
		}

		Reply reply;
		Method method = webMethod(service, methodName);
		if (method == null) {
			reply = Reply.failure("003", "Unknown method " + methodName + " in " + path).reply;
		} else {
			try {
				reply = (Reply) method.invoke(service, new Call(this, methodName, params));
			} catch (InvocationTargetException e) {
				if (e.getCause() instanceof Reply.Failure) {
					reply = ((Reply.Failure) e.getCause()).reply;
				} else {
					e.getCause().printStackTrace();
					sendFault(exchange, "soap:Server", "Server was unable to process request. ---> " + e.getCause());
					return;
				}
			} catch (IllegalAccessException e) {
				throw new IOException(e);
			}
		}
		send(exchange, 200, "text/xml; charset=utf-8", responseXml(methodName, reply.values()));
	}

	/**
	 * A web page (web/NAME.aspx) as the app's web screens post to it: the posted fields
	 * ("key=value&...", as the screens send them) are kept in the table "web:NAME", and the page
	 * shows them back.
	 */
	private void webPage(HttpExchange exchange, String name) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			if (part.isEmpty())
				continue;
			int eq = part.indexOf('=');
			String key = eq < 0 ? part : part.substring(0, eq);
			String value = eq < 0 ? "" : part.substring(eq + 1);
			try {
				value = java.net.URLDecoder.decode(value, "UTF-8");
			} catch (IllegalArgumentException e) {
				// sent as plain text
			}
			fields.put(key, value);
		}
		data.rows("web:" + name).add(fields);
		StringBuilder html = new StringBuilder("<html><head><title>").append(escape(name))
				.append("</title></head><body><h1>").append(escape(name)).append("</h1><table>");
		for (Map.Entry<String, String> field : fields.entrySet())
			html.append("<tr><td>").append(escape(field.getKey())).append("</td><td>")
					.append(escape(field.getValue())).append("</td></tr>");
		send(exchange, 200, "text/html; charset=utf-8", html.append("</table></body></html>").toString());
	}

	/**
	 * A file kept in the table "file" (path, type, data as Base64), e.g. an uploaded photo, as the
	 * app loads it by GET at serviceUrl + path; false when there is none at the path.
	 */
	private boolean storedFile(HttpExchange exchange, String path) throws IOException {
		Map<String, String> file = data.find("file", "path", java.net.URLDecoder.decode(path.replace("+", "%2B"), "UTF-8"));
		if (file == null)
			return false;
		byte[] bytes = java.util.Base64.getMimeDecoder().decode(file.get("data"));
		exchange.getResponseHeaders().set("Content-Type", file.get("type"));
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
		return true;
	}

	/** The handler of a service: class backend.<name> with a constructor taking the server. */
	private synchronized Object service(String name) {
		if (services.containsKey(name))
			return services.get(name);
		Object service = null;
		try {
			Class<?> type = Class.forName(StandInServer.class.getPackage().getName() + "." + name);
			Constructor<?> constructor = type.getConstructor(StandInServer.class);
			service = constructor.newInstance(this);
		} catch (ClassNotFoundException | NoSuchMethodException e) {
			// no such service
		} catch (Exception e) {
			throw new IllegalStateException("cannot create service " + name, e);
		}
		services.put(name, service);
		return service;
	}

	/** A web method: public, named as the SOAP method, taking a Call and returning a Reply. */
	private static Method webMethod(Object service, String name) {
		try {
			Method m = service.getClass().getMethod(name, Call.class);
			return isWebMethod(m) ? m : null;
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	private static boolean isWebMethod(Method m) {
		return Modifier.isPublic(m.getModifiers()) && m.getReturnType() == Reply.class
				&& m.getParameterTypes().length == 1 && m.getParameterTypes()[0] == Call.class;
	}

	private static Element readBody(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setErrorHandler(new DefaultHandler()); // report through the exception only
		Document doc = builder.parse(new ByteArrayInputStream(readAll(in)));
		for (Element e = firstChildElement(doc.getDocumentElement()); e != null; e = nextElement(e)) {
			if ("Body".equals(e.getLocalName()))
				return e;
		}
		throw new IOException("no SOAP Body");
	}

	private static Element firstChildElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element)
				return (Element) n;
		}
		return null;
	}

	private static Element nextElement(Node node) {
		for (Node n = node.getNextSibling(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element)
				return (Element) n;
		}
		return null;
	}

	private static boolean isNil(Element e) {
		for (int i = 0; i < e.getAttributes().getLength(); i++) {
			Node a = e.getAttributes().item(i);
			String name = a.getLocalName() != null ? a.getLocalName() : a.getNodeName();
			if (("nil".equals(name) || "null".equals(name))
					&& ("true".equals(a.getNodeValue()) || "1".equals(a.getNodeValue())))
				return true;
		}
		return false;
	}

	private static String responseXml(String method, List<String> values) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"")
				.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
				.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>");
		sb.append('<').append(method).append("Response xmlns=\"").append(METHOD_NS).append("\">");
		sb.append('<').append(method).append("Result>");
		for (String value : values) {
			if (value == null)
				sb.append("<string xsi:nil=\"true\" />");
			else
				sb.append("<string>").append(escape(value)).append("</string>");
		}
		sb.append("</").append(method).append("Result>");
		sb.append("</").append(method).append("Response>");
		sb.append("</soap:Body></soap:Envelope>");
		return sb.toString();
	}

	private static void sendFault(HttpExchange exchange, String code, String message) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(message)
				+ "</faultstring><detail /></soap:Fault></soap:Body></soap:Envelope>";
		send(exchange, 500, "text/xml; charset=utf-8", xml);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "&#13;");
	}

	private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/** Runs the stand-in backend from the project root: [port] (default 0 = a free one). */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		StandInServer server = start(port);
		System.out.println("Stand-in backend at " + server.serviceUrl());
	}
}
