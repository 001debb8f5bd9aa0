// Stand-in for the LeYou platform service: accounts and orders kept in memory, every request's mac
// checked as the sockets compute it, answers in the JSON the sockets read. payMoney is billing: it
// answers unpaid unless `paid` is set. While `down` is set, every request gets 503.
package standin;

import com.selnonia.socket.BaseSocket;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LeYouServer implements HttpHandler {
	public static boolean paid = false;
	public static boolean down = false;

	private static final Map<String, String[]> accounts = new HashMap<String, String[]>();
	private static final Map<String, String[]> orders = new HashMap<String, String[]>();
	private static int nextUid = 5000;

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> p = StandInServer.params(exchange);
		String path = exchange.getRequestURI().getPath();
		String service = path.substring("/api/".length()).replace(".shtml", "");
		String reply;
		synchronized (accounts) {
			reply = answer(service, p);
		}
		if (down)
			reply = null;
		StandInServer.reply(exchange, down ? 503 : reply == null ? 404 : 200, reply == null ? "" : reply);
	}

	private String answer(String service, Map<String, String> p) {
		String key = BaseSocket.PRIVATE_KEY;
		if (service.equals("loginService") || service.equals("regService")) {
			String name = p.get("username");
			String password = p.get("password");
			if (!mac(p, p.get("appid") + name + password + p.get("partner") + key))
				return "{\"result\":\"0\",\"info\":{}}";
			String[] account = accounts.get(name);
			if (service.equals("regService")) {
				if (account != null || name == null || name.length() == 0)
					return "{\"result\":\"0\"}";
				accounts.put(name, new String[] { password, String.valueOf(nextUid++) });
				return "{\"result\":\"1\"}";
			}
			if (account == null || !account[0].equals(password))
				return "{\"result\":\"0\",\"info\":{}}";
			String sid = StandInServer.md5(name + System.nanoTime()).substring(0, 16);
			return json("result", "1", "info", object("uid", account[1], "sid", sid));
		}
		if (service.equals("getusername")) {
			if (!mac(p, p.get("appid") + key))
				return "{\"username\":\"\"}";
			String name;
			do {
				name = "ly" + (nextUid++);
			} while (accounts.containsKey(name));
			return json("username", name);
		}
		if (service.equals("payMoney")) {
			if (!mac(p, p.get("appid") + p.get("serverid") + p.get("orderid") + p.get("uid") + p.get("money")
					+ p.get("productid") + key))
				return "{\"result\":\"0\",\"money\":\"0\"}";
			orders.put(p.get("orderid"), new String[] { p.get("uid"), p.get("money"), p.get("productid"),
					p.get("productname"), paid ? "1" : "0" });
			return paid ? json("result", "1", "money", p.get("money")) : "{\"result\":\"0\",\"money\":\"0\"}";
		}
		if (service.equals("queryOrder")) {
			String[] order = orders.get(p.get("orderid"));
			if (!mac(p, p.get("orderid") + key) || order == null || !order[4].equals("1"))
				return "{\"result\":\"0\"}";
			return json("result", "1", "info",
					object("uid", order[0], "money", order[1], "productid", order[2], "productname", order[3]));
		}
		return null;
	}

	private static boolean mac(Map<String, String> p, String signed) {
		return StandInServer.md5(signed).equals(p.get("mac"));
	}

	private static JSONObject object(Object... pairs) {
		JSONObject object = new JSONObject();
		try {
			for (int i = 0; i < pairs.length; i += 2)
				object.put((String) pairs[i], pairs[i + 1]);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return object;
	}

	private static String json(Object... pairs) {
		return object(pairs).toString();
	}
}
