package com.selnonia.zhizunbao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity that Unity's player runs in. Unity calls the static methods below; the module that
 * the options' "Platform" names answers through UnityPlayer.UnitySendMessage.
 */
public class MainActivity extends Activity {
	private static MainActivity sActivity;
	private static NtModule sModule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sActivity = this;
	}

	public static void applicationStartup(String options) {
		Intent intent = new Intent(sActivity, SplashScreen.class);
		intent.putExtra("options", options);
		sActivity.startActivity(intent);
	}

	public static void realApplicationStartup(final String options) {
		sActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					String platform = new JSONObject(options).getString("Platform");
					if (platform.equals("91"))
						sModule = new NtModule_91(sActivity);
					else if (platform.equals("D"))
						sModule = new NtModule_D(sActivity);
					else if (platform.equals("UC"))
						sModule = new NtModule_UC(sActivity);
					else if (platform.equals("LeYou"))
						sModule = new NtModule_LeYou(sActivity);
					else if (platform.equals("Souqu"))
						sModule = new NtModule_Souqu(sActivity);
					else
						return;
					sModule.applicationStartup(options);
				} catch (JSONException err) {
					System.out.println(err.getMessage());
				}
			}
		});
	}

	public static NtModule getModule() {
		return sModule;
	}

	/** Downloads the update APK at url and opens the installer with it. */
	public static void updateApplication(final String url) {
		sActivity.runOnUiThread(new Runnable() {
			public void run() {
				new AutoUpdate(sActivity, url).execute();
			}
		});
	}
}
