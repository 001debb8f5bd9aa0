// Stand-in for the game's servers: one small server on 127.0.0.1, HTTP on port 80 and HTTPS on port
// 443, that the hosts file stubs/hosts points the Souqu and LeYou host names at. It serves the Souqu
// account service (/login/), the LeYou platform service (/api/) and files put in `files` (the update
// download). Its HTTPS key is the one in the key store that the tests' JVM trusts
// (javax.net.ssl.trustStore, made by the build with keytool).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
	/** Files served by path, such as "/files/update.apk". */
	public static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

	private static HttpServer server;

	public static synchronized void start() throws Exception {
		if (server != null)
			return;
		serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0));
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new java.io.FileInputStream(System.getProperty("javax.net.ssl.trustStore")), password);
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		serve(https);
		System.out.println("stand-in server listening on 127.0.0.1:80 and, with HTTPS, :443");
	}

	private static void serve(HttpServer server) {
		StandInServer.server = server;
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
