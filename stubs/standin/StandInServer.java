// Stand-in for the game's servers: one small HTTP server on 127.0.0.1 port 80 that the hosts file
// stubs/hosts points the Souqu and LeYou host names at. It serves the Souqu account service
// (/login/), the LeYou platform service (/api/) and files put in `files` (the update download).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {
	/** Files served by path, such as "/files/update.apk". */
	public static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/login/", new SouquAccountServer());
		server.createContext("/api/", new LeYouServer());
		server.createContext("/files/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = files.get(exchange.getRequestURI().getPath());
				if (body == null)
					reply(exchange, 404, "");
				else
					reply(exchange, 200, body);
			}
		});
		server.start();
		System.out.println("stand-in server listening on 127.0.0.1:80");
	}

	/** The request's query, or its form body for a POST, as decoded parameters. */
	static Map<String, String> params(HttpExchange exchange) throws IOException {
		String raw = exchange.getRequestURI().getRawQuery();
		if ("POST".equals(exchange.getRequestMethod())) {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) != -1)
				body.write(buffer, 0, length);
			raw = body.toString("UTF-8");
		}
		if (raw == null || raw.length() == 0)
			return Collections.emptyMap();
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return params;
	}

	static void reply(HttpExchange exchange, int status, String body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		reply(exchange, status, body.getBytes("UTF-8"));
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static String md5(String value) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8")))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
