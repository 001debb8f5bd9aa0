/*
 * Shows a login form that can swap in a registration form, checks the typed credentials through
 * UserSocket and hands the outcome to the activity that called start. start keeps that caller in a
 * static field and launches this activity. A successful login saves the server's username in the
 * "login_history" preferences, records the user on the GeneralPlatform singleton, finishes and
 * delivers RESULT_OK with the user, while back delivers RESULT_CANCELED with no data. The saved
 * name prefills the username field on later opens until forgetUsername removes it.
 */
package com.selnonia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selnonia.entity.User;
import com.selnonia.platform.GeneralPlatform;
import com.selnonia.socket.UserSocket;
import com.selnonia.zhizunbao.R;

/**
 * 平台登录界面。结果以请求码 1 交给打开它的 activity：RESULT_OK 带 "user"，用户退出时 RESULT_CANCELED。
 */
public class LoginActivity extends Activity {

	private static final String PREF_NAME = "login_history";
	private static final String KEY_USERNAME = "username";

	/**
	 * Only one caller is kept: each start call replaces it, and every later result goes to the
	 * most recent one.
	 */
	private static Activity caller;

	private String appid;
	private String partner;
	private EditText usernameEdit;
	private EditText passwordEdit;
	private TextView errorText;

	/**
	 * 打开登录界面，caller 可以是未挂到窗口上的 activity，只要它有 base context。
	 */
	public static void start(Activity activity, String appid, String partner) {
		caller = activity;
		Context context = activity.getApplicationContext();
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("appid", appid);
		intent.putExtra("partner", partner);
		// Required because the launch goes through the application context rather than an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 把结果交给 activity 的 onActivityResult */
	public static void deliverResult(Activity activity, int requestCode, int resultCode, Intent data) {
		((LoginActivity) activity).onActivityResult(requestCode, resultCode, data);
	}

	public static void forgetUsername(Context context) {
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().remove(KEY_USERNAME).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appid = getIntent().getStringExtra("appid");
		partner = getIntent().getStringExtra("partner");
		showLogin();
	}

	private void showLogin() {
		setContentView(R.layout.pay_sdk_login);
		usernameEdit = (EditText) findViewById(R.id.username);
		passwordEdit = (EditText) findViewById(R.id.password);
		errorText = (TextView) findViewById(R.id.txt_loginerror);
		// Blank until a login succeeds, and blank again after forgetUsername.
		usernameEdit.setText(getSharedPreferences(PREF_NAME, MODE_PRIVATE).getString(KEY_USERNAME, ""));

		((Button) findViewById(R.id.buttonLogin1)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login(typedUser());
			}
		});
		((Button) findViewById(R.id.buttonLogin2)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRegister();
			}
		});
	}

	/** 注册界面：用户名先填上服务器给的名字，注册成功后按登录按钮的方式登录 */
	private void showRegister() {
		setContentView(R.layout.pay_sdk_register);
		// Repointing the shared fields makes typedUser, register and login read from and report
		// into the register form.
		usernameEdit = (EditText) findViewById(R.id.reg_username);
		passwordEdit = (EditText) findViewById(R.id.password1);
		errorText = (TextView) findViewById(R.id.txt_regerror);
		final EditText passwordAgain = (EditText) findViewById(R.id.password2);
		// Asked of the server each time the register form opens; a null reply leaves the field
		// blank.
		String serverName = new UserSocket(appid, partner).getServerRegUsername();
		usernameEdit.setText(serverName == null ? "" : serverName);

		((Button) findViewById(R.id.buttonReg1)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register(passwordAgain.getText().toString());
			}
		});
		((Button) findViewById(R.id.buttonReg2)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilding the login form reloads the saved name and drops whatever was typed.
				showLogin();
			}
		});
	}

	private User typedUser() {
		User user = new User();
		user.setUsername(usernameEdit.getText().toString());
		user.setPassword(passwordEdit.getText().toString());
		return user;
	}

	private void register(String passwordAgain) {
		User user = typedUser();
		// Checks run in order: empty password, mismatch with the second field, then the server;
		// only a reply of exactly "1" counts as registered, and anything else, null included,
		// shows the failure text.
		if (user.getPassword().length() == 0) {
			errorText.setText("请输入密码");
		} else if (!user.getPassword().equals(passwordAgain)) {
			errorText.setText("两次输入的密码不一致");
		} else if ("1".equals(new UserSocket(appid, partner).register(user))) {
			login(user);
		} else {
			errorText.setText("注册失败");
		}
	}

	private void login(User user) {
		User logined = new UserSocket(appid, partner).login(user);
		if (logined == null) {
			errorText.setText("登录失败，请检查用户名和密码");
			return;
		}

		// Saves the name the server returned, not the typed text.
		getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit().putString(KEY_USERNAME, logined.getUsername()).commit();
		GeneralPlatform.getInstance().setLoginUser(logined);
		Intent data = new Intent();
		data.putExtra("user", logined);
		finish();
		deliverResult(caller, GeneralPlatform.REQUEST_LOGIN, RESULT_OK, data);
	}

	@Override
	public void onBackPressed() {
		finish();
		deliverResult(caller, GeneralPlatform.REQUEST_LOGIN, RESULT_CANCELED, null);
	}
}
