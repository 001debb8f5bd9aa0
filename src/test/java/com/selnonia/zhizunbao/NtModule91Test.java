/*
 * Drives NtModule started with the "91" options through version check, login frame, product info,
 * purchase and platform calls. Outcomes are set by static fields on NdCommplatform and by the
 * accounts map of CommplatformService. start clears any session, registers player91 and starts
 * MainActivity, then the module with every "false" in its options turned into "true". reset closes
 * any open frame and zeroes the NdCommplatform fields so one test's settings never reach the next.
 * Results come back as JSON messages to Unity, read through Harness.
 */
package com.selnonia.zhizunbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.ui.CommplatformService;
import com.nd.commplatform.ui.FrameManager;
import com.nd.commplatform.ui.LoginInnerContent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(ApacheHttpRunner.class)
public class NtModule91Test {
	/**
	 * Product id used both in the product-info request and in purchases; iapBuyProduct accepts it
	 * while an id such as "unknown" is refused.
	 */
	private static final String PRODUCT = "104405-20120919-004654664-64";
	private MainActivity activity;
	private NtModule module;

	@Before
	public void start() throws Exception {
		CommplatformService.getInstance().logout();
		CommplatformService.accounts.put("player91", "pass91a");
		activity = Harness.startMain();
		// With every "false" in the options made "true", startup sends exactly one
		// OnNtApplicationLoaded, which debugModeLoadsAtOnce checks.
		MainActivity.realApplicationStartup(Harness.options("91").replace("false", "true"));
		Harness.idle();
		module = MainActivity.getModule();
	}

