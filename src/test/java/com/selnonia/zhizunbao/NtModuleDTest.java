/*
 * Exercises NtModule started with the "D" options; login success, cancel and error come from the
 * static cancel, error and username fields of Downjoy. start launches a fresh module for each
 * test, and reset restores those three fields, since being static they would otherwise carry into
 * the next test. Login replies and product info are read through Harness, and the payment page
 * through DownjoyPayment.lastPage.
 */
package com.selnonia.zhizunbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.downjoy.net.Downjoy;
import com.downjoy.net.payment.DownjoyPayment;
import com.downjoy.util.Util;
import com.unity3d.player.UnityPlayer;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(ApacheHttpRunner.class)
public class NtModuleDTest {
	private NtModule module;

	@Before
	public void start() throws Exception {
		module = Harness.startModule(Harness.options("D"));
	}

	@After
	public void reset() {
		Downjoy.cancel = false;
		Downjoy.error = null;
		Downjoy.username = "dj_user";
	}

	@Test
	public void startupReadsTheKeysAndLoads() throws Exception {
		assertEquals(1, Harness.received("OnNtApplicationLoaded").size());
		// Replacing 120 with a quoted string makes the app id non-numeric, and startup then sends
		// no OnNtApplicationLoaded.
		Harness.startModule(Harness.options("D").replace("120", "\"abc\""));
		assertTrue("D_AppID must be a number", Harness.received("OnNtApplicationLoaded").isEmpty());
	}

	@Test
	public void loginSendsTheDownjoyValues() throws Exception {
		module.authLogin("", "OnLogin");
		JSONObject result = Harness.only("OnLogin");
		assertEquals("", result.getString("Error"));
		assertEquals("dj_user", result.getString("Username"));
		assertEquals("dj-token-1", result.getString("SessionID"));
		assertEquals("1001", result.getString("Password"));
		assertTrue(module.authIsLogined());
		assertEquals("dj_nick", module.authGetNickname());
	}

	@Test
	public void cancelSendsLoginFailedOnlyBeforeAnyLogin() throws Exception {
		Downjoy.cancel = true;
		module.authLogin("", "OnLogin");
		assertEquals("Login Failed", Harness.only("OnLogin").getString("Error"));
		assertFalse(module.authIsLogined());

		// After a real login a cancelled account switch sends nothing, because Login Failed goes
		// out only while no login exists.
		Downjoy.cancel = false;
		module.authLogin("", "OnLogin");
		Harness.idle();
		Downjoy.cancel = true;
		UnityPlayer.messages.clear();
		module.authSwitchAccount("", "OnLogin");
		assertTrue(Harness.received("OnLogin").isEmpty());
	}

	@Test
	public void aLoginErrorSendsLoginFailed() throws Exception {
		// A network error and a dialog error both end as Login Failed and leave the module logged
		// out.
		Downjoy.error = "network unreachable";
		module.authLogin("", "OnLogin");
		assertEquals("Login Failed", Harness.only("OnLogin").getString("Error"));
		Downjoy.error = "dialog";
		UnityPlayer.messages.clear();
		module.authLogin("", "OnLogin");
		assertEquals("Login Failed", Harness.only("OnLogin").getString("Error"));
		assertFalse(module.authIsLogined());
	}

	@Test
	public void productInfoIsTheOneGoldMoneyProduct() throws Exception {
		module.iapGetProductInfo("{}", "OnProducts");
		assertEquals("D_Android_GoldMoney",
				Harness.only("OnProducts").getJSONArray("Products").getJSONObject(0).getString("ProductID"));
	}

	@Test
	public void buyBuildsTheSignedQueryAndAlertsTheSdksError() throws Exception {
		// A username with a space and an ampersand shows that uif is URL-encoded in the page but
		// signed in its raw form.
		Downjoy.username = "dj user&1";
		module.authLogin("", "OnLogin");
		Harness.idle();
		assertTrue(module.iapBuyProduct("D_Android_GoldMoney", "serial 5", "OnBuy"));
		Harness.idle();

		String page = DownjoyPayment.lastPage;
		// The timestamp is made at purchase time, so it is cut from the page between "&timestamp="
		// (11 characters long) and "&verstring=", then reused to build the expected page.
		String timestamp = page.substring(page.indexOf("&timestamp=") + 11, page.indexOf("&verstring="));
		String plain = "mid=m100&gid=g200&sid=s1&uif=dj user&1&utp=0&eif=serial 5&bakurl=djpayment://success&timestamp="
				+ timestamp;
		// verstring is the lower-case MD5 of the unencoded query with the merchant key pair
		// appended; only the page's values are URL-encoded, so "serial 5" appears as "serial+5".
		String expected = "http://zf.d.cn/189pay2/wap2paylist.do?mid=m100&gid=g200&sid=s1&uif="
				+ URLEncoder.encode("dj user&1", "UTF-8") + "&utp=0&eif=serial+5&bakurl="
				+ URLEncoder.encode("djpayment://success", "UTF-8") + "&timestamp=" + timestamp + "&verstring="
				+ Util.md5(plain + "&merchantkey=merchant-key").toLowerCase();
		assertEquals(expected, page);
		assertTrue(timestamp.matches("\\d{14}"));

		// The payment error from the SDK reaches the player as an alert dialog whose message
		// starts with "error:".
		assertEquals("error:payment not completed",
				org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
