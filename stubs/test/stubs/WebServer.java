/*
 * Stand-in for the app's web server, on loopback at a free port: the paths of the six Config URLs.
 * getuserinfo answers the user of the id parameter from a small user table, logout answers 200
 * with a session cookie and 401 without, and the four pages are plain HTML built from their
 * parameters (the index page gives a signed-in user a session cookie).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class WebServer {
	private static final Pattern SESSION = Pattern.compile("(^|;\\s*)session=[^;]+");
	private static WebServer running;
	private final Map<String, String[]> users = new ConcurrentHashMap<>();
	private final HttpServer server;

	private WebServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/**
	 * The one server of this process, started on first use. The app reads its server setting once,
	 * so the setting, the system property renxinggu.server, is pointed here before the app starts.
	 */
	public static synchronized WebServer start() throws IOException {
		if (running == null) {
			running = new WebServer();
			System.setProperty("renxinggu.server",
					"http://127.0.0.1:" + running.server.getAddress().getPort());
		}
		return running;
	}

	public void addUser(String id, String nickname, String moneys) {
		users.put(id, new String[] { nickname, moneys });
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = new TreeMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], "UTF-8"),
					kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		int status = 200;
		String body;
		if (path.equals("/getuserinfo")) {
			String[] user = users.get(String.valueOf(params.get("id")));
			body = user == null ? "{\"status\":false}" : "{\"status\":true,\"data\":{\"nickname\":"
					+ JSONObject.quote(user[0]) + ",\"moneys\":" + JSONObject.quote(user[1]) + "}}";
		} else if (path.equals("/logout")) {
			String cookie = exchange.getRequestHeaders().getFirst("Cookie");
			status = cookie != null && SESSION.matcher(cookie).find() ? 200 : 401;
			body = status == 200 ? "logged out" : "no session";
		} else if (path.matches("/(index|mainpain|ranklist|record)")) {
			if (path.equals("/index") && users.containsKey(String.valueOf(params.get("id")))) {
				exchange.getResponseHeaders().add("Set-Cookie", "session=" + params.get("id"));
			}
			StringBuilder page = new StringBuilder("<html><body><h1>" + path.substring(1) + "</h1>");
			for (Map.Entry<String, String> e : params.entrySet()) {
				page.append("<p>").append(escape(e.getKey())).append(": ")
						.append(escape(e.getValue())).append("</p>");
			}
			body = page.append("</body></html>").toString();
		} else {
			status = 404;
			body = "not found";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
