/*
 * Walks the Souqu account screens end to end against SouquAccountServer. It covers login by user
 * name, email or phone, registration, password change, profile update, three ways to reset a
 * password, and a purchase through a pay panel and web page. Each test gets a fresh module and a
 * new name built from the clock and a static counter, so users registered by earlier tests never
 * clash. Helpers open each screen with Harness.next, type into fields and click, idling after
 * every click so the reply is handled before asserting.
 */
package com.selnonia.zhizunbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import com.daldevia.normalwindow.ChangePasswordWindow;
import com.daldevia.normalwindow.NormalWindowLogin;
import com.daldevia.normalwindow.RegesterWindow;
import com.daldevia.normalwindow.ResetPassSelect;
import com.daldevia.normalwindow.SoquFunSelect;
import com.daldevia.normalwindow.SoquPayPanel;
import com.daldevia.normalwindow.SoquPayWeb;
import com.daldevia.normalwindow.SoquResetPassAction;
import com.daldevia.normalwindow.SoquResetPassQuestion;
import com.daldevia.normalwindow.SoquTokenResetPass;
import com.daldevia.normalwindow.SoquUpdateInfo;
import com.daldevia.normalwindow.soquWindows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.SouquAccountServer;

@RunWith(ApacheHttpRunner.class)
public class SouquTest {
	/**
	 * Appended to each name so tests that read the same clock value still get distinct users.
	 */
	private static int serial;
	private NtModule module;
	private String name;

