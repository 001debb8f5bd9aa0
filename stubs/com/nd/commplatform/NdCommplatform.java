// Stand-in for the 91 platform SDK, a sign-in and billing service. Its login calls open the
// project's LoginInnerContent as the login frame; the version check and payment answer with what a
// test (or the start) sets below: no update, and unpaid.
package com.nd.commplatform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.ui.CommplatformService;
import com.nd.commplatform.ui.FrameManager;

public class NdCommplatform {
	public static final int LOGIN_VIEW = 1014;

	/** The version check's answer: its response code and update type (0: no update). */
	public static int versionCheckCode = 0;
	public static int versionUpdateType = 0;
	/** Billing answers unpaid unless this is set. */
	public static boolean paid = false;

	private static final NdCommplatform instance = new NdCommplatform();

	private final Handler main = new Handler(Looper.getMainLooper());
	private NdMiscCallbackListener.OnLoginProcessListener loginListener;
	private String sessionAtOpen;
	private NdAppInfo appInfo;
	private int debugMode = -1;
	private int orientation;

	public static NdCommplatform getInstance() {
		return instance;
	}

	public void ndSetDebugMode(int mode) {
		debugMode = mode;
	}

	public void initial(int flag, NdAppInfo info) {
		appInfo = info;
	}

	public void ndSetScreenOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void ndAppVersionUpdate(Context context, final NdCallbackListener<Integer> listener) {
		main.post(new Runnable() {
			public void run() {
				if (!listener.isDestroyed())
					listener.callback(versionCheckCode, versionUpdateType);
			}
		});
	}

	public void ndLogin(Context context, NdMiscCallbackListener.OnLoginProcessListener listener) {
		loginListener = listener;
		sessionAtOpen = getSessionId();
		FrameManager.startView(context, -1, LOGIN_VIEW, null);
	}

	public void ndLoginEx(Context context, NdMiscCallbackListener.OnLoginProcessListener listener) {
		ndLogin(context, listener);
	}

	public void ndSwitchAccount(Context context, NdMiscCallbackListener.OnLoginProcessListener listener) {
		CommplatformService.getInstance().logout();
		ndLogin(context, listener);
	}

	/** Called when the login frame closes: 0 when it logged in, -12 when it was left without a login. */
	public void onLoginFrameClosed() {
		NdMiscCallbackListener.OnLoginProcessListener listener = loginListener;
		loginListener = null;
		if (listener != null) {
			String session = getSessionId();
			listener.finishLoginProcess(session != null && !session.equals(sessionAtOpen) ? 0 : -12);
		}
	}

	public boolean isLogined() {
		return getSessionId() != null;
	}

	public String getLoginNickName() {
		return CommplatformService.getInstance().getNickName();
	}

	public String getLoginUin() {
		return CommplatformService.getInstance().getUin();
	}

	public String getSessionId() {
		return CommplatformService.getInstance().getSessionId();
	}

	public int ndUniPayAsyn(NdBuyInfo info, Context context, final NdMiscCallbackListener.OnPayProcessListener listener) {
		System.out.println("91 pay " + info.getSerial() + ": " + info.getProductPrice() * info.getCount());
		main.post(new Runnable() {
			public void run() {
				listener.finishPayProcess(paid ? 0 : -18003);
			}
		});
		return 0;
	}

	public void ndEnterPlatform(int flag, Context context) {
		Toast.makeText(context, "进入91平台", Toast.LENGTH_SHORT).show();
	}

	public void ndEnterAppBBS(Context context, int flag) {
		Toast.makeText(context, "进入91论坛", Toast.LENGTH_SHORT).show();
	}
}
