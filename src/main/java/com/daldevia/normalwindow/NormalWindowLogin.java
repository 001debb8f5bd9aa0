/*
 * Shows the login screen, where a spinner chooses the account kind; that choice changes the
 * keyboard of the name field and becomes a numeric type passed into the server request. UserLogin
 * sends a GET built by soquWindows on a background task and handles the JSON reply on the main
 * thread. On success it writes the user name, password, token and code into static soquWindows
 * fields, hands a Bundle to soquWindows.msCurAction and finishes. The register and reset-password
 * controls open other activities, and Back is swallowed.
 */
package com.daldevia.normalwindow;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selnonia.zhizunbao.R;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 登录成功后需要的信息msCode，msPass，msUsername 通过UserLogin获得
 * 
 */
public class NormalWindowLogin extends Activity {

	private EditText mEditName;
	private EditText mEditPassword;
	private TextView mResetPassword;
	private Spinner mListType;
	String[] lTypeStr;
	
	soquWindows msoquWindow;

	private Button mButRegester;
	private Button mButLogin;

	/**
	 * Replacing the stored intent makes later getIntent calls return the newest one when this
	 * activity is reused.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		msoquWindow = new soquWindows();

		showLoginPanel();

		System.out.println("create normal window login end!!!!!! ");

	}

	/**
	 * Back is consumed and does nothing, so Back never closes this screen. Every other key returns
	 * false without reaching super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;

		}

		return false;

	}

	/*
	 * 显示login界面，方法
	 */
	private void showLoginPanel() {
		System.out.println("show login panel.......");

		setContentView(R.layout.nd_normal_login);

		// Views are looked up and listeners attached only on the first call, which is detected by
		// mButRegester still being null. Later calls keep the cached view references and do not
		// add listeners again.
		boolean bEventInit = true;
		if (mButRegester == null) {
			bEventInit = false;
		}

		mButRegester = (mButRegester == null) ? (Button) findViewById(R.id.normal_button_register) : mButRegester;
		mButLogin = (mButLogin == null) ? (Button) findViewById(R.id.normal_button_login) : mButLogin;
		mEditName = (mEditName == null) ? (EditText) findViewById(R.id.normal_login_name) : mEditName;
		mEditPassword = (mEditPassword == null) ? (EditText) findViewById(R.id.normal_login_password) : mEditPassword;
		mResetPassword = (mResetPassword == null) ? (TextView) findViewById(R.id.soqu_resetPassword) : mResetPassword;
		mListType = (mListType == null) ? (Spinner) findViewById(R.id.loginSelectType) : mListType;

		listSelectType();

		if (!bEventInit) {
			mButLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					login();
				}
			});

			mResetPassword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoResetSelect();
				}
			});

			mListType.setOnItemSelectedListener(new MyOnItemSelectedListener());

			// Registering finishes this activity after starting RegesterWindow, unlike
			// gotoResetSelect, which keeps this activity alive.
			mButRegester.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("....start show Regester");
					Intent itent = new Intent();
					itent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					itent.setClass(NormalWindowLogin.this, RegesterWindow.class);
					startActivity(itent);
					System.out.println("....end show Regester");
					finish();

				}
			});
		}

	}

	/*
	 * 监听下拉菜单选择事件
	 */
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {

			// Entries 1 and 2 of the selectType array are compared by text, so at least three
			// entries are needed. Matching entry 1 gives an email keyboard, entry 2 a phone
			// keyboard, and anything else plain text.
			if (lTypeStr.length < 3) {
				System.out.println("login type less.......");
				return;
			}

			String curSelectType = parent.getSelectedItem().toString();
			if (curSelectType.length() < 1)
				return;
			if (lTypeStr[1].compareTo(curSelectType) == 0) {
				mEditName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
			} else if (lTypeStr[2].compareTo(curSelectType) == 0) {
				mEditName.setInputType(InputType.TYPE_CLASS_PHONE);
			} else {
				mEditName.setInputType(InputType.TYPE_CLASS_TEXT);
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}

	/*
	 * android 通过spinner 选择登录方式：0：用户名 1：email 2: 手机号码
	 */
	private void listSelectType() {
		try {

			ArrayList<String> list = new ArrayList<String>();
			// lTypeStr is kept as a field because the selection listener and login() match the
			// spinner text against it. It is filled even when the spinner is missing and no
			// adapter gets set.
			lTypeStr = getResources().getStringArray(R.array.selectType);
			for (int i = 0; i < lTypeStr.length; i++) {
				list.add(lTypeStr[i]);
				System.out.println(".......login list str:" + lTypeStr[i]);
			}
			ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);

			typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			if (mListType == null) {
				System.out.println("list down is null!!!!");
				return;
			}
			mListType.setAdapter(typeAdapter);

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	// 登录方法
	private void login() {
		System.out.println("start login.......");
		String strName = mEditName.getText().toString();
		String strPass = mEditPassword.getText().toString();

		// The type sent is the matched entry's index plus one, or 0 when no entry matches. For
		// example, choosing the second entry (index 1) sends 2.
		int intType = 0;
		String curSelectType = mListType.getSelectedItem().toString();
		for (int i = 0; i < lTypeStr.length; i++) {
			if (curSelectType.compareTo(lTypeStr[i]) == 0) {
				intType = i + 1;
				break;
			}
		}
		UserLogin(intType, strName, strPass);
	}

	/**
	 * The request URL comes from composeHttpStr and carries the value of fsKey in an Apikey
	 * header.
	 */
	public void UserLogin(int loginType, final String userName, final String passWord) {
		String httpGetStr = msoquWindow.composeHttpStr(loginType, userName, passWord);
		final HttpGet hrequest = new HttpGet(httpGetStr);
		hrequest.addHeader("Apikey", msoquWindow.fsKey);
		// 请求在后台线程发出（主线程不许联网），回复回到主线程处理；失败时回复为空
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String reStr = "";
				DefaultHttpClient client = new DefaultHttpClient();
				try {
					HttpResponse response = client.execute(hrequest);

					// Only a 200 status yields a body. Other statuses and exceptions leave the
					// result empty, and the connection manager is shut down in every case.
					if (response.getStatusLine().getStatusCode() == 200) {
						reStr = EntityUtils.toString(response.getEntity());
					}
				} catch (Exception e) {

					System.out.println("ntmode soqu connect exception!!!!!");
					System.out.println("exception message:" + e.getMessage());

				} finally {
					client.getConnectionManager().shutdown();
				}
				return reStr;
			}

			@Override
			protected void onPostExecute(String reStr) {
				try {
					System.out.println("====suqu login return str received");
					// An empty or non-JSON reply makes the JSONObject constructor throw, and the
					// catch turns that into the failure toast.
					JSONObject jsObj = new JSONObject(reStr);
					reStr = jsObj.getString("ErrorCode");
					if (reStr.length() < 1) // 登陆成功 返回结果为空
					{
						Toast.makeText(NormalWindowLogin.this, "登陆成功,进入功能选择！", Toast.LENGTH_SHORT).show();
						// The credentials, token and code are kept in static soquWindows fields
						// for later screens. The same data then goes in a Bundle to the current
						// action's OnActionLogin before this activity finishes.
						soquWindows.msUsername = userName;
						soquWindows.msPass = passWord;
						soquWindows.msToken = jsObj.getString("Token");
						soquWindows.msCode = jsObj.getString("Code");
						System.out.println("======login re:code:" + soquWindows.msCode + "    name:" + soquWindows.msUsername);

						Bundle bmessage = new Bundle();
						bmessage.putString("Error", jsObj.getString("ErrorCode"));
						bmessage.putString("Username", userName);
						bmessage.putString("Password", passWord);
						bmessage.putString("SessionID", jsObj.getString("Token"));
						bmessage.putString("code", soquWindows.msCode);

						soquWindows.msCurAction.OnActionLogin(bmessage);
						finish();
					} else {

						// A missing Reason key throws into the catch, and an empty one falls back
						// to the generic failure text.
						reStr = jsObj.getString("Reason");
						if (reStr.length() < 1)
							Toast.makeText(NormalWindowLogin.this, "登陆失败", Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(NormalWindowLogin.this, reStr, Toast.LENGTH_SHORT).show();

					}
				} catch (Exception e) {
					System.out.println("soqu login reply exception:" + e.getMessage());
					Toast.makeText(NormalWindowLogin.this, "登陆失败", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();

	}

	private void gotoResetSelect() {

		Intent itent = new Intent();
		itent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		itent.setClass(this, ResetPassSelect.class);
		startActivity(itent);
	}

}
