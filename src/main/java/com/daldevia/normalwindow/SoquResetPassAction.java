/*
 * Collects an email address or phone number for a password reset and chooses which one from the
 * "Type" extra it was started with. onCreate sets up the prompt and the input type through
 * showEmail or showPhone, and each of these also records curType. gonext later reads curType to
 * pick the URL builder and the success message. A success reply (ErrorCode "0") passes the same
 * Type on to SoquTokenResetPass, where the user enters the token they received; the back button
 * returns to ResetPassSelect.
 */
package com.daldevia.normalwindow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selnonia.zhizunbao.R;
import com.daldevia.normalwindow.soquWindows.EResetType;

import org.json.JSONObject;

public class SoquResetPassAction extends Activity 
{ 
	Button mBtnback;
	Button mBtnnext;
	TextView mVprompt;
	EditText mEdtsingText;  
	
	/**
	 * Set only by showEmail or showPhone. It stays null when the Type extra matches neither reset
	 * type, and gonext then finds no URL builder to use.
	 */
	private   EResetType curType;
	         
	   /**
	    * Extras key shared with the screens that start this one and with the bundle that gonext
	    * builds.
	    */
	   final String type = "Type";
       @Override
       public void onCreate(Bundle saveBundle)       //called when activity is first created
       {                                                    
           super.onCreate(saveBundle);                
           setContentView(R.layout.soqu_resetpass_action);
           
           mBtnback =  (Button)findViewById(R.id.soqu_reset_goback);
           mBtnnext =  (Button)findViewById(R.id.soqu_reset_next);
           mVprompt =  (TextView)findViewById(R.id.soqu_reset_prompt1);
           mEdtsingText = (EditText)findViewById(R.id.soqu_reset_put);
           
        Intent intent = getIntent();                
        Bundle bundle = intent.getExtras();   
                 
        // This return, and the one for an empty type below, come before the listeners are
        // attached, so both buttons then do nothing.
        if(bundle == null)
        {
        	System.out.println("=====pass Action saveBundle null");
        	return;
        }
        
    	System.out.println("==========to phone or email:" + bundle.toString());
    	String typeStr = bundle.getString(type);
    	if(typeStr.length() < 1)
    	{
    		System.out.println("reset password bundle error......");
    		return;
    	}
    	
    	// The extra is compared with the enum constant's toString(), so a sender must put that
    	// exact text under "Type".
    	if(EResetType.eResetEmail.toString().compareTo(typeStr) == 0)
    	{
    		showEmail();
    	}
    	else if(EResetType.eResetPhone.toString().compareTo(typeStr) == 0)
    	{
    		showPhone();
    	}
    	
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
       
       private void showEmail()
       {
           mVprompt.setText("填写Email地址:");
           // The email variation only takes effect when combined with the text class, which
           // together give an email-oriented keyboard.
           mEdtsingText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
           
           curType = EResetType.eResetEmail;
       }

       private void showPhone()
       {
           mVprompt.setText("填写电话号码:");
           mEdtsingText.setInputType(InputType.TYPE_CLASS_PHONE);
           
           curType = EResetType.eResetPhone;
       }
       
       private void goback() 
       {
    	   // Goes back by starting ResetPassSelect again and finishing this screen, instead of
    	   // returning through the back stack.
    	   Intent intent = new Intent();
    	   intent.setClass(this, ResetPassSelect.class);
    	   startActivity(intent);
    	   finish();
      }
    
    private void gonext() 
    {
    	String inputStr = mEdtsingText.getText().toString();
    	if(inputStr.length() < 1)
    	{
    		 Toast.makeText(this, "请填写你的email或手机号码", Toast.LENGTH_SHORT).show();
    		 return;
    	}
    	soquWindows window = new soquWindows();
    	// Starts empty, so when curType matches neither branch the length check below logs and
    	// returns.
    	String url = new String();
    	if(curType == EResetType.eResetEmail)
    	{
    		url = window.ComposeResetPassEmail(inputStr);
    	}
    	else if(curType == EResetType.eResetPhone)
    	{
    		url = window.ComposeResetPassPhone(inputStr);
    	}
    	
    	if(url == null  || url.length() < 1)
    	{
    		System.out.println("reset pass url empty.......");
    		return;
    	}
    	
    	try
    	{
			// The reply is parsed as JSON. An empty reply returns silently, and a missing key or
			// malformed JSON lands in the catch, which only logs.
			String request = window.HttpApikeyGet(this, url);
			if(request.length() < 1)
			{
				return ;
			}
			
			System.out.println("reset by email or phone:" + request);
	        JSONObject jsObj = new JSONObject(request);  
	        String errorCode = jsObj.getString("ErrorCode");
	        // An empty ErrorCode does nothing. "0" means success, and any other code shows the
	        // server's Reason, or a generic failure text when Reason is empty.
	        if(errorCode.length() > 0)
	        {
	        	System.out.println("==========errorCode:" + errorCode);
		     	if(errorCode.compareTo("0") == 0)
		     	{
		     		if(curType == EResetType.eResetEmail)
		     		{
		     			Toast.makeText(this, "提交成功，注意查收你的邮件", Toast.LENGTH_SHORT).show();
		     		}
		     		else if(curType == EResetType.eResetPhone)
		     		{
		     			Toast.makeText(this, "提交成功，注意查收短信", Toast.LENGTH_SHORT).show();
		     			
		     		}
		     		
		     		Intent intent = new Intent();
		     		Bundle bundle = new Bundle();
		            // Passes the mode on so SoquTokenResetPass shows the email or SMS token prompt
		            // and can come back here in the same mode.
		            bundle.putString("Type", curType.toString());
		            intent.putExtras(bundle);
		     		
		     		intent.setClass(this,SoquTokenResetPass.class);
		     		startActivity(intent);
		     		finish();
		     	}
		     	else
		     	{
		     		String des = jsObj.getString("Reason");
		     		if(des.length() > 0)
		     		{
		    			Toast.makeText(this, des, Toast.LENGTH_SHORT).show();
		     		}
		     		else
		     		{
		    			Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
		     		}
		     	}
	        }
    	}
    	catch(Exception ex)
    	{
    		System.out.println("reset pass email or phone exception... ");
    	}
	}
}
