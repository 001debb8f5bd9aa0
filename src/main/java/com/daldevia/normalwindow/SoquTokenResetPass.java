/*
 * Final step of a password reset: takes a token and a new password typed twice, then submits them.
 * onCreate reads the "Type" extra into resetType, which picks the prompt, the URLs that gonext
 * builds and the screen that goback returns to. In question mode the token arrives as the "token"
 * extra and is filled in ahead of time. gonext checks the input locally, asks the server whether
 * the token is valid, and only then sends the reset request; success opens NormalWindowLogin.
 */
package com.daldevia.normalwindow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selnonia.zhizunbao.R;
import com.daldevia.normalwindow.soquWindows.EResetType;

import org.json.JSONObject;

public class SoquTokenResetPass extends Activity 
{ 
	Button mBtnback;
	Button mBtnnext;
	TextView mTvprompt;
	EditText mEdttoken;
	EditText mEdtpass;
	EditText mEdtpassAgain;
	
	/**
	 * Null until onCreate matches the Type extra against one of the three reset types.
	 */
	EResetType   resetType;
		
       @Override
       public void onCreate(Bundle saveBundle)       //called when activity is first created
       {
           super.onCreate(saveBundle);
           setContentView(R.layout.soqu_resetpass_panel);
           
           mBtnback =  (Button)findViewById(R.id.soqu_reset_tokenpanel_goback);
           mBtnnext =  (Button)findViewById(R.id.soqu_reset_tokenpanel_next);
           mTvprompt =  (TextView)findViewById(R.id.soqu_reset_token_prompt);

           mEdttoken =  (EditText)findViewById(R.id.soqu_reset_edt_token);
           mEdtpass =  (EditText)findViewById(R.id.soqu_reset_newpass);
           mEdtpassAgain =  (EditText)findViewById(R.id.soqu_reset_newpass_again);
           
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
           
       // The button listeners are attached only inside this block, so when there are no extras
       // neither button responds.
       if(bundle != null)
       {
    	   String typeStr = bundle.getString("Type");
    	   if(typeStr.compareTo(EResetType.eResetEmail.toString()) == 0)
    	   {
    		   mTvprompt.setText("输入邮件中token到下面:");
    		   resetType = EResetType.eResetEmail;
    	   }
    	   else if(typeStr.compareTo(EResetType.eResetPhone.toString()) == 0)
    	   {
    		   mTvprompt.setText("输入短信中token到下面:");
    		   resetType = EResetType.eResetPhone;
    	   }
    	   else if(typeStr.compareTo(EResetType.eResetQuestion.toString()) == 0)
    	   {
    		   mTvprompt.setText("获得token值：");
    		   resetType = EResetType.eResetQuestion;
    		   
    		   String tokenStr = bundle.getString("token");
    		   // Only question mode fills in the token; in email and phone modes the user types
    		   // the token from the message.
    		   mEdttoken.setText(tokenStr);
    	   }
           
            //event handle  
            mBtnback.setOnClickListener(new Button.OnClickListener()  
            {  
                  @Override  
                  public void onClick(View v)  
                  {  
                	  goback();
                  }  
            });
            
            mBtnnext.setOnClickListener(new Button.OnClickListener()  
            {
                  @Override  
                  public void onClick(View v)  
                  {  
                	  gonext();
                  }  
            });
       }
       
     }
       
       private void goback() 
       {
    	   Intent intent = new Intent();
    	   Bundle bundle = new Bundle();
    	   System.out.println("=============cur reset type" + resetType.toString());
    	   // Email and phone modes return to SoquResetPassAction with Type set, so that screen
    	   // reopens in the same mode. Question mode returns with no extras, since that screen
    	   // reads none.
    	   switch(resetType)
    	   {
    	   case eResetEmail:
    		   bundle.putString("Type", resetType.toString());
    		   intent.putExtras(bundle);
    		   intent.setClass(this, SoquResetPassAction.class);
    		   break;
    	   case eResetPhone:
    		   bundle.putString("Type", resetType.toString());
    		   intent.putExtras(bundle);
    		   intent.setClass(this, SoquResetPassAction.class);
    		   break;
    	   case eResetQuestion:
    		   intent.setClass(this, SoquResetPassQuestion.class);
    		   break;
    	   default:
    		   break;
    	   }
    	   startActivity(intent);
    	   finish();
       }

