/*
 * Tests NtModule started with the "UC" options, steering UCGameSDK through its static initCode,
 * loginCode, sessionId, userCenterStatus and paid fields, which reset restores after each test.
 * The login helper sets the code and session, clears Unity's messages and calls authLogin. It
 * returns the first OnLogin message, or null when none was sent, so each call's outcome is seen on
 * its own. The tests pin how a repeated or changed session id decides between success, silence and
 * Login Failed.
 */
package com.selnonia.zhizunbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import cn.uc.gamesdk.UCGameSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(ApacheHttpRunner.class)
public class NtModuleUCTest {
	private NtModule module;

	@Before
	public void start() throws Exception {
		module = Harness.startModule(Harness.options("UC"));
	}

	@After
	public void reset() {
		UCGameSDK.initCode = 0;
		UCGameSDK.loginCode = 0;
		UCGameSDK.sessionId = "uc-session-1";
		UCGameSDK.userCenterStatus = 0;
		UCGameSDK.paid = false;
	}

	private JSONObject login(int code, String session) throws Exception {
		UCGameSDK.loginCode = code;
		UCGameSDK.sessionId = session;
		UnityPlayer.messages.clear();
		module.authLogin("", "OnLogin");
		java.util.List<JSONObject> sent = Harness.received("OnLogin");
		return sent.isEmpty() ? null : sent.get(0);
	}

	@Test
	public void startupLoadsOnlyOnInitCodeZero() throws Exception {
		assertEquals(1, Harness.received("OnNtApplicationLoaded").size());
		assertTrue(module.iapCanMakePayments());

		// A non-zero init code is shown in a toast and nothing loads; removing UC_Android_GameID
		// from the options also stops loading.
		UCGameSDK.initCode = -2;
		Harness.startModule(Harness.options("UC"));
		assertTrue(Harness.received("OnNtApplicationLoaded").isEmpty());
		assertEquals("init failed: -2", ShadowToast.getTextOfLatestToast());

		UCGameSDK.initCode = 0;
		Harness.startModule(Harness.options("UC").replace("\"UC_Android_GameID\":22,", ""));
		assertTrue(Harness.received("OnNtApplicationLoaded").isEmpty());
	}

	@Test
	public void loginSessionRules() throws Exception {
		assertFalse(module.authIsLogined());
		JSONObject first = login(0, "sid-A");
		assertEquals("", first.getString("Error"));
		assertEquals("UC用户", first.getString("Username"));
		assertEquals("sid-A", first.getString("SessionID"));
		assertEquals("sid-A", first.getString("Password"));
		assertTrue(module.authIsLogined());
		assertEquals("UC用户", module.authGetNickname());

		// The same session again succeeds, and a -600 cancel with that session sends nothing. A
		// new session id first reports Login Failed and succeeds only on the next login that
		// carries it.
		assertEquals("", login(0, "sid-A").getString("Error"));
		assertNull("a cancel with the same session sends nothing", login(-600, "sid-A"));
		// Another account's session: Unity must go back to its login screen.
		assertEquals("Login Failed", login(0, "sid-B").getString("Error"));
		assertEquals("", login(0, "sid-B").getString("Error"));

		// Any other failing code, here -10, fails and puts the code into the toast.
		assertEquals("Login Failed", login(-10, "sid-B").getString("Error"));
		assertEquals("登陆失败：-10", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelOfAFirstLoginFails() throws Exception {
		// With no earlier session, a -600 cancel fails and shows the cancel toast.
		assertEquals("Login Failed", login(-600, "sid-A").getString("Error"));
		assertEquals("取消登陆", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void switchAccountAndPlatformGoThroughTheUserCentre() throws Exception {
		login(0, "sid-A");
		UnityPlayer.messages.clear();
		UCGameSDK.userCenterStatus = 0;
		// Status 0 resends the current session; status -10 sends Login Failed as a second OnSwitch
		// message, hence get(1).
		module.authSwitchAccount("", "OnSwitch");
		assertEquals("sid-A", Harness.only("OnSwitch").getString("SessionID"));

		UCGameSDK.userCenterStatus = -10;
		module.authSwitchAccount("", "OnSwitch");
		assertEquals("Login Failed", Harness.received("OnSwitch").get(1).getString("Error"));

		login(0, "sid-C");
		UnityPlayer.messages.clear();
		UCGameSDK.userCenterStatus = 0;
		// Platform and BBS calls report to _OnLogin, and only a failing user-centre status sends
		// Login Failed there.
		module.authEnterPlatform();
		assertTrue(Harness.received("_OnLogin").isEmpty());
		UCGameSDK.userCenterStatus = -10;
		module.authEnterAppBBS();
		assertEquals("Login Failed", Harness.only("_OnLogin").getString("Error"));
	}

	@Test
	public void productInfoIsTheOneGoldMoneyProduct() throws Exception {
		module.iapGetProductInfo("{}", "OnProducts");
		assertEquals("UC_Android_GoldMoney",
				Harness.only("OnProducts").getJSONArray("Products").getJSONObject(0).getString("ProductID"));
	}

	@Test
	public void buyHandsTheOrderAndSessionToPayAndToastsWhenPaid() throws Exception {
		login(0, "sid-A");
		// The order serial becomes the payment's custom info and the session id its role id; the
		// success toast appears only once paid is true.
		assertTrue(module.iapBuyProduct("UC_Android_GoldMoney", "serial-9", "OnBuy"));
		Harness.idle();
		assertEquals("serial-9", UCGameSDK.lastPayment.getCustomInfo());
		assertEquals("sid-A", UCGameSDK.lastPayment.getRoleId());
		assertFalse("支付成功".equals(ShadowToast.getTextOfLatestToast()));

		UCGameSDK.paid = true;
		module.iapBuyProduct("UC_Android_GoldMoney", "serial-10", "OnBuy");
		Harness.idle();
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
	}
}
