// Stand-in for the Downjoy SDK, a sign-in service: its login dialog answers, on the main thread,
// with the login values a test (or the start) sets below, with a cancel, or with an error.
package com.downjoy.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.downjoy.error.DialogError;
import com.downjoy.error.DownjoyError;

public class Downjoy {
	public static String username = "dj_user";
	public static String token = "dj-token-1";
	public static String mid = "1001";
	public static String nickname = "dj_nick";
	/** When set, the login dialog is cancelled instead. */
	public static boolean cancel = false;
	/** When set, the login dialog fails with this message: "dialog" as a dialog error, else a Downjoy error. */
	public static String error = null;

	private final String appId;
	private final String appKey;

	public Downjoy(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void dialog(Context context, String path, String title, final DialogListener listener) {
		System.out.println("Downjoy " + appId + " dialog " + path + " (" + title + ")");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (error != null) {
					if (error.equals("dialog"))
						listener.onError(new DialogError(error));
					else
						listener.onDownjoyError(new DownjoyError(error));
					return;
				}
				if (cancel) {
					listener.onCannel();
					return;
				}
				Bundle values = new Bundle();
				values.putString("username", username);
				values.putString("token", token);
				values.putString("mid", mid);
				values.putString("dj_prefix_nickname", nickname);
				listener.onComplete(values);
			}
		});
	}
}
