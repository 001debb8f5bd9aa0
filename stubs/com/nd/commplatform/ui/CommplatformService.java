// Stand-in for the 91 account service: it keeps the accounts a test (or the start) adds, logs in
// against them, keeps the session, and counts the apps published since a time. Answers arrive on
// the main thread, and not to a destroyed listener.
package com.nd.commplatform.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdNewAppCount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CommplatformService {
	public static final int ERROR_LOGIN = -100;
	public static final int ERROR_SESSION_INVALID = -4;

	/** Account name to password. */
	public static final Map<String, String> accounts = new HashMap<String, String>();
	/** Publish times of new apps, as "yyyy-MM-dd HH:mm:ss". */
	public static final List<String> newAppTimes = new ArrayList<String>();

	private static final CommplatformService instance = new CommplatformService();

	private final Handler main = new Handler(Looper.getMainLooper());
	private String sessionId;
	private String uin;
	private String nickName;

	public static CommplatformService getInstance() {
		return instance;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getUin() {
		return uin;
	}

	public String getNickName() {
		return nickName;
	}

	public void logout() {
		sessionId = null;
		uin = null;
		nickName = null;
	}

	public void login(final String name, final String password, Context context, final NdCallbackListener<Object> callback) {
		main.post(new Runnable() {
			public void run() {
				if (callback.isDestroyed())
					return;
				if (!password.equals(accounts.get(name))) {
					callback.callback(ERROR_LOGIN, null);
					return;
				}
				sessionId = UUID.randomUUID().toString().replace("-", "");
				uin = String.valueOf(name.hashCode() & 0x7fffffff);
				nickName = name;
				callback.callback(0, null);
			}
		});
	}

	public void queryNewAppCount(Context context, final String baseTime, final NdCallbackListener<NdNewAppCount> callback) {
		main.post(new Runnable() {
			public void run() {
				if (callback.isDestroyed())
					return;
				if (sessionId == null) {
					callback.callback(ERROR_SESSION_INVALID, null);
					return;
				}
				int count = 0;
				String upToTime = baseTime;
				for (String time : newAppTimes) {
					if (time.compareTo(baseTime) > 0) {
						count++;
						if (time.compareTo(upToTime) > 0)
							upToTime = time;
					}
				}
				callback.callback(0, new NdNewAppCount(count, upToTime));
			}
		});
	}
}
