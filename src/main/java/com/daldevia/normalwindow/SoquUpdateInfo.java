/*
 * Updates the user's phone, email and security question with its answer in one request. updateInfo
 * requires an answer whenever a question is typed, sends all four fields together and reads
 * ErrorCode from the JSON reply. A successful update, the back key and the back button all lead to
 * goback, which starts SoquFunSelect and finishes this screen.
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

public class SoquUpdateInfo  extends Activity
{
	private EditText mEdtPhone;
	private EditText mEdtEmail;
	private EditText mEdtQuestion;
	private EditText mEdtAnswer;
	private Button   mBtnBack;
	private Button   mBtnUpdate;
	
	   @Override
       public void onCreate(Bundle savedInstanceState)       //called when activity is first created
       {  
          super.onCreate(savedInstanceState);
          setContentView(R.layout.soqu_updateinfo);
          
          //按钮定义
          mBtnBack = (Button)findViewById(R.id.soqu_update_goback);
          mBtnUpdate = (Button)findViewById(R.id.soqu_update_ok);
          
          //输入框定义
          mEdtPhone = (EditText)findViewById(R.id.soqu_update_phone);
          mEdtEmail = (EditText)findViewById(R.id.soqu_update_email);
          mEdtQuestion = (EditText)findViewById(R.id.soqu_update_question);
          mEdtAnswer = (EditText)findViewById(R.id.soqu_update_answer);
          
          mBtnBack.setOnClickListener(new Button.OnClickListener()  
          {
               @Override  
               public void onClick(View v)
               {  
                    goback();
               }  
          });
                 
           mBtnUpdate.setOnClickListener(new Button.OnClickListener()  
           {
                @Override  
                public void onClick(View v)  
                {  
                    updateInfo();
                }  
            });
        }
	   
	   /**
	    * Back goes to SoquFunSelect on the first press only, not on auto-repeat. Back is always
	    * consumed; other keys, such as volume, get the default handling.
	    */
	   @Override
	   public boolean onKeyDown(int keyCode, KeyEvent event)
	   {
	       if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
	       {
	    	   goback();
		   }
		    return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	   }
	   
	   private void updateInfo()
	   {
		   //判断答案是否输入了
		   String answer = mEdtAnswer.getText().toString();
		   String question = mEdtQuestion.getText().toString();
		   // Only a question without an answer is blocked. An answer without a question, or all
		   // fields empty, is still sent.
		   if(question.length() > 0 && answer.length() < 1)
		   {
			   Toast.makeText(SoquUpdateInfo.this, "回答你所提问题！", Toast.LENGTH_SHORT).show();
			   return;
		   }
		   
		   soquWindows updateWindow = new soquWindows();
		   
		   // Empty fields are passed on as empty strings.
		   String updateUrl = updateWindow.ComposeUpdateUrl(mEdtPhone.getText().toString(), mEdtEmail.getText().toString(), 
				                question, answer);
		   // the url carries the phone, email, question and answer, so it is not logged
		   System.out.println("=====update url composed");
		   
		   String reStr = updateWindow.HttpApikeyGet(this, updateUrl);
		   System.out.println("====update re:" + reStr);
		   
		   // An empty reply returns with no message to the user.
		   if(reStr.length() < 1)
		   {
			   return;
		   }
		   
		   try
		    {
		       JSONObject jsObj = new JSONObject(reStr);  
		       String errorCode = jsObj.getString("ErrorCode");  
		       // "0" is the success code
		       if(errorCode.length() > 0 && errorCode.compareTo("0") != 0)
		       {
		    	   String des = jsObj.getString("Reason");
		    	   if(des.length() > 0)
		    	   {
		    		   Toast.makeText(SoquUpdateInfo.this, des, Toast.LENGTH_SHORT).show();
		    	   }
		    	   else
		    	   {
		    		   Toast.makeText(SoquUpdateInfo.this, "更新信息失败！", Toast.LENGTH_SHORT).show();
		    	   }
		       }
		       else
		       {
		    	   // Reached for "0" and also for an empty ErrorCode, since the condition above
		    	   // treats only a non-empty, non-"0" code as failure.
		    	   Toast.makeText(SoquUpdateInfo.this, "更新成功，返回功能选择！", Toast.LENGTH_SHORT).show();
		    	   goback();
		       }
		    }
		    catch(Exception ex)
		    {
		      System.out.println("update http reStr exception......");   
		      // Covers malformed JSON and a missing ErrorCode or Reason key.
		      Toast.makeText(SoquUpdateInfo.this, "更新信息失败！", Toast.LENGTH_SHORT).show();
		    }
	   }
	   
	   /**
	    * Shared by the back key, the back button and a successful update.
	    */
	   private void goback()
	   {
		   Intent itent = new Intent();
		   itent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		   itent.setClass(this, SoquFunSelect.class);
		   startActivity(itent);
		   finish();
	   }
}
