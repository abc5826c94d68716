// Stand-in for every server the app calls (portal API, tma API, analytics collector, ad server, install notify, web login), on one port.
package com.callarix.stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A plain socket HTTP/1.1 server: one thread per connection, one request per connection, then
 * "Connection: close". Header lines are written as given, so the session cookie goes out as a
 * literal lower-case "set-cookie".
 * <p>
 * Paths: /data/v1/... the portal API, /tma/... the tma API, /collect the analytics collector,
 * /md.cpi.php the ad server, /notify/... the install notify server, POST /login the web login
 * page, /promo/N.png the promotion images.
 */
public class StubServer {

	public static final int DEFAULT_PORT = 18080;
	public static final String DEFAULT_DATA = "stubs/server/com/callarix/stubs/data.json";

	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	/** One request as received. kind is portal, tma, snitch, tracker, notify, weblogin, image or unknown. */
	public static class Hit {
		public final String kind;
		public final String method;
		public final String path;
		public final String query;
		public final Map<String, String> headers;
		public final String body;

		Hit(String kind, Request r) {
			this.kind = kind;
			this.method = r.method;
			this.path = r.path;
			this.query = r.query;
			this.headers = r.headers;
			this.body = new String(r.body, LATIN1);
		}

		@Override
		public String toString() {
			return kind + " " + method + " " + path + (query == null ? "" : "?" + query) + (body.length() == 0 ? "" : " [" + body + "]");
		}
	}

	static class Request {
		String method;
		String path;
		String query;
		Map<String, String> headers = new LinkedHashMap<String, String>();
		byte[] body = new byte[0];

		/** Header value by lower-case name, or null. */
		String header(String name) {
			return headers.get(name);
		}

		/** The JSESSIONID the request carries, or null. */
		String sessionId() {
			String cookie = header("cookie");
			if (cookie == null) {
				return null;
			}
			for (String part : cookie.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("JSESSIONID")) {
					return kv[1];
				}
			}
			return null;
		}

		/** Query parameters (decoded as queryCharset) followed by the form body's (decoded as bodyCharset). */
		Map<String, List<String>> params(String queryCharset, String bodyCharset) {
			Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
			parse(params, query, queryCharset);
			parse(params, new String(body, LATIN1), bodyCharset);
			return params;
		}

		private static void parse(Map<String, List<String>> params, String s, String charset) {
			if (s == null) {
				return;
			}
			for (String pair : s.split("&")) {
				if (pair.length() == 0) {
					continue;
				}
				String[] kv = pair.split("=", 2);
				String key = decode(kv[0], charset);
				if (!params.containsKey(key)) {
					params.put(key, new ArrayList<String>());
				}
				params.get(key).add(kv.length > 1 ? decode(kv[1], charset) : "");
			}
		}

