/*
 * Checks MainActivity's startup on this runner: the Platform value in the options JSON picks the
 * class getModule returns, and decides whether OnNtApplicationLoaded is sent.
 */
package com.selnonia.zhizunbao;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(ApacheHttpRunner.class)
public class StartupTest {

	@Test
	public void startupThroughSplashScreenLoadsTheNamedModule() throws Exception {
		Harness.startMain();
		MainActivity.applicationStartup("{\"Platform\":\"Souqu\"}");
		Harness.next(SplashScreen.class);

		assertTrue(Harness.await("OnNtApplicationLoaded"));
		assertTrue(MainActivity.getModule() instanceof NtModule_Souqu);
	}

	@Test
	public void optionsWithoutTheModulesKeysSendNothing() throws Exception {
		// These LeYou options carry only CanMakePayments, so the empty received list shows that no
		// load message went out.
		Harness.startModule("{\"Platform\":\"LeYou\",\"CanMakePayments\":true}");
		assertTrue(MainActivity.getModule() instanceof NtModule_LeYou);
		assertTrue(Harness.received("OnNtApplicationLoaded").isEmpty());
	}
}