	@Before
	public void start() throws Exception {
		// Requests then run as they are sent, so a click's reply is handled when the looper idles.
		ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
			public void execute(Runnable request) {
				request.run();
			}
		});
		module = Harness.startModule(Harness.options("Souqu"));
		// Example: nanoTime 123456789012 leaves 56789012 after % 100000000, and with serial 3 the
		// name is "sq567890123".
		name = "sq" + System.nanoTime() % 100000000 + (serial++);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		Harness.idle();
	}

	private static void select(Activity screen, int id, int position) {
		((Spinner) screen.findViewById(id)).setSelection(position);
		// Advances the main looper by 100 ms so the new selection takes effect before any field is
		// typed.
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	private NormalWindowLogin openLogin() {
		module.authLogin("", "OnLogin");
		return Harness.next(NormalWindowLogin.class);
	}

	/**
	 * type is the spinner position, paired in these tests as 0 for user name, 1 for email and 2
	 * for phone.
	 */
	private void login(int type, String user, String password) {
		NormalWindowLogin screen = openLogin();
		select(screen, R.id.loginSelectType, type);
		type(screen, R.id.normal_login_name, user);
		type(screen, R.id.normal_login_password, password);
		click(screen, R.id.normal_button_login);
	}

	/** Registers through the login screen's register button. */
	private RegesterWindow register(int type, String user, String password, String again, String email, String phone,
			String question, String answer) {
		NormalWindowLogin login = openLogin();
		click(login, R.id.normal_button_register);
		RegesterWindow screen = Harness.next(RegesterWindow.class);
		select(screen, R.id.regesterSelect, type);
		type(screen, R.id.usernameText, user);
		type(screen, R.id.editPassWord, password);
		type(screen, R.id.editPassWordAgain, again);
		type(screen, R.id.soqu_reg_email, email);
		type(screen, R.id.soqu_reg_phone, phone);
		type(screen, R.id.soqu_reg_question, question);
		type(screen, R.id.soqu_reg_answer, answer);
		click(screen, R.id.nd_normal_register);
		return screen;
	}

	/**
	 * Registers name with password secret1 and its own email and phone, then clears the messages
	 * the registration sent so each test starts with an empty queue.
	 */
	private void registerUser(String question, String answer) throws Exception {
		register(0, name, "secret1", "secret1", name + "@mail.example", phone(), question, answer);
		Harness.received("OnLogin");
		com.unity3d.player.UnityPlayer.messages.clear();
	}

	/**
	 * Drops the "sq" prefix, so "sq567890123" gives the phone "139567890123".
	 */
	private String phone() {
		return "139" + name.substring(2);
	}

	/**
	 * SessionID must be the token, the user, the literal "user" and the code joined by colons,
	 * with a 16-hex-digit token and a numeric code.
	 */
	private static void assertLoggedIn(String user, String password) throws Exception {
		JSONObject result = Harness.only("OnLogin");
		assertEquals("", result.getString("Error"));
		assertEquals(user, result.getString("Username"));
		assertEquals(password, result.getString("Password"));
		assertEquals(soquWindows.msToken + ":" + user + ":user:" + soquWindows.msCode, result.getString("SessionID"));
		assertTrue(result.getString("SessionID").matches("[0-9a-f]{16}:.+:user:\\d+"));
		com.unity3d.player.UnityPlayer.messages.clear();
	}

	@Test
	public void loginByUserNameEmailAndPhone() throws Exception {
		registerUser("", "");
		login(0, name, "secret1");
		assertLoggedIn(name, "secret1");
		login(1, name + "@mail.example", "secret1");
		assertLoggedIn(name + "@mail.example", "secret1");
		login(2, phone(), "secret1");
		assertLoggedIn(phone(), "secret1");
	}

	@Test
	public void wrongPasswordShowsTheReasonAndSendsNothing() throws Exception {
		registerUser("", "");
		login(0, name, "wrong-pass");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(Harness.received("OnLogin").isEmpty());
		// Type 1 looks the plain user name up as an email, so the server reports the user as
		// unknown.
		login(1, name, "secret1");
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registrationOfEachTypeLogsTheNewUserIn() throws Exception {
		register(0, name, "pass01", "pass01", "", "", "", "");
		assertLoggedIn(name, "pass01");

		// An email or phone registration with its contact left blank takes the user name as contact.
		register(1, name + "@mail.example", "pass02", "pass02", "", "", "", "");
		assertLoggedIn(name + "@mail.example", "pass02");
		login(1, name + "@mail.example", "pass02");
		assertLoggedIn(name + "@mail.example", "pass02");

		register(2, phone(), "pass03", "pass03", "", "", "pet", "cat");
		assertLoggedIn(phone(), "pass03");
		login(2, phone(), "pass03");
		assertLoggedIn(phone(), "pass03");
	}

	@Test
	public void registrationRefusesMismatchedPasswordsAQuestionWithoutAnswerAndATakenName() throws Exception {
		// Mismatched passwords and a question without an answer are refused on the screen. A taken
		// name is refused by the server, the window stays open and no OnLogin is sent.
		register(0, name, "pass01", "pass02", "", "", "", "");
		assertEquals("密码不统一！", ShadowToast.getTextOfLatestToast());
		register(0, name, "pass01", "pass01", "", "", "pet", "");
		assertEquals("请填写问题答案！", ShadowToast.getTextOfLatestToast());
		assertTrue(Harness.received("OnLogin").isEmpty());

		registerUser("", "");
		RegesterWindow again = register(0, name, "pass01", "pass01", "", "", "", "");
		assertEquals("用户名已存在或为空", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
		assertTrue(Harness.received("OnLogin").isEmpty());
	}

	@Test
	public void enterPlatformChangesPasswordAndUpdatesInfo() throws Exception {
		registerUser("", "");
		login(0, name, "secret1");
		assertLoggedIn(name, "secret1");

		module.authEnterPlatform();
		click(Harness.next(SoquFunSelect.class), R.id.soqu_change_password);
		ChangePasswordWindow change = Harness.next(ChangePasswordWindow.class);
		// The checks run in order: a new password shorter than six characters, then two new
		// entries that differ, then a wrong old password. Only after all of them pass is the
		// change made and the login screen reopened.
		type(change, R.id.soqu_set_password_old, "secret1");
		type(change, R.id.soqu_set_password_new, "short");
		type(change, R.id.soqu_set_password_newagain, "short");
		click(change, R.id.soqu_set_password_confirm);
		assertEquals("6位或6位上的数字,字母组成", ShadowToast.getTextOfLatestToast());
		type(change, R.id.soqu_set_password_new, "newpass1");
		type(change, R.id.soqu_set_password_newagain, "newpass2");
		click(change, R.id.soqu_set_password_confirm);
		assertEquals("新设置密码不同！", ShadowToast.getTextOfLatestToast());
		type(change, R.id.soqu_set_password_old, "wrongold");
		type(change, R.id.soqu_set_password_newagain, "newpass1");
		click(change, R.id.soqu_set_password_confirm);
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		type(change, R.id.soqu_set_password_old, "secret1");
		click(change, R.id.soqu_set_password_confirm);
		assertEquals("修改成功，请重新登录!", ShadowToast.getTextOfLatestToast());
		Harness.next(NormalWindowLogin.class);
		login(0, name, "newpass1");
		assertLoggedIn(name, "newpass1");

		module.authEnterPlatform();
		click(Harness.next(SoquFunSelect.class), R.id.soqu_update_info);
		SoquUpdateInfo update = Harness.next(SoquUpdateInfo.class);
		type(update, R.id.soqu_update_phone, "1" + phone());
		type(update, R.id.soqu_update_email, "new" + name + "@mail.example");
		type(update, R.id.soqu_update_question, "pet");
		click(update, R.id.soqu_update_ok);
		assertEquals("回答你所提问题！", ShadowToast.getTextOfLatestToast());
		type(update, R.id.soqu_update_answer, "cat");
		// System.out goes into a buffer for the update click alone and is restored in finally,
		// even if the click throws.
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(log, true));
		try {
			click(update, R.id.soqu_update_ok);
		} finally {
			System.setOut(out);
		}
		assertFalse("the phone, email and answer stay out of the log", log.toString().contains(name));
		assertEquals("更新成功，返回功能选择！", ShadowToast.getTextOfLatestToast());
		Harness.next(SoquFunSelect.class);
		login(2, "1" + phone(), "newpass1");
		assertLoggedIn("1" + phone(), "newpass1");
		login(1, "new" + name + "@mail.example", "newpass1");
		assertLoggedIn("new" + name + "@mail.example", "newpass1");
		// Reading the question back through the reset flow shows that the update stored it.
		assertEquals("问题:pet", question(askQuestion(name)).getText().toString());
	}

	/**
	 * Opens reset from the login screen, picks email or phone by radio button and submits the
	 * address. It returns the action screen so that a failed lookup can be checked as still open.
	 */
	private SoquResetPassAction resetBy(int radio, String address) {
		click(openLogin(), R.id.soqu_resetPassword);
		ResetPassSelect select = Harness.next(ResetPassSelect.class);
		((RadioButton) select.findViewById(radio)).setChecked(true);
		click(select, R.id.soqu_reset_select_next);
		SoquResetPassAction action = Harness.next(SoquResetPassAction.class);
		type(action, R.id.soqu_reset_put, address);
		click(action, R.id.soqu_reset_next);
		return action;
	}

	/**
	 * A null token leaves the field as it is; the question flow relies on this because it has
	 * already filled the token in.
	 */
	private static void newPassword(SoquTokenResetPass screen, String token, String password) {
		if (token != null)
			type(screen, R.id.soqu_reset_edt_token, token);
		type(screen, R.id.soqu_reset_newpass, password);
		type(screen, R.id.soqu_reset_newpass_again, password);
		click(screen, R.id.soqu_reset_tokenpanel_next);
	}

	@Test
	public void resetPasswordByEmailAndBySms() throws Exception {
		registerUser("", "");
		String email = name + "@mail.example";
		// Choosing email switches the input field to the email-address type.
		int input = ((EditText) resetBy(R.id.soqu_rad_reset_eamil, email).findViewById(R.id.soqu_reset_put)).getInputType();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, input);
		assertEquals("提交成功，注意查收你的邮件", ShadowToast.getTextOfLatestToast());
		SoquTokenResetPass reset = Harness.next(SoquTokenResetPass.class);
		// A token that is too short is refused on the screen, and a well-formed but unknown one by
		// the server. Only the token the server recorded in sentTokens resets the password.
		newPassword(reset, "123", "byemail1");
		assertEquals("请填写正确token!", ShadowToast.getTextOfLatestToast());
		newPassword(reset, "99999999x", "byemail1");
		assertEquals("token无效", ShadowToast.getTextOfLatestToast());
		newPassword(reset, SouquAccountServer.sentTokens.get(email), "byemail1");
		assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
		Harness.next(NormalWindowLogin.class);
		login(0, name, "byemail1");
		assertLoggedIn(name, "byemail1");

		resetBy(R.id.soqu_rad_reset_phone, phone());
		assertEquals("提交成功，注意查收短信", ShadowToast.getTextOfLatestToast());
		newPassword(Harness.next(SoquTokenResetPass.class), SouquAccountServer.sentTokens.get(phone()), "bysms001");
		Harness.next(NormalWindowLogin.class);
		login(2, phone(), "bysms001");
		assertLoggedIn(phone(), "bysms001");

		SoquResetPassAction unknown = resetBy(R.id.soqu_rad_reset_eamil, "nobody@mail.example");
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(unknown.isFinishing());
	}

	private SoquResetPassQuestion askQuestion(String user) {
		click(openLogin(), R.id.soqu_resetPassword);
		ResetPassSelect select = Harness.next(ResetPassSelect.class);
		((RadioButton) select.findViewById(R.id.soqu_rad_reset_question)).setChecked(true);
		click(select, R.id.soqu_reset_select_next);
		SoquResetPassQuestion screen = Harness.next(SoquResetPassQuestion.class);
		type(screen, R.id.soqu_reset_by_login, user);
		click(screen, R.id.soqu_reset_btn_getquestion);
		return screen;
	}

	private TextView question(Activity screen) {
		return (TextView) screen.findViewById(R.id.soqu_reset_prompt_question);
	}

	@Test
	public void resetPasswordBySecurityQuestion() throws Exception {
		registerUser("favourite colour", "blue");
		SoquResetPassQuestion screen = askQuestion(name);
		assertEquals("问题:favourite colour", question(screen).getText().toString());
		type(screen, R.id.soqu_reset_pass_answer, "red");
		click(screen, R.id.soqu_reset_question_next);
		assertEquals("答案错误", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.soqu_reset_pass_answer, "blue");
		click(screen, R.id.soqu_reset_question_next);
		SoquTokenResetPass reset = Harness.next(SoquTokenResetPass.class);
		// A right answer fills the token field with an 8-character token, which is why newPassword
		// is given null.
		assertEquals(8, ((EditText) reset.findViewById(R.id.soqu_reset_edt_token)).getText().length());
		newPassword(reset, null, "byanswer");
		assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
		Harness.next(NormalWindowLogin.class);
		login(0, name, "byanswer");
		assertLoggedIn(name, "byanswer");
	}

	@Test
	public void questionRequestsThatFailOrFindNoQuestion() throws Exception {
		registerUser("", "");
		SoquResetPassQuestion screen = askQuestion(name);
		assertEquals("没有设置密保问题", ShadowToast.getTextOfLatestToast());
		assertEquals("", question(screen).getText().toString());
		// No answer is checked while no question was fetched.
		click(screen, R.id.soqu_reset_question_next);
		assertTrue(shadowOf(screen).getNextStartedActivity() == null);

		// A '#' in the name is sent as part of it, so the service looks up that very name.
		screen = askQuestion(name + "#x");
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buyOpensThePayPageWithTheOrderTokenAndCode() throws Exception {
		registerUser("", "");
		login(0, name, "secret1");
		assertLoggedIn(name, "secret1");

		assertTrue(module.iapBuyProduct("Soqu_Android_GoldMoney", "order-77", "OnBuy"));
		SoquPayPanel panel = Harness.next(SoquPayPanel.class);
		TextView gameMoney = (TextView) panel.findViewById(R.id.soqu_pay_gamemoney);
		// The game money shown is ten per unit with the fraction dropped: 0.05 shows 0 and payment
		// is refused, while 2.55 shows 25 and payment goes through.
		type(panel, R.id.soqu_pay_rmb, "0.05");
		assertEquals("0", gameMoney.getText().toString());
		click(panel, R.id.soqu_pay_pay);
		assertEquals("充值元宝必须是整数", ShadowToast.getTextOfLatestToast());
		type(panel, R.id.soqu_pay_rmb, "2.55");
		assertEquals("25", gameMoney.getText().toString());
		click(panel, R.id.soqu_pay_pay);

		SoquPayWeb web = Harness.next(SoquPayWeb.class);
		String url = shadowOf((WebView) web.findViewById(R.id.soqu_pay_web)).getLastLoadedUrl();
		// The URL carries the amount and points first, the session's token and code in the middle
		// and the order serial last.
		assertTrue(url, url.startsWith("https://api-sandbox.gamesdk.example/payment/recharge?paytype=alipay&money=2.55&point=25"));
		assertTrue(url, url.contains("&token=" + soquWindows.msToken + "&code=" + soquWindows.msCode + "&"));
		assertTrue(url, url.endsWith("&game_order_id=order-77"));

		// A volume key leaves the page alone; back with no history returns to the panel with the order.
		assertFalse(web.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(web.isFinishing());
		assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(web.isFinishing());
		Intent back = shadowOf(web).getNextStartedActivity();
		assertEquals(SoquPayPanel.class.getName(), back.getComponent().getClassName());
		// CLEAR_TOP together with SINGLE_TOP brings back the existing panel with its order instead
		// of stacking a new one.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
	}

	@Test
	public void productInfoIsTheOneGoldMoneyProduct() throws Exception {
		// Even an empty data list yields the single Soqu_Android_GoldMoney product.
		module.iapGetProductInfo("{\"data\":[]}", "OnProducts");
		JSONArray products = Harness.only("OnProducts").getJSONArray("Products");
		assertEquals(1, products.length());
		assertEquals("Soqu_Android_GoldMoney", products.getJSONObject(0).getString("ProductID"));
	}
}
