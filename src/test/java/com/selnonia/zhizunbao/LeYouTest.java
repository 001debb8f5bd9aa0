/*
 * Runs the LeYou module from its Harness options against LeYouServer and checks what Unity
 * receives. Before each test the server's suggested name is registered with password "pw" plus
 * that name, so every test has a known account. The tests then go through the login and register
 * forms, product info, purchases and the local ConsumeOrder table. LeYouServer's static paid and
 * down flags decide whether payment succeeds and whether the server answers, and are cleared after
 * each test.
 */
package com.selnonia.zhizunbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import com.selnonia.activity.LoginActivity;
import com.selnonia.dao.OrderDao;
import com.selnonia.entity.Order;
import com.selnonia.entity.User;
import com.selnonia.socket.ConsumeSocket;
import com.selnonia.socket.UserSocket;
import com.selnonia.util.DBHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.LeYouServer;

@RunWith(ApacheHttpRunner.class)
public class LeYouTest {
	/**
	 * A product the module knows; buying it stores money "30.0".
	 */
	private static final String PRODUCT = "104405-20120919-004601444-70";
	private NtModule module;
	private String name;

	@Before
	public void start() throws Exception {
		module = Harness.startModule(Harness.options("LeYou"));
		name = new UserSocket("ly-app", "ly-partner").getServerRegUsername();
		// A reply of "1" means the server accepted the registration.
		assertEquals("1", new UserSocket("ly-app", "ly-partner").register(user(name, "pw" + name)));
	}

	@After
	public void unpaid() {
		// Static, so they would otherwise leak into the next test.
		LeYouServer.paid = false;
		LeYouServer.down = false;
	}

	private static User user(String username, String password) {
		User user = new User();
		user.setUsername(username);
		user.setPassword(password);
		return user;
	}

	private static LoginActivity typeLogin(String username, String password) {
		// Opens the LoginActivity the module last started, fills both fields and clicks login;
		// idle lets the result reach Unity's messages.
		LoginActivity screen = Harness.next(LoginActivity.class);
		((EditText) screen.findViewById(R.id.username)).setText(username);
		((EditText) screen.findViewById(R.id.password)).setText(password);
		screen.findViewById(R.id.buttonLogin1).performClick();
		Harness.idle();
		return screen;
	}

	private void logIn() throws Exception {
		module.authLogin("", "OnLogin");
		typeLogin(name, "pw" + name);
		assertEquals("", Harness.only("OnLogin").getString("Error"));
		// Cleared so later only() calls count just this test's new messages.
		com.unity3d.player.UnityPlayer.messages.clear();
	}

	@Test
	public void startupSendsLoaded() throws Exception {
		assertEquals(1, Harness.received("OnNtApplicationLoaded").size());
		assertTrue(module.iapCanMakePayments());
	}

	@Test
	public void loginAndAnonymousLoginGoThroughTheLoginScreen() throws Exception {
		assertFalse(module.authIsLogined());
		module.authLogin("", "OnLogin");
		LoginActivity screen = typeLogin(name, "pw" + name);
		assertTrue(screen.isFinishing());
		JSONObject result = Harness.only("OnLogin");
		assertEquals(name, result.getString("Username"));
		// SessionID holds digits, a colon and the password sent back, e.g. "123:abc" with Password
		// "abc".
		String[] session = result.getString("SessionID").split(":");
		assertEquals(2, session.length);
		assertTrue(session[0].matches("\\d+"));
		assertEquals(session[1], result.getString("Password"));
		assertTrue(module.authIsLogined());
		assertEquals(name, module.authGetNickname());

		// The anonymous login shows the same form and reports the named player.
		module.authLoginAnonymous("", "OnGuest");
		typeLogin(name, "pw" + name);
		assertEquals(name, Harness.only("OnGuest").getString("Username"));
	}

	@Test
	public void aRefusedLoginShowsItsErrorAndTheScreenStaysOpen() throws Exception {
		module.authLogin("", "OnLogin");
		LoginActivity screen = typeLogin(name, "wrong");
		// The screen stays open so the player can try again.
		assertFalse(screen.isFinishing());
		assertTrue(((TextView) screen.findViewById(R.id.txt_loginerror)).getText().length() > 0);
		assertTrue(Harness.received("OnLogin").isEmpty());
	}

