/*
 * Shows a registration form whose spinner, filled from the regesterSelectType string array, picks
 * the registration kind and with it the user-name input type and eCurType. The register button
 * checks that both passwords match, builds a request URL with soquWindows.ComposeRegesterHttp and
 * sends it as an HTTP GET with an Apikey header on a background thread. On the main thread the
 * JSON reply is read; an empty ErrorCode stores the credentials, Token and Code in soquWindows
 * statics, hands a Bundle to soquWindows.msCurAction.OnActionLogin and closes the screen. The back
 * key and the login button both return to NormalWindowLogin.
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
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.selnonia.zhizunbao.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RegesterWindow extends Activity {
	/**
	 * The registration kind picked in the spinner, kept in eCurType; it decides whether an empty
	 * phone or email field takes the user name instead.
	 */
	public enum RegType
	{
		soquReg,
		emailReg,
		phoneReg
	}
	private Spinner mRegSelectType;
	private EditText mRegUserName;
	private EditText mRegUserPass;
	private EditText mRegUserPassAgain;
	private EditText mEdtEmail;
	private EditText mEdtPhone;
	private Button mRegGoLogin;
	private Button mRegRegester;
	private EditText mEdtQuestion;
	private EditText mEdtAnswer;
	/**
	 * Spinner entries in resource order; the listener treats index 1 as email, index 2 as phone
	 * and anything else as the default kind, while userRegester sends a 1-based position in this
	 * array.
	 */
	String[] lRegesterTypeStr;
	private RegType eCurType;
	/**
	 * Used only by userRegester, to compose the request URL and to supply the Apikey header value.
	 */
	soquWindows msoquWindow;
	
	public void onCreate(Bundle saveBundleState)
	{
		super.onCreate(saveBundleState);
		msoquWindow=new soquWindows();
		
		showRegesterPanel();
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		// Back leads to the login screen, but every key returns false, so none is reported as
		// consumed.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			goback();
		}
		return false;
	}
	
	private void showRegesterPanel()
	{
		System.out.println("show regester panel........");
		setContentView(R.layout.nd_normal_regester);
		
		// Each of these six views is looked up only while its field is still null; the four below
		// are looked up on every call.
		mRegSelectType=mRegSelectType==null?(Spinner)findViewById(R.id.regesterSelect):mRegSelectType;
		mRegUserName=mRegUserName==null?(EditText)findViewById(R.id.usernameText):mRegUserName;
		mRegUserPass=mRegUserPass==null?(EditText)findViewById(R.id.editPassWord):mRegUserPass;
		mRegUserPassAgain=mRegUserPassAgain==null?(EditText)findViewById(R.id.editPassWordAgain):mRegUserPassAgain;
		mRegGoLogin=mRegGoLogin==null?(Button)findViewById(R.id.normal_button_login):mRegGoLogin;
		mRegRegester=mRegRegester==null?(Button)findViewById(R.id.nd_normal_register):mRegRegester;
		mEdtPhone=(EditText)findViewById(R.id.soqu_reg_phone);
		mEdtEmail=(EditText)findViewById(R.id.soqu_reg_email);
		mEdtAnswer=(EditText)findViewById(R.id.soqu_reg_answer);
		mEdtQuestion=(EditText)findViewById(R.id.soqu_reg_question);
		
		// Must run after mRegSelectType is found, since it sets the adapter on it and resets
		// eCurType.
		listRegesterSelectType();
		
		//set action.
		mRegSelectType.setOnItemSelectedListener(new RegOnItemSelectedListener());
		mRegGoLogin.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				goback();
			}
		});
		
		mRegRegester.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				userRegester();
			}
			
		});
	}
	
	private void goback()
	{
		Intent itent=new Intent();
		// The login screen is brought forward if it exists, and finish removes this screen so back
		// does not return here.
		itent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		itent.setClass(RegesterWindow.this, NormalWindowLogin.class);
		startActivity(itent);
		finish();
	}
	
	private void listRegesterSelectType()
	{
		try
		{
			List<String> ltypes=new ArrayList<String>();
			lRegesterTypeStr=getResources().getStringArray(R.array.regesterSelectType);
			for(int i=0;i<lRegesterTypeStr.length;i++)
			{
				ltypes.add(lRegesterTypeStr[i]);
			}
		    
			ArrayAdapter<String> typeAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,ltypes);
			typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			if(lRegesterTypeStr==null)
			{
				System.out.println("list down is null!!!!");
				return;
			}
			
			mRegSelectType.setAdapter(typeAdapter);
			// Matches the spinner's first entry, which is selected by default; the listener
			// updates it when a selection is reported.
			eCurType=RegType.soquReg;
		}
		catch(Exception e)
		{
			// A failure here is only printed, so the spinner may be left without entries.
			System.out.println(e.getMessage());
		}
	}

	private boolean checkPassword()
	{
		boolean bResult=false;
		
		// An exact, case-sensitive comparison; two empty fields count as matching.
		if(mRegUserPass.getText().toString().compareTo(mRegUserPassAgain.getText().toString())!=0)
		{
			Toast.makeText(this, "密码不统一！", Toast.LENGTH_SHORT).show();
		}
		else
			bResult=true;
		
		return bResult;
	}
	
	private void userRegester()
	{
		if(!checkPassword())
			return;
		// type becomes the 1-based position of the selected text: with entries [a, b, c] and b
		// selected, the match at index 1 is bumped to 2 before the break. No match leaves type
		// equal to the array length.
		int type=0;
		String curSelect=mRegSelectType.getSelectedItem().toString();
		for(;type<lRegesterTypeStr.length;type++)
		{
			if(curSelect.compareTo(lRegesterTypeStr[type])==0)
			{
				type++;
				break;
			}
		}
		final String name=mRegUserName.getText().toString();
		final String password=mRegUserPass.getText().toString();
		String phoneStr=mEdtPhone.getText().toString();
		String emailStr=mEdtEmail.getText().toString();
		// The name fills the phone field only for phone registration and the email field only for
		// email registration; any filled field is sent as typed.
		if(phoneStr.length()<1&&eCurType==RegType.phoneReg)
		{
			phoneStr=name;
		}
		else if(emailStr.length()<1&&eCurType==RegType.emailReg)
		{
			emailStr=name;
		}
		
		String questionStr=mEdtQuestion.getText().toString();
		String answerStr=mEdtAnswer.getText().toString();
		// A question without an answer blocks the request; an answer without a question is sent as
		// is.
		if(questionStr.length()>0&&answerStr.length()<1)
		{
			Toast.makeText(this, "请填写问题答案！", Toast.LENGTH_SHORT).show();
			return;
		}
		String httpRegUrl=msoquWindow.ComposeRegesterHttp(type, name, password, emailStr, 
				phoneStr, questionStr, answerStr);
		// the url carries the password hash and the contact details, so it is not logged
		System.out.println("reg http str composed");
		// Declared final, like name and password, so the anonymous AsyncTask below can use it.
		final HttpGet hrequest=new HttpGet(httpRegUrl);
		hrequest.addHeader("Apikey", msoquWindow.fsKey);
		// The request runs on a background thread, since the main thread may not use the network;
		// the reply is handled back on the main thread. A failed request gives an empty reply.
		new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... params)
			{
				String reStr="";
				// A new client serves each request, and its connection manager is shut down in
				// finally whether execute succeeds or throws.
				HttpClient client=new DefaultHttpClient();
				try
				{
					HttpResponse response=client.execute(hrequest);
					// Any status other than 200 leaves the reply empty.
					if(response.getStatusLine().getStatusCode()==200)
					{
						reStr= EntityUtils.toString(response.getEntity());
					}
				}
				catch(Exception e)
				{
					System.out.println("reg exce:"+e.getMessage());
				}
				finally
				{
					client.getConnectionManager().shutdown();
				}
				return reStr;
			}
			
			@Override
			protected void onPostExecute(String reStr)
			{
				try
				{
					System.out.println("====suqu regester return str: "+reStr);
					JSONObject jsObj=new JSONObject(reStr);
					// An empty ErrorCode means success. An empty reply, bad JSON or a missing key
					// shows the failure message.
					if(jsObj.getString("ErrorCode").length()<1)
					{
						// Token and Code are read first, so a reply without them changes no statics.
						String token=jsObj.getString("Token");
						String code=jsObj.getString("Code");
						Toast.makeText(RegesterWindow.this, "注册成功，进入功能选择！", Toast.LENGTH_SHORT).show();
						
						// The statics are written only after the success toast, once Token and
						// Code were read.
						soquWindows.msUsername=name;
						soquWindows.msPass=password;
						soquWindows.msToken=token;
						soquWindows.msCode=code;
						Bundle bmessage =new Bundle();
						// Error is empty to mark success, and SessionID carries the server token.
						bmessage.putString("Error","");
						bmessage.putString("Username", name);
						bmessage.putString("Password", password);
						bmessage.putString("SessionID", token);
						bmessage.putString("code", code);
						soquWindows.msCurAction.OnActionLogin(bmessage);
						// The screen closes once the login action has the data.
						finish();
					}
					else
					{
						// A reply without Reason goes to the catch below; an empty Reason gets the
						// generic failure toast.
						String des=jsObj.getString("Reason");
						if(des.length()<1)
							Toast.makeText(RegesterWindow.this, "注册失败！", Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(RegesterWindow.this, des, Toast.LENGTH_SHORT).show();
					}
				}
				catch(Exception e)
				{
					System.out.println("reg reply exce:"+e.getMessage());
					Toast.makeText(RegesterWindow.this, "注册失败！", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
	
	/**
	 * Maps the selected text onto eCurType and the user-name keyboard by comparing it with entries
	 * 1 and 2; with fewer than three entries it only logs and changes nothing.
	 */
	public class RegOnItemSelectedListener implements OnItemSelectedListener 
	{
		
		public void onItemSelected(AdapterView<?> parent, View v,
		                           int pos, long row)
		{
			if(lRegesterTypeStr.length<3)
			{
				System.out.println("login type less.......");
			}
			else
			{
				String curSelectType=parent.getSelectedItem().toString();
				// An empty entry leaves the current type and input type unchanged.
				if(curSelectType.length()<1)
				{
					return;
				}
				if(lRegesterTypeStr[1].compareTo(curSelectType)==0)
				{
					mRegUserName.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
					eCurType=RegType.emailReg;
				}
				else if(lRegesterTypeStr[2].compareTo(curSelectType)==0)
				{
					mRegUserName.setInputType(InputType.TYPE_CLASS_PHONE);
					eCurType=RegType.phoneReg;
				}
				else
				{
					mRegUserName.setInputType(InputType.TYPE_CLASS_TEXT);
					eCurType=RegType.soquReg;
				}
			}
	    }

	    public void onNothingSelected(AdapterView<?> arg0)
	    {
	    	
	    }
	}
}
