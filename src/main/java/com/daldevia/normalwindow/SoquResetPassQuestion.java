/*
 * Resets a password through a security question. The spinner lists login types from the selectType
 * string array, and getCurLoginType maps the selected label back to an ELoginType by its position.
 * Fetching the question sends that type and the typed login name to the server and shows the
 * returned question. bisGetQuestion becomes true only when that fetch succeeds, and it gates
 * goNext. goNext sends the type, answer and name; on ErrorCode "0" it passes the returned token
 * and the question reset type to SoquTokenResetPass.
 */
package com.daldevia.normalwindow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selnonia.zhizunbao.R;
import com.daldevia.normalwindow.soquWindows.ELoginType;
import com.daldevia.normalwindow.soquWindows.EResetType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//Handle how to get the question according to the login
//Then get the answer and input the other user as a authentication affirm
public class SoquResetPassQuestion extends Activity
{
	Spinner mSLoginType;
	EditText mEdtLogin;
	EditText mEdtAnswer;
	
	Button mBtnGetQuestion;
	Button mBtnBack;
	Button mBtnNext;
	
	TextView mTvQuestion;
	
    /**
     * Spinner labels in resource order. getCurLoginType compares the selected label with entries 0
     * and 1, so the order of the array fixes how labels map to login types.
     */
    String[] lTypeStr;
    String   musername;
    