	@Test
	public void cancelBeforeAnyLoginSendsLoginFailedAndKeepsAnExistingLogin() throws Exception {
		module.authLogin("", "OnLogin");
		Harness.next(LoginActivity.class).onBackPressed();
		// Backing out with nobody logged in reports "Login Failed"; backing out while logged in
		// sends nothing and keeps the login.
		assertEquals("Login Failed", Harness.only("OnLogin").getString("Error"));
		com.unity3d.player.UnityPlayer.messages.clear();

		logIn();
		module.authLogin("", "OnLogin");
		Harness.next(LoginActivity.class).onBackPressed();
		assertTrue(Harness.received("OnLogin").isEmpty());
		assertTrue(module.authIsLogined());
	}

	@Test
	public void switchAccountForgetsTheRememberedLoginAndLogsInAgain() throws Exception {
		logIn();
		module.authLogin("", "OnLogin");
		LoginActivity again = Harness.next(LoginActivity.class);
		// The form comes prefilled with the last successful name.
		assertEquals(name, ((EditText) again.findViewById(R.id.username)).getText().toString());
		again.onBackPressed();

		module.authSwitchAccount("", "OnSwitch");
		// Switching account forgets the saved name, so the form opens blank; the empty attempt and
		// the back press send nothing, since only one OnSwitch message arrives in the end.
		LoginActivity screen = typeLogin("", "");
		assertEquals("", ((EditText) screen.findViewById(R.id.username)).getText().toString());
		screen.onBackPressed();
		module.authSwitchAccount("", "OnSwitch");
		typeLogin(name, "pw" + name);
		assertEquals(name, Harness.only("OnSwitch").getString("Username"));
	}

	private static LoginActivity typeRegister(String username, String password, String again) {
		LoginActivity screen = Harness.next(LoginActivity.class);
		// The second login button swaps in the register form, whose name field must already hold
		// the server's suggestion.
		screen.findViewById(R.id.buttonLogin2).performClick();
		EditText offered = (EditText) screen.findViewById(R.id.reg_username);
		assertTrue(offered.getText().length() > 0);
		offered.setText(username);
		((EditText) screen.findViewById(R.id.password1)).setText(password);
		((EditText) screen.findViewById(R.id.password2)).setText(again);
		screen.findViewById(R.id.buttonReg1).performClick();
		Harness.idle();
		return screen;
	}

	@Test
	public void aNewPlayerRegistersOnTheLoginScreenAndIsLoggedIn() throws Exception {
		module.authLogin("", "OnLogin");
		// A good registration logs straight in and closes the screen.
		assertTrue(typeRegister("new" + name, "secret", "secret").isFinishing());
		JSONObject result = Harness.only("OnLogin");
		assertEquals("new" + name, result.getString("Username"));
		assertEquals(result.getString("SessionID").split(":")[1], result.getString("Password"));
		assertTrue(module.authIsLogined());

		module.authLogin("", "OnLogin");
		// The registered name is then remembered for the next login form.
		assertEquals("new" + name, ((EditText) Harness.next(LoginActivity.class).findViewById(R.id.username)).getText().toString());
	}

	@Test
	public void registerRefusesMismatchedPasswordsAndTakenNamesAndGoesBackToLogin() throws Exception {
		module.authLogin("", "OnLogin");
		LoginActivity screen = typeRegister("other" + name, "secret", "secreT");
		TextView error = (TextView) screen.findViewById(R.id.txt_regerror);
		assertTrue(error.getText().length() > 0);
		// Mismatched passwords never reach the server: the name cannot log in.
		assertNull(new UserSocket("ly-app", "ly-partner").login(user("other" + name, "secret")));

		error.setText("");
		((EditText) screen.findViewById(R.id.reg_username)).setText(name);
		((EditText) screen.findViewById(R.id.password2)).setText("secret");
		// Matching passwords but a taken name: the server refuses and the form stays open with an
		// error.
		screen.findViewById(R.id.buttonReg1).performClick();
		assertTrue(error.getText().length() > 0);
		assertFalse(screen.isFinishing());
		assertTrue(Harness.received("OnLogin").isEmpty());

		screen.findViewById(R.id.buttonReg2).performClick();
		// The back button restores the login layout with its buttonLogin1.
		assertNotNull(screen.findViewById(R.id.buttonLogin1));
	}

	@Test
	public void productInfoTakesThePricesFromUnity() throws Exception {
		// Unity's list supplies the prices; the id the module doesn't know is left out.
		module.iapGetProductInfo("{\"data\":[{\"ProductID\":\"" + PRODUCT + "\",\"Price\":31},"
				+ "{\"ProductID\":\"unknown\",\"Price\":5}]}", "OnProducts");
		JSONArray products = Harness.only("OnProducts").getJSONArray("Products");
		assertEquals(1, products.length());
		assertEquals(31.0, products.getJSONObject(0).getDouble("Price"), 0);
		// PriceWithUnit shows 31 as "31.0" followed by a unit; the title comes from the module,
		// not from Unity.
		assertEquals("31.0个91豆", products.getJSONObject(0).getString("PriceWithUnit"));
		assertEquals("300元宝", products.getJSONObject(0).getString("Title"));
	}

