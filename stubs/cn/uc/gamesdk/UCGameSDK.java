// Stand-in for the UC game SDK, a sign-in and billing service: it keeps the session and answers each
// call with the outcome a test (or the start) sets below. Callbacks arrive on the main thread.
package cn.uc.gamesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

public class UCGameSDK {
	private static final UCGameSDK sdk = new UCGameSDK();

	/** Outcomes: the init code, the login code, the session id a login gets, the user centre's status. */
	public static int initCode = 0;
	public static int loginCode = 0;
	public static String sessionId = "uc-session-1";
	public static int userCenterStatus = 0;
	/** Billing answers unpaid unless this is set. */
	public static boolean paid = false;
	/** The last payment handed to pay(). */
	public static PaymentInfo lastPayment;

	private final Handler main = new Handler(Looper.getMainLooper());
	private String sid = "";
	private UCUIStyle style;

	public static UCGameSDK defaultSDK() {
		return sdk;
	}

	public void setUIStyle(UCUIStyle style) {
		this.style = style;
	}

	public String getSid() {
		return sid;
	}

	public void initSDK(Context context, UCLogLevel level, boolean debug, GameParamInfo info,
			final UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		check(listener);
		sid = "";
		post(listener, initCode, initCode == 0 ? "init ok, game " + info.getGameId() : "init failed: " + initCode);
	}

	public void login(Context context, final UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		check(listener);
		if (loginCode == 0)
			sid = sessionId;
		post(listener, loginCode, sid);
	}

	/** In the user centre the user may log in again (status 0) or leave it logged out (any other status). */
	public void enterUserCenter(Context context, final UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		check(listener);
		sid = userCenterStatus == 0 ? sessionId : "";
		post(listener, userCenterStatus, sid);
	}

	public void pay(Context context, PaymentInfo info, final UCCallbackListener<OrderInfo> listener)
			throws UCCallbackListenerNullException {
		check(listener);
		lastPayment = info;
		post(listener, paid ? 0 : -500, paid ? new OrderInfo(info.getCustomInfo()) : null);
	}

	private static void check(Object listener) throws UCCallbackListenerNullException {
		if (listener == null)
			throw new UCCallbackListenerNullException("callback listener is null");
	}

	private <T> void post(final UCCallbackListener<T> listener, final int code, final T data) {
		main.post(new Runnable() {
			public void run() {
				listener.callback(code, data);
			}
		});
	}
}
