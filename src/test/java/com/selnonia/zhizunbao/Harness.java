package com.selnonia.zhizunbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Plays Unity's part: starts MainActivity with the stand-in servers and reads what Unity receives. */
public final class Harness {
	private Harness() {
	}

	/** Startup options for each platform, as Unity sends them. */
	public static String options(String platform) {
		if (platform.equals("91"))
			return "{\"Platform\":\"91\",\"DebugMode\":false,\"CanMakePayments\":true,\"AppID\":100010,\"AppKey\":\"app-key\"}";
		if (platform.equals("D"))
			return "{\"Platform\":\"D\",\"CanMakePayments\":true,\"D_AppID\":120,\"D_AppKey\":\"d-key\","
					+ "\"D_Android_MerchantID\":\"m100\",\"D_Android_MerchantKey\":\"merchant-key\","
					+ "\"D_Android_GameID\":\"g200\",\"D_Android_ServerID\":\"s1\"}";
		if (platform.equals("UC"))
			return "{\"Platform\":\"UC\",\"UC_Android_CPID\":11,\"UC_Android_GameID\":22,\"UC_Android_ServerID\":33,"
					+ "\"DebugMode\":true,\"CanMakePayments\":true}";
		if (platform.equals("LeYou"))
			return "{\"Platform\":\"LeYou\",\"LeYou_AppID\":\"ly-app\",\"LeYou_Partner\":\"ly-partner\","
					+ "\"LeYou_ServerID\":\"ly-server\",\"CanMakePayments\":true}";
		return "{\"Platform\":\"" + platform + "\"}";
	}

	public static MainActivity startMain() throws Exception {
		StandInServer.start();
		UnityPlayer.messages.clear();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Starts the module for the options straight away, as SplashScreen does after its wait. */
	public static NtModule startModule(String options) throws Exception {
		startMain();
		MainActivity.realApplicationStartup(options);
		idle();
		return MainActivity.getModule();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The messages Unity received under method, oldest first. */
	public static List<JSONObject> received(String method) throws Exception {
		idle();
		List<JSONObject> found = new ArrayList<JSONObject>();
		synchronized (UnityPlayer.messages) {
			for (String[] message : UnityPlayer.messages)
				if (message[0].equals("NtModule") && message[1].equals(method))
					found.add(new JSONObject(message[2].length() == 0 ? "{}" : message[2]));
		}
		return found;
	}

	/** The one message Unity received under method. */
	public static JSONObject only(String method) throws Exception {
		List<JSONObject> found = received(method);
		assertEquals("messages to " + method, 1, found.size());
		return found.get(0);
	}

	/** Waits up to five seconds, running the main looper, until Unity hears of method. */
	public static boolean await(String method) throws Exception {
		for (int i = 0; i < 100 && received(method).isEmpty(); i++)
			Thread.sleep(50);
		return !received(method).isEmpty();
	}

	/** Opens the activity that was started last-but-none, checking its class. */
	public static <T extends Activity> T next(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started, expected " + type.getSimpleName(), intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