       private void gonext() 
       {
    	   // Local checks run in order: a token of at least six characters, both passwords at
    	   // least six characters, then an exact match. For example, "abcdef" and "abcdeg" pass
    	   // the length check but fail the match.
    	   if(mEdttoken.getText().toString().length() < 6)
    	   {
    		   Toast.makeText(this, "请填写正确token!", Toast.LENGTH_SHORT).show();
    		   return;
    	   }
    	   
    	   //确定两次提交的密码是否一样
    	   String pass = mEdtpass.getText().toString();
    	   String passAgain = mEdtpassAgain.getText().toString();
    	   
    	   if(pass.length() < 6 || passAgain.length() < 6)
    	   {
    		   Toast.makeText(this, "密码格式不正确", Toast.LENGTH_SHORT).show();
    		   return;
    	   }
    	   
    	   if(pass.compareTo(passAgain) != 0)
    	   {
    		   Toast.makeText(this, "两次密码不匹配！", Toast.LENGTH_SHORT).show();
    		   return;
    	   }
    	   
    	   soquWindows window = new soquWindows();
    	   
    	   //判断Token是否有效
    	   String checkUrl = window.ComposeCheckTokenEff(resetType, mEdttoken.getText().toString());
    	   String reCheck = window.HttpApikeyGet(this, checkUrl);
    	   System.out.println("=====check token :" +  reCheck);
    	   
    	   if(reCheck.length() < 1)
    	   {
    		   return;
    	   }
    	   
    	   
    	   try
    	   {
    		   JSONObject jsObj = new JSONObject(reCheck);  
    		   String errorCode = jsObj.getString("ErrorCode");
    		   // Only a non-empty ErrorCode other than "0" stops here, showing the server's Reason
    		   // or a generic text. An empty ErrorCode goes on to the reset request.
    		   if(errorCode.length() > 0)
    		   {
    			   if(errorCode.compareTo("0") != 0)
    			   {
    				   String des = jsObj.getString("Reason");
    				   if(des.length() > 0)
    				   {
    					   Toast.makeText(this, des, Toast.LENGTH_SHORT).show();
    				   }
    				   else
    				   {
    					   Toast.makeText(this, "验证token失败！", Toast.LENGTH_SHORT).show();
    				   }
    				   
    				   return;
    			   }
    		   }
    	   }
    	   catch(Exception ex)
    	   {
    		   System.out.println("check reset token exception.......");
    		   // A reply that cannot be parsed, or that lacks a key, stops the flow before the new
    		   // password is sent.
    		   return;
    	   }
    	   	
    	   // Sends the token and the first password; passAgain is used only for the match check.
    	   String resetUrl = window.ComposeResetPass(resetType, mEdttoken.getText().toString(), pass);
    	   // the reset url carries the new password, so it is not logged
    	   System.out.println("=======reset pass url composed");
    	   String reresetPass = window.HttpApikeyGet(this, resetUrl);
    	   System.out.println("======reset pass:" + reresetPass);
    	   
    	   if(reresetPass.length() < 1)
    	   {
    		   return;
    	   }
    	   
    	   try
    	   {
    		   JSONObject resetObj = new JSONObject(reresetPass);  
    		   String ecode = resetObj.getString("ErrorCode");  
    		   if(ecode.length() <= 0)
    		   {
	    			   return;
	    	   }
    		   
    	    	// "0" opens the login screen and finishes this one. Any other code shows Reason as
    	    	// given, with no fallback text.
    	    	if(ecode.compareTo("0") == 0)
    	    	{
    	    		Toast.makeText(this, "重置密码成功", Toast.LENGTH_LONG).show();
    	    		Intent intent = new Intent();
    	    		intent.setClass(this, NormalWindowLogin.class);
    	    		startActivity(intent);
    	    		finish();
    	    	}
    	    	else
    	    	{
    	    		String resetDes = resetObj.getString("Reason");
    	    		Toast.makeText(this, resetDes, Toast.LENGTH_SHORT).show();
    	    	}
    	   }
    	   catch(Exception ex)
    	   {
    		   // Malformed JSON and a missing ErrorCode or Reason key all end here with the
    		   // generic failure toast.
    		   System.out.println("reset pass exception.....");
    		   Toast.makeText(this, "重置密码失败！", Toast.LENGTH_SHORT).show();
    	   }
    	   
    	}
}
