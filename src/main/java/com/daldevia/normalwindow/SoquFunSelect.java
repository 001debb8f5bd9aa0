/*
 * Offers three choices after login: one closes this menu, one opens ChangePasswordWindow and one
 * opens SoquUpdateInfo, each of the last two also closing the menu.
 */
package com.daldevia.normalwindow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selnonia.zhizunbao.R;

public class SoquFunSelect extends Activity {
	private Button mGoinGame;
	private Button mChangePass;
	private Button mShowInfo;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soqu_funselect);
		
		mGoinGame=(Button)findViewById(R.id.soqu_go_into_game);
		mChangePass=(Button)findViewById(R.id.soqu_change_password);
		mShowInfo=(Button)findViewById(R.id.soqu_update_info);
		
		mGoinGame.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				goIntoGame();
			}
		});
		
		mChangePass.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				showChangePassword();
			}
		});
		
		mShowInfo.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				ShowUpdateInfo();
			}
			
		});
	}
	
	/**
	 * Entering the game means only closing this menu and returning to the activity below.
	 */
	private void goIntoGame()
	{
		finish();
	}
	
	private void showChangePassword()
	{
		Intent itent=new Intent();
		itent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		itent.setClass(this, ChangePasswordWindow.class);
		startActivity(itent);
		// Finishing here keeps the menu out of the back stack once the password screen is open.
		finish();
	}
	
	private void ShowUpdateInfo()
	{
		Intent intent=new Intent();
		// Unlike the password screen, this one is started without FLAG_ACTIVITY_BROUGHT_TO_FRONT.
		intent.setClass(this, SoquUpdateInfo.class);
		startActivity(intent);
		finish();
	}
}
