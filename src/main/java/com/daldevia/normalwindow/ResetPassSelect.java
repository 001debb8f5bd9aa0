/*
 * Lets the user choose how to reset a password with three radio buttons. Next starts
 * SoquResetPassAction with a "Type" extra naming the email or phone reset constant of
 * soquWindows.EResetType, or SoquResetPassQuestion for any other choice. The other button just
 * closes this screen.
 */
package com.daldevia.normalwindow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selnonia.zhizunbao.R;

public class ResetPassSelect extends Activity {
	RadioGroup mRGselect;
	RadioButton mRBemail;
	RadioButton mRBphone;
	RadioButton mRBquestion;
	Button mBtnGogame;
	Button mBtnnext;
	
	public void onCreate(Bundle saveBundle)
	{
		super.onCreate(saveBundle);
		setContentView(R.layout.reset_pass_select);
		
		mRGselect=(RadioGroup)findViewById(R.id.reset_pass_group);
		mRBemail=(RadioButton)findViewById(R.id.soqu_rad_reset_eamil);
		mRBphone=(RadioButton)findViewById(R.id.soqu_rad_reset_phone);
		mRBquestion=(RadioButton)findViewById(R.id.soqu_rad_reset_question);
		mBtnGogame=(Button)findViewById(R.id.soqu_reset_gogame);
		mBtnnext=(Button)findViewById(R.id.soqu_reset_select_next);
		
		mBtnGogame.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				goGame();
			}
			
		});
		
		mBtnnext.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				goSelectNext();
			}
			
		});
	}
	
	private void goGame()
	{
		// Closing only this screen returns to whatever activity is below it.
		finish();
	}
	
	/**
	 * Email is checked before phone, and anything else, including no button checked, opens the
	 * question screen without extras. This screen stays open behind the next one.
	 */
	private void goSelectNext()
	{
		Intent curIntent=new Intent();
		Bundle sendStr=new Bundle();
		
		System.out.println("=======go to next reset!");
		if(mRBemail.isChecked())
		{
			System.out.println("===select email:"+soquWindows.EResetType.eResetEmail.toString());
			// The extra holds the text of the constant's toString, which the receiving screen can
			// match against EResetType.
			sendStr.putString("Type", soquWindows.EResetType.eResetEmail.toString());
			curIntent.putExtras(sendStr);
			curIntent.setClass(this, SoquResetPassAction.class);
		}
		else if(mRBphone.isChecked())
		{
			System.out.println("===select phone:"+soquWindows.EResetType.eResetPhone.toString());
			sendStr.putString("Type", soquWindows.EResetType.eResetPhone.toString());
			curIntent.putExtras(sendStr);
			curIntent.setClass(this, SoquResetPassAction.class);
		}
		else
		{
			curIntent.setClass(this, SoquResetPassQuestion.class);
		}
		
		startActivity(curIntent);
	}
}