    /**
     * True only after the latest question fetch succeeded. Each fetch clears it first, so a failed
     * retry shuts goNext off again.
     */
    boolean  bisGetQuestion;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.soqu_resetpass_question_panel);  
		
		musername = new String();
		bisGetQuestion = false;
		//init panel
		mSLoginType = (Spinner)findViewById(R.id.soqu_reset_sp_type);
		mEdtLogin = (EditText)findViewById(R.id.soqu_reset_by_login);
		mEdtAnswer = (EditText)findViewById(R.id.soqu_reset_pass_answer);
		mTvQuestion = (TextView)findViewById(R.id.soqu_reset_prompt_question);
		
		mBtnGetQuestion = (Button)findViewById(R.id.soqu_reset_btn_getquestion);
		mBtnBack = (Button)findViewById(R.id.soqu_reset_question_goback);
		mBtnNext = (Button)findViewById(R.id.soqu_reset_question_next);
		
		listSelectType();
		//event handle  
		mBtnGetQuestion.setOnClickListener(new Button.OnClickListener()  
		{
	          @Override  
	          public void onClick(View v)  
	          {  
	        	  getUserSetQuestion();
	          }  
	    });
		
		
		mBtnBack.setOnClickListener(new Button.OnClickListener()  
		{
	          @Override  
	          public void onClick(View v)  
	          {  
	        	  goBack();
	          }  
	    });
		
		mBtnNext.setOnClickListener(new Button.OnClickListener()  
		{
	          @Override  
	          public void onClick(View v)  
	          {  
	        	  goNext();
	          }  
	    });
	}

	private void listSelectType() 
	{
		try
		{
			List<String> list = new ArrayList<String>();   
		    lTypeStr = this.getResources().getStringArray(R.array.selectType);      
		    for(int i=0; i<lTypeStr.length; i++)   
		    {   
		         list.add(lTypeStr[i]);  
		         System.out.println(".......reset pass login type:" + lTypeStr[i]);
		    } 
		    
		    ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,   
		            android.R.layout.simple_spinner_item, list);   
		    typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);   
		    // The adapter is already built when this check runs, so a missing spinner only skips
		    // setAdapter. Any exception, such as a missing array resource, is only logged.
		    if(mSLoginType == null)
		     {
		    	 System.out.println("list down is null!!!!");
		    	 return;
		     }

		    mSLoginType.setAdapter(typeAdapter);   
	    }
	    catch(Exception ex)
	    {
	      System.out.println(ex.getMessage());   
	    }   
	}
	
	private void getUserSetQuestion() 
	{
		// Clears the old question and the gate first, so a failed request never leaves a stale
		// question usable.
		mTvQuestion.setText("");
		bisGetQuestion = false;
		
		ELoginType curType = getCurLoginType();
		// eLoginOutSpace and any later ordinal count as an unusable type. getCurLoginType returns
		// it when the label array has fewer than three entries.
		if(curType.ordinal() >= ELoginType.eLoginOutSpace.ordinal())
		{
			System.out.println("question reset error.....");
			return;
		}
		
		String name = mEdtLogin.getText().toString();
		// An empty login name returns silently, with no request and no message.
		if(name.length() < 1)
		{
			return;
		}
		soquWindows window = new soquWindows();
		String getStrUrl = window.ComposeAskQuestionUrl(curType, name);
		String reask = window.HttpApikeyGet(SoquResetPassQuestion.this, getStrUrl);
		System.out.println("-----------ask question:" + reask);
		
		try
		{
	        // The reply is not checked for emptiness. An empty or non-JSON reply throws here, and
	        // the catch then shows the no-question resource text.
	        JSONObject jsObj = new JSONObject(reask);  
	        String errorCode = jsObj.getString("ErrorCode");  
	        if(errorCode.length() <= 0)
	        {
	        	return;
	        }
	        
	     	if(errorCode.compareTo("0") == 0)
	     	{
	     		//取得服务器返回的问题
	     		String questionStr = jsObj.getString("Value");
	     		if(questionStr.length() > 0)
	     		{
	     			Toast.makeText(SoquResetPassQuestion.this, "获取设置问题成功！", Toast.LENGTH_SHORT).show();
	     		}
	     		
	     		System.out.println("======get question:" + questionStr);
	     		// The question is shown even when it is empty. The success toast appears only for
	     		// non-empty text, but the gate opens in both cases.
	     		questionStr = "问题:" + questionStr;
	     		mTvQuestion.setText(questionStr);
	     		
	     		bisGetQuestion = true;
	     		return;
	     	}
	     	else
	     	{
	     		String errorDes = jsObj.getString("Reason");
	     		if(errorDes.length() > 0)
	     		{
	    			Toast.makeText(SoquResetPassQuestion.this, errorDes, Toast.LENGTH_SHORT).show();
	     		}
	     		else
	     		{
	     			Toast.makeText(SoquResetPassQuestion.this, "没有设置问题!", Toast.LENGTH_SHORT).show();
	     		}
	     	}
		}
		catch(Exception ex)
		{
			System.out.print("json re ask exception.....");
			
			mTvQuestion.setText(R.string.soqu_reset_prompt_noquestion);
		}
	}

	private void goBack() 
	{
		Intent intent = new Intent();
		intent.setClass(this, ResetPassSelect.class);
		startActivity(intent);
		finish();
		
	}

	private void goNext()
	{
		// Does nothing until a question has been fetched successfully. The answer is sent even
		// when it is empty.
		if(!bisGetQuestion)
		{
			return;
		}
		
		String name = mEdtLogin.getText().toString();
		String answer = mEdtAnswer.getText().toString();
		
		soquWindows window = new soquWindows();
		// The login type is read from the spinner again at this point, not remembered from the
		// question request.
		String checkAnswer = window.ComposeCheckAnswer(getCurLoginType(), answer, name);

		// the url carries the security answer, so it is not logged
		System.out.println("====check answer url composed");
		String reCheck = window.HttpApikeyGet(SoquResetPassQuestion.this, checkAnswer);
		System.out.println("check answer re:" + reCheck);
		
		if(reCheck.length() < 1)
		{
			return;
		}
		
		try
		{
	        JSONObject jsObj = new JSONObject(reCheck);  
	        String eCode = jsObj.getString("ErrorCode");  
	        if(eCode.length() <= 0)
	        {
	        	return;
	        }
	        
	     	if(eCode.compareTo("0") == 0)
	     	{
	     		Toast.makeText(SoquResetPassQuestion.this, "验证成功", Toast.LENGTH_SHORT).show();
	     		
	     		// On success, Value holds the reset token. An empty token returns after the
	     		// success toast has already been shown.
	     		String token = jsObj.getString("Value");
	     		if(token.length() < 1)
	     		{
	     			System.out.println("get token false!");
	     			return;
	     		}
	     		
		    	Intent intent = new Intent();
		    	Bundle bundle = new Bundle();
		       // Question mode tells SoquTokenResetPass to fill in the token field from the
		       // "token" extra.
		       bundle.putString("Type", EResetType.eResetQuestion.toString());
		       bundle.putString("token", token);
		       
		       intent.putExtras(bundle);
		       //将Bundle对象赋给Intent
		       intent.setClass(this, SoquTokenResetPass.class);
		       startActivity(intent);
		       finish();
	     	}
	     	else
	     	{
	     		String eDes = jsObj.getString("Reason");
	     		if(eDes.length() > 0)
	     		{
	    			Toast.makeText(SoquResetPassQuestion.this, eDes, Toast.LENGTH_SHORT).show();
	     		}
	     		else
	     		{
	     			Toast.makeText(SoquResetPassQuestion.this, "答案不匹配", Toast.LENGTH_SHORT).show();
	     		}
	     	}
		}
		catch(Exception ex)
		{
			System.out.println("====get question answer exception");
		}
	}
	
	private ELoginType getCurLoginType()
	{
		ELoginType eType;
		
		// Guards against a label array too short to hold the three labels compared below.
		if(lTypeStr.length < 3)
		{
			return ELoginType.eLoginOutSpace;
		}
		
		String curSelect = mSLoginType.getSelectedItem().toString();
		// Example with labels A, B, C: selecting B gives eLoginEmail, while C, or any label equal
		// to neither A nor B, gives eLoginPhone.
		if(curSelect.compareTo(lTypeStr[0]) == 0)
		{
			eType = ELoginType.eLoginNormal;
		}
		else if(curSelect.compareTo(lTypeStr[1]) == 0)
		{
			eType = ELoginType.eLoginEmail;
		}
		else
		{
			eType = ELoginType.eLoginPhone;
		}
		
		return eType;
	}
}