	@After
	public void reset() {
		FrameManager.close(null);
		NdCommplatform.paid = false;
		NdCommplatform.versionCheckCode = 0;
		NdCommplatform.versionUpdateType = 0;
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	/**
	 * Ticks the agreement box first because the login button stays hidden and disabled until it is
	 * checked; idling afterwards lets the login reply be handled before the caller asserts.
	 */
	private void submit(String account, String password) {
		((CheckBox) view(R.id.agreement_check)).setChecked(true);
		((EditText) view(R.id.account_edit)).setText(account);
		((EditText) view(R.id.password_edit)).setText(password);
		view(R.id.login_button).performClick();
		Harness.idle();
	}

	/**
	 * A success for player91 has SessionID equal to the login uin and the session id joined by a
	 * colon, and Password equal to the session id itself; clearing Unity's messages afterwards
	 * lets the next Harness.only see only new ones.
	 */
	private void assertLoggedIn(String method) throws Exception {
		JSONObject result = Harness.only(method);
		assertEquals("", result.getString("Error"));
		assertEquals("player91", result.getString("Username"));
		String session = NdCommplatform.getInstance().getSessionId();
		assertEquals(NdCommplatform.getInstance().getLoginUin() + ":" + session, result.getString("SessionID"));
		assertEquals(session, result.getString("Password"));
		com.unity3d.player.UnityPlayer.messages.clear();
	}

	@Test
	public void debugModeLoadsAtOnce() throws Exception {
		assertEquals(1, Harness.received("OnNtApplicationLoaded").size());
	}

	@Test
	public void versionCheckLoadsForEveryUpdateTypeButAForcedUpdate() throws Exception {
		// Each update type restarts the module; only type 5 yields no OnNtApplicationLoaded, so
		// the expected count is 0 for it and 1 for every other type.
		for (int type : new int[] { 0, 1, 3, 4, 5, 6 }) {
			NdCommplatform.versionUpdateType = type;
			Harness.startModule(Harness.options("91"));
			assertEquals("update type " + type, type == 5 ? 0 : 1, Harness.received("OnNtApplicationLoaded").size());
		}
		// A check code of -1 shows the network toast yet still loads the application once.
		NdCommplatform.versionCheckCode = -1;
		Harness.startModule(Harness.options("91"));
		assertEquals("检查更新失败，请检查是否连接网络", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Harness.received("OnNtApplicationLoaded").size());
	}

	@Test
	public void loginThroughTheFrame() throws Exception {
		assertFalse(module.authIsLogined());
		module.authLogin("", "OnLogin");
		View login = view(R.id.login_button);
		assertEquals(View.GONE, login.getVisibility());
		assertFalse(login.isEnabled());
		((CheckBox) view(R.id.agreement_check)).setChecked(true);
		assertEquals(View.VISIBLE, login.getVisibility());
		assertTrue(login.isEnabled());

		submit("player91", "pass91a");
		// A successful login closes the frame, so the button can no longer be found.
		assertNull(view(R.id.login_button));
		assertLoggedIn("OnLogin");
		assertTrue(module.authIsLogined());
		assertEquals("player91", module.authGetNickname());
	}

	@Test
	public void invalidInputShowsItsTipAndARefusedLoginEnablesTheButtonAgain() throws Exception {
		module.authLoginAnonymous("", "OnLogin");
		submit("", "pass91a");
		assertEquals(activity.getString(R.string.invalid_account), ShadowToast.getTextOfLatestToast());
		submit("player91", "12");
		assertEquals(activity.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
		// A well-formed but wrong password is refused with code -100, re-enables the button and
		// sends nothing to OnLogin, so the following correct submit still succeeds.
		submit("player91", "wrong99");
		assertEquals("登录失败，错误码 -100", ShadowToast.getTextOfLatestToast());
		assertTrue(view(R.id.login_button).isEnabled());
		assertTrue(Harness.received("OnLogin").isEmpty());

		submit("player91", "pass91a");
		assertLoggedIn("OnLogin");
	}

	@Test
	public void cancelKeepsALoginThatExistsAndOtherwiseFails() throws Exception {
		module.authLogin("", "OnLogin");
		// Closing the frame while no login exists reports Login Failed.
		view(R.id.close_button).performClick();
		assertEquals("Login Failed", Harness.only("OnLogin").getString("Error"));
		com.unity3d.player.UnityPlayer.messages.clear();

		module.authLogin("", "OnLogin");
		submit("player91", "pass91a");
		assertLoggedIn("OnLogin");
		module.authLogin("", "OnLogin");
		// Backing out of a frame opened while already logged in reports the existing login again
		// as a success.
		view(R.id.back_button).performClick();
		assertLoggedIn("OnLogin");

		// Switching account logs out first, so leaving the frame is a failed login.
		module.authSwitchAccount("", "OnSwitch");
		view(R.id.close_button).performClick();
		assertEquals("Login Failed", Harness.only("OnSwitch").getString("Error"));
		assertFalse(module.authIsLogined());
	}

	@Test
	public void launchWithTipsShowsTheTips() {
		LoginInnerContent.launchWithTips(activity, "请先登录", false);
		assertEquals("请先登录", ((TextView) view(R.id.tips_text)).getText().toString());
	}

	@Test
	public void productInfoTakesUnitysPrices() throws Exception {
		// Unity's price 48 comes back as "48.0" followed by the currency unit, so the price is
		// turned into a floating value before it is formatted.
		module.iapGetProductInfo("{\"data\":[{\"ProductID\":\"" + PRODUCT + "\",\"Price\":48}]}", "OnProducts");
		JSONArray products = Harness.only("OnProducts").getJSONArray("Products");
		assertEquals(1, products.length());
		assertEquals("48.0个91豆", products.getJSONObject(0).getString("PriceWithUnit"));
	}

	@Test
	public void purchaseResultsReachUnity() throws Exception {
		// A known product returns true even when payment does not go through; the result then
		// carries Error "Failed".
		assertTrue(module.iapBuyProduct(PRODUCT, "serial-1", "OnBuy"));
		assertEquals("Failed", Harness.only("OnBuy").getString("Error"));
		com.unity3d.player.UnityPlayer.messages.clear();

		NdCommplatform.paid = true;
		assertTrue(module.iapBuyProduct(PRODUCT, "serial-2", "OnBuy"));
		JSONObject result = Harness.only("OnBuy");
		assertEquals("", result.getString("Error"));
		assertEquals(PRODUCT, result.getString("ProductID"));
		assertEquals("serial-2", result.getString("OrderSerial"));

		assertFalse(module.iapBuyProduct("unknown", "serial-3", "OnBuy"));
	}

	@Test
	public void platformAndBbsReachTheSdk() {
		// Each call shows its own toast, which is how the test sees that the call reached
		// NdCommplatform.
		module.authEnterPlatform();
		assertEquals("进入91平台", ShadowToast.getTextOfLatestToast());
		module.authEnterAppBBS();
		assertEquals("进入91论坛", ShadowToast.getTextOfLatestToast());
	}
}