		private static String decode(String s, String charset) {
			try {
				return URLDecoder.decode(s, charset);
			} catch (IllegalArgumentException e) {
				return s;
			} catch (UnsupportedEncodingException e) {
				return s;
			}
		}
	}

	static class Response {
		int status = 200;
		String contentType;
		byte[] body;
		String cookie;

		Response(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		static Response json(JSONObject json) {
			return new Response(200, "application/json; charset=UTF-8", json.toString().getBytes(Charset.forName("UTF-8")));
		}

		static Response text(int status, String contentType, String text) {
			return new Response(status, contentType + "; charset=UTF-8", text.getBytes(Charset.forName("UTF-8")));
		}
	}

	private final ServerSocket serverSocket;
	private final JSONObject data;
	private final Portal portal;
	private final Tma tma;
	private final List<Hit> hits = Collections.synchronizedList(new ArrayList<Hit>());
	private volatile int collectorStatus = 200;
	private volatile boolean tmaDown;

	private StubServer(int port, JSONObject data) throws IOException {
		this.data = data;
		this.portal = new Portal(data);
		this.tma = new Tma(data);
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new java.net.InetSocketAddress(port));
		Thread acceptor = new Thread(new Runnable() {
			public void run() {
				accept();
			}
		}, "stub-server-" + getPort());
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/**
	 * Usage: StubServer [port] (default 18080, or -Dstubs.port); the data file is
	 * -Dstubs.data (default stubs/server/com/callarix/stubs/data.json, relative to the project).
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubs.port", DEFAULT_PORT);
		StubServer server = start(port);
		StringBuilder flags = new StringBuilder();
		for (Map.Entry<String, String> e : server.getAppProperties().entrySet()) {
			flags.append(" -D").append(e.getKey()).append('=').append(e.getValue());
		}
		System.out.println("Stand-in servers on " + server.getBaseUrl() + "; point the app here with:" + flags);
		Thread.currentThread().join();
	}

	/** Starts on port (0 picks a free one) with the data file of -Dstubs.data or the default. */
	public static StubServer start(int port) throws IOException {
		return start(port, System.getProperty("stubs.data", DEFAULT_DATA));
	}

	public static StubServer start(int port, String dataFile) throws IOException {
		String text = new String(Files.readAllBytes(new File(dataFile).toPath()), Charset.forName("UTF-8"));
		try {
			return new StubServer(port, new JSONObject(text));
		} catch (org.json.JSONException e) {
			throw new IOException("bad data file " + dataFile + ": " + e.getMessage());
		}
	}

	public void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			// closing anyway
		}
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** "http://localhost:PORT/" */
	public String getBaseUrl() {
		return "http://localhost:" + getPort() + "/";
	}

	/** The system properties that point the app's fixed URLs at this server. */
	public Map<String, String> getAppProperties() {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("callarix.host", getBaseUrl());
		p.put("snitch.collector", getBaseUrl() + "collect");
		p.put("torrenix.server", getBaseUrl() + "md.cpi.php");
		p.put("callarix.notify", getBaseUrl() + "notify/");
		return p;
	}

	/** The live state (users, lines, plans, promotions) the answers are computed from. */
	public JSONObject getData() {
		return data;
	}

	/** Text of the last captcha image handed out. */
	public String getLastCaptcha() {
		synchronized (data) {
			return portal.lastCaptcha;
		}
	}

	/** PIN sent for the last line added with type 1. */
	public String getLastPin() {
		synchronized (data) {
			return portal.lastPin;
		}
	}

	/** Temporary password given by the last successful password reset. */
	public String getLastTemporaryPassword() {
		synchronized (data) {
			return portal.lastTemporaryPassword;
		}
	}

	/** The status the analytics collector answers with: 200, or another to refuse what it gets. */
	public void setCollectorStatus(int status) {
		collectorStatus = status;
	}

	/** While true, the tma API closes each connection unanswered, as a network that drops. */
	public void setTmaDown(boolean down) {
		tmaDown = down;
	}

	/** Every request received, oldest first. */
	public List<Hit> getHits() {
		synchronized (hits) {
			return new ArrayList<Hit>(hits);
		}
	}

	/** The requests of one kind: portal, tma, snitch, tracker, notify, weblogin, image, unknown. */
	public List<Hit> getHits(String kind) {
		List<Hit> list = new ArrayList<Hit>();
		for (Hit hit : getHits()) {
			if (hit.kind.equals(kind)) {
				list.add(hit);
			}
		}
		return list;
	}

	private void accept() {
		while (!serverSocket.isClosed()) {
			final Socket socket;
			try {
				socket = serverSocket.accept();
			} catch (IOException e) {
				return;
			}
			Thread t = new Thread(new Runnable() {
				public void run() {
					serve(socket);
				}
			}, "stub-connection");
			t.setDaemon(true);
			t.start();
		}
	}

	private void serve(Socket socket) {
		try {
			socket.setSoTimeout(60000);
			InputStream in = new BufferedInputStream(socket.getInputStream());
			Request request = read(in);
			if (request != null && !(tmaDown && request.path.startsWith("/tma/"))) {
				Response response = route(request);
				write(socket.getOutputStream(), request, response);
			}
		} catch (SocketException e) {
			// the client went away
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				line.write(c);
			}
		}
		if (c == -1 && line.size() == 0) {
			return null;
		}
		return new String(line.toByteArray(), LATIN1);
	}

	private static Request read(InputStream in) throws IOException {
		String first = readLine(in);
		if (first == null || first.length() == 0) {
			return null;
		}
		String[] parts = first.split(" ");
		Request r = new Request();
		r.method = parts[0];
		String target = parts.length > 1 ? parts[1] : "/";
		int q = target.indexOf('?');
		r.path = q < 0 ? target : target.substring(0, q);
		r.query = q < 0 ? null : target.substring(q + 1);
		String line;
		while ((line = readLine(in)) != null && line.length() > 0) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				r.headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
		}
		String length = r.header("content-length");
		if (length != null) {
			int n = Integer.parseInt(length);
			byte[] body = new byte[n];
			int off = 0;
			while (off < n) {
				int got = in.read(body, off, n - off);
				if (got < 0) {
					break;
				}
				off += got;
			}
			r.body = body;
		}
		return r;
	}

	private static void write(OutputStream out, Request request, Response response) throws IOException {
		StringBuilder head = new StringBuilder();
		head.append("HTTP/1.1 ").append(response.status).append(' ').append(reason(response.status)).append("\r\n");
		if (response.contentType != null) {
			head.append("Content-Type: ").append(response.contentType).append("\r\n");
		}
		if (response.cookie != null) {
			head.append("set-cookie: ").append(response.cookie).append("\r\n");
		}
		head.append("Content-Length: ").append(response.body.length).append("\r\n");
		head.append("Connection: close\r\n\r\n");
		out.write(head.toString().getBytes(LATIN1));
		if (!request.method.equals("HEAD")) {
			out.write(response.body);
		}
		out.flush();
	}

	private static String reason(int status) {
		switch (status) {
		case 200: return "OK";
		case 201: return "Created";
		case 401: return "Unauthorized";
		case 404: return "Not Found";
		default: return "Status";
		}
	}

	private Response route(Request r) {
		String path = r.path;
		String kind;
		Response response;
		synchronized (data) {
			if (path.startsWith("/data/v1/")) {
				kind = "portal";
				response = portal.handle(r, path.substring("/data/v1/".length()));
			} else if (path.startsWith("/tma/")) {
				kind = "tma";
				response = tma.handle(r, path.substring("/tma/".length()));
			} else if (path.equals("/collect")) {
				kind = "snitch";
				response = Response.text(collectorStatus, "text/plain", "OK");
			} else if (path.equals("/md.cpi.php")) {
				kind = "tracker";
				response = Response.text(201, "text/plain", "Created");
			} else if (path.startsWith("/notify/")) {
				kind = "notify";
				response = Response.text(200, "text/plain", "OK");
			} else if (path.equals("/login") && r.method.equals("POST")) {
				kind = "weblogin";
				response = portal.webLogin(r);
			} else if (path.startsWith("/promo/") && path.endsWith(".png")) {
				kind = "image";
				response = promotionImage(path.substring("/promo/".length(), path.length() - ".png".length()));
			} else {
				kind = "unknown";
				response = Response.text(404, "text/plain", "Not found: " + path);
			}
		}
		hits.add(new Hit(kind, r));
		return response;
	}

	private Response promotionImage(String index) {
		try {
			JSONObject promotion = data.getJSONArray("promotions").getJSONObject(Integer.parseInt(index));
			return new Response(200, "image/png", Media.solid(promotion.getString("color")));
		} catch (Exception e) {
			return Response.text(404, "text/plain", "No such promotion: " + index);
		}
	}
}