	private static Order order(String orderid) {
		Order order = new Order();
		order.setOrderid(orderid);
		return order;
	}

	@Test
	public void aPaidPurchaseIsRecordedFinishedAndSentToUnity() throws Exception {
		logIn();
		// paid makes the server report payment for the order.
		LeYouServer.paid = true;
		String serial = "ord-" + name;
		assertTrue(module.iapBuyProduct(PRODUCT, serial, "OnBuy"));
		JSONObject result = Harness.only("OnBuy");
		assertEquals("", result.getString("Error"));
		assertEquals(PRODUCT, result.getString("ProductID"));
		assertEquals(serial, result.getString("Receipt"));
		assertEquals(serial, result.getString("OrderSerial"));

		Order stored = new OrderDao(RuntimeEnvironment.getApplication()).queryOrder(order(serial));
		// The local row is finished ("1"), holds money "30.0" and takes its server id from the
		// "ly-server" option.
		assertEquals("1", stored.getOrderstate());
		assertEquals("30.0", stored.getMoney());
		assertEquals("ly-server", stored.getServerid());

		// The server's own records agree on product, money and uid.
		assertTrue(new ConsumeSocket().checkOrder(order(serial)));
		Order queried = new ConsumeSocket().queryOrder(order(serial));
		assertEquals(PRODUCT, queried.getProductid());
		assertEquals("30.0", queried.getMoney());
		assertEquals(stored.getUid(), queried.getUid());
	}

	@Test
	public void anUnpaidPurchaseFailsAndStaysUnfinished() throws Exception {
		logIn();
		String serial = "unpaid-" + name;
		assertTrue(module.iapBuyProduct(PRODUCT, serial, "OnBuy"));
		assertEquals("Failed", Harness.only("OnBuy").getString("Error"));
		// Without payment the buy call still returns true, the row stays at "0" and the server has
		// no paid order.
		assertEquals("0", new OrderDao(RuntimeEnvironment.getApplication()).queryOrder(order(serial)).getOrderstate());
		assertFalse(new ConsumeSocket().checkOrder(order(serial)));
		assertNull(new ConsumeSocket().queryOrder(order(serial)));

		// An unknown product makes the buy call return false.
		assertFalse(module.iapBuyProduct("no-such-product", serial, "OnBuy"));
	}

	@Test
	public void withTheServerDownAPurchaseFailsAndTheOrderChecksFindNothing() throws Exception {
		logIn();
		LeYouServer.paid = true;
		// down overrides paid: the purchase fails and neither server check finds the order.
		LeYouServer.down = true;
		String serial = "down-" + name;
		assertTrue(module.iapBuyProduct(PRODUCT, serial, "OnBuy"));
		assertEquals("Failed", Harness.only("OnBuy").getString("Error"));
		assertFalse(new ConsumeSocket().checkOrder(order(serial)));
		assertNull(new ConsumeSocket().queryOrder(order(serial)));
	}

	@Test
	public void recordOrderKeepsOneRowPerOrderId() {
		OrderDao dao = new OrderDao(RuntimeEnvironment.getApplication());
		Order order = order("same-id");
		order.setMoney("10.0");
		dao.recordOrder(order);
		// Recording the same order id twice keeps one row; finishOrder returns true for the
		// recorded order and false for one never recorded, and queryOrder returns null for the
		// latter.
		dao.recordOrder(order);
		Cursor rows = new DBHelper(RuntimeEnvironment.getApplication(), "ConsumeOrder").queryBy("orderid", "same-id");
		assertEquals(1, rows.getCount());
		assertTrue(dao.finishOrder(order));
		assertFalse(dao.finishOrder(order("never-recorded")));
		assertNull(dao.queryOrder(order("never-recorded")));
	}

	@Test
	public void registerRefusesATakenName() throws Exception {
		// A taken name gets "0", and the first password still works while the new one does not.
		assertEquals("0", new UserSocket("ly-app", "ly-partner").register(user(name, "other")));
		assertNotNull(new UserSocket("ly-app", "ly-partner").login(user(name, "pw" + name)));
		assertNull(new UserSocket("ly-app", "ly-partner").login(user(name, "other")));
	}
}
