// Stand-in for the Souqu account service: accounts kept in memory, answering the paths that
// soquWindows composes with the JSON keys the screens read (ErrorCode, Reason, Token, Code, Value):
// login, register and changePassword succeed on an empty ErrorCode, the other paths on "0".
// A reset token that the real service would mail or text is logged and kept in `sentTokens`.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SouquAccountServer implements HttpHandler {
	static class Account {
		String username, password, email = "", mobile = "", question = "", answer = "", code, token;
	}

	private static final List<Account> accounts = new ArrayList<Account>();
	/** Reset tokens by "method:token": mail, sms or qa, to the account they reset. */
	private static final Map<String, Account> resetTokens = new ConcurrentHashMap<String, Account>();
	/** The last reset token mailed or texted, by email address or phone number. */
	public static final Map<String, String> sentTokens = new ConcurrentHashMap<String, String>();

	private static final Random random = new Random();
	private static int nextCode = 1000;

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> p = StandInServer.params(exchange);
		String path = exchange.getRequestURI().getPath();
		String action = path.substring("/login/".length()).replace("/", "");
		JSONObject reply;
		synchronized (accounts) {
			reply = answer(action, p);
		}
		// A path or request it cannot answer gets 400.
		StandInServer.reply(exchange, reply == null ? 400 : 200, reply == null ? "" : reply.toString());
	}

	private JSONObject answer(String action, Map<String, String> p) {
		if (action.equals("index")) {
			Account account = find(p.get("type"), p.get("username"));
			if (account == null)
				return error("1001", "用户不存在");
			if (!account.password.equals(p.get("password")))
				return error("1002", "密码错误");
			return session(account);
		}
		if (action.equals("register")) {
			String name = p.get("username");
			if (name == null || name.length() == 0 || find("1", name) != null)
				return error("1003", "用户名已存在或为空");
			Account account = new Account();
			account.username = name;
			account.password = p.get("password");
			account.email = value(p, "email");
			account.mobile = value(p, "mobile");
			account.question = value(p, "question");
			account.answer = value(p, "answer");
			account.code = String.valueOf(nextCode++);
			accounts.add(account);
			return session(account);
		}
		if (action.equals("changePassword") || action.equals("updateUserInfo")) {
			Account account = null;
			for (Account a : accounts)
				if (a.code.equals(p.get("code")) && a.token != null && a.token.equals(p.get("token")))
					account = a;
			if (account == null)
				return error("1004", "登录已失效");
			if (action.equals("changePassword")) {
				if (!account.password.equals(p.get("password")))
					return error("1002", "原密码错误");
				account.password = p.get("new_password");
				return error("", "");
			} else {
				account.mobile = keep(p, "mobile", account.mobile);
				account.email = keep(p, "email", account.email);
				account.question = keep(p, "question", account.question);
				account.answer = keep(p, "answer", account.answer);
			}
			return ok(null);
		}
		if (action.equals("SendResetPasswordEmail") || action.equals("SendResetPasswordSMS")) {
			boolean mail = action.endsWith("Email");
			String address = mail ? p.get("email") : p.get("phone");
			Account account = find(mail ? "2" : "3", address);
			if (account == null)
				return error("1001", "用户不存在");
			String token = newToken(mail ? "mail" : "sms", account);
			sentTokens.put(address, token);
			System.out.println((mail ? "mail to " : "SMS to ") + address + ": reset token " + token);
			return ok(null);
		}
		if (action.equals("ValidateToken")) {
			return resetTokens.containsKey(p.get("method") + ":" + p.get("token")) ? ok(null) : error("1005", "token无效");
		}
		if (action.equals("ResetPasswordByToken")) {
			Account account = resetTokens.remove(p.get("method") + ":" + p.get("token"));
			if (account == null)
				return error("1005", "token无效");
			account.password = p.get("password");
			return ok(null);
		}
		if (action.equals("FindResetPasswordQuestion") || action.equals("CheckPasswordAnswer")) {
			String type = p.get("type");
			if (type == null)
				return null;
			Account account = find(type.equals("email") ? "2" : type.equals("mobile") ? "3" : "1", p.get("username"));
			if (account == null)
				return error("1001", "用户不存在");
			if (account.question.length() == 0)
				return error("1006", "没有设置密保问题");
			if (action.equals("FindResetPasswordQuestion"))
				return ok(account.question);
			if (!account.answer.equals(p.get("answer")))
				return error("1007", "答案错误");
			return ok(newToken("qa", account));
		}
		return null;
	}

	/** The account with that user name (type 1), email (2) or phone number (3). */
	private static Account find(String type, String name) {
		for (Account a : accounts) {
			String key = "2".equals(type) ? a.email : "3".equals(type) ? a.mobile : a.username;
			if (key.length() > 0 && key.equals(name))
				return a;
		}
		return null;
	}

	private static String value(Map<String, String> p, String key) {
		return p.containsKey(key) ? p.get(key) : "";
	}

	private static String keep(Map<String, String> p, String key, String old) {
		return value(p, key).length() > 0 ? p.get(key) : old;
	}

	private static String newToken(String method, Account account) {
		String token = String.format("%08d", random.nextInt(100000000));
		resetTokens.put(method + ":" + token, account);
		return token;
	}

	private static JSONObject session(Account account) {
		account.token = String.format("%016x", random.nextLong());
		JSONObject reply = error("", "");
		put(reply, "Token", account.token);
		put(reply, "Code", account.code);
		return reply;
	}

	private static JSONObject ok(String value) {
		JSONObject reply = error("0", "");
		if (value != null)
			put(reply, "Value", value);
		return reply;
	}

	private static JSONObject error(String code, String reason) {
		JSONObject reply = new JSONObject();
		put(reply, "ErrorCode", code);
		put(reply, "Reason", reason);
		return reply;
	}

	private static void put(JSONObject object, String key, Object value) {
		try {
			object.put(key, value);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
