package com.selnonia.zhizunbao;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: MainActivity under Robolectric with the stand-in servers, Unity's part played for the
 * platform named by -Dplatform (91, D, UC, LeYou or Souqu): applicationStartup, then authLogin.
 * Not a test; run it as the README says.
 */
@RunWith(ApacheHttpRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		String platform = System.getProperty("platform", "Souqu");
		MainActivity activity = Harness.startMain();
		System.out.println("screen: MainActivity");
		MainActivity.applicationStartup(Harness.options(platform));
		showScreen();
		Harness.await("OnNtApplicationLoaded");

		System.out.println("Unity -> authLogin");
		MainActivity.getModule().authLogin("{}", "OnNtLogin");
		Harness.idle();
		if (!showScreen() && activity.findViewById(R.id.login_button) != null)
			System.out.println("screen: login frame over MainActivity (LoginInnerContent)");
	}

	private static boolean showScreen() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		if (intent == null)
			return false;
		String name = intent.getComponent().getClassName();
		System.out.println("screen: " + name.substring(name.lastIndexOf('.') + 1));
		try {
			Harness.next(Class.forName(name).asSubclass(android.app.Activity.class));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return true;
	}
}
