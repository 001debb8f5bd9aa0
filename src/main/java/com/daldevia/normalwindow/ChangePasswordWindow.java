/*
 * Lets a user change their password: after local checks on the three fields, the old and new
 * passwords go to soquWindows, which builds the request string and sends it, and the JSON reply
 * decides what happens next. On success the user is sent to NormalWindowLogin to sign in again,
 * while Back returns to SoquFunSelect. Both transitions finish this activity.
 */
package com.daldevia.normalwindow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selnonia.zhizunbao.R;

import org.json.JSONObject;

public class ChangePasswordWindow extends Activity{
	
	
	private 	Button mBtnChange;
	private 	EditText moldPass;
	private 	EditText mnewPass;
	private 	EditText mnewPassAgain;
	
	@Override
	public	void	onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soqu_changepassword);
		
		mBtnChange = (Button)findViewById(R.id.soqu_set_password_confirm);
		moldPass =(EditText)findViewById(R.id.soqu_set_password_old);
		mnewPass = (EditText)findViewById(R.id.soqu_set_password_new);
		mnewPassAgain = (EditText)findViewById(R.id.soqu_set_password_newagain);
		mBtnChange.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				actionChangePass();
			}
		});
	}
	/**
	 * Only the first Back press (repeat count 0) navigates. The method returns true for every Back
	 * event, held ones included, so the default Back handling never runs. Other keys go to super.
	 */
	@Override  
     public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if ((keyCode == KeyEvent.KEYCODE_BACK)  
                && (event.getRepeatCount() == 0)) {  
        	System.out.println("====call back in change password!"); 
        	Intent	itent =	new	Intent();
			itent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			itent.setClass(ChangePasswordWindow.this, SoquFunSelect.class);
			startActivity(itent);
        	finish();
        }  
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);  
     } 
	private	void	actionChangePass()
	{
		// All three fields must have at least six characters, so an old password of "abc12"
		// (length 5) stops here with a toast before any request is sent. An empty reply returns
		// with no message. Any JSON problem, such as a missing ErrorCode or Reason key, lands in
		// the catch and shows the failure toast.
		String pOld = moldPass.getText().toString();
		String pNew	= mnewPass.getText().toString();
		if(pOld.length() < 6||pNew.length() < 6||mnewPassAgain.getText().toString().length()<6)
		{
			Toast.makeText(this, "6位或6位上的数字,字母组成", Toast.LENGTH_SHORT).show();
			return;
		}
		if(pNew.compareTo(mnewPassAgain.getText().toString()) != 0)
		{
			Toast.makeText(this, "新设置密码不同！", Toast.LENGTH_SHORT).show();
			return;
		}
		soquWindows	window = new soquWindows();
		String httpStr = window.ComposeChangePass(pOld, pNew);
		String	reQuest = window.HttpApikeyGet(this, httpStr);
		System.out.println("change password request:" + reQuest);
		if(reQuest.length()<1) return;
		
		JSONObject jsObj;
		try {
			jsObj = new JSONObject(reQuest);
			String reStr = jsObj.getString("ErrorCode");
			// An empty ErrorCode means success. A non-empty one shows the server's Reason, or a
			// generic failure text when Reason is empty.
			if(reStr.length()>0)
			{
				reStr = jsObj.getString("Reason");
				if(reStr.length()>0)
					Toast.makeText(this,reStr, Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(this,"修改密码失败！", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(this,"修改成功，请重新登录!", Toast.LENGTH_SHORT).show();
				Intent	itent =	new	Intent();
				itent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				itent.setClass(ChangePasswordWindow.this, NormalWindowLogin.class);
				startActivity(itent);
				finish();
			}
			
		} catch (Exception e) {
			System.out.println("chang pass word json exception ......");
			Toast.makeText(this,"修改密码失败！", Toast.LENGTH_SHORT).show();
		}
		
	}
	
}
