/*
 * Collects a top-up amount for the order named by the "OrderId" extra and shows, as the user
 * types, the amount times ten as whole game money. Pay checks that figure, builds the payment URL
 * with soquWindows.ComposePayUrl from the order, both amounts, phone and name, and opens it in
 * SoquPayWeb. Cancel closes the panel.
 */
package com.daldevia.normalwindow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selnonia.zhizunbao.R;

public class SoquPayPanel extends Activity {

	private Button mBtnPay;
	private Button mBtnCancel;
	private EditText mEdtMoney;
	private TextView mTvGameMoney;
	private EditText mEdtName;
	private EditText mEdtPhone;
	/**
	 * May be null or empty; that is only logged, and pay still passes it on.
	 */
	private String mOrderStr;
	
	public void onCreate(Bundle saveBundleState)
	{
		super.onCreate(saveBundleState);
		setContentView(R.layout.soqu_pay_panel);
		
		mBtnPay=(Button)findViewById(R.id.soqu_pay_pay);
		mBtnCancel=(Button)findViewById(R.id.soqu_pay_cancel);
		mEdtMoney=(EditText)findViewById(R.id.soqu_pay_rmb);
		mEdtName=(EditText)findViewById(R.id.soqu_pay_user);
		mEdtPhone=(EditText)findViewById(R.id.soqu_pay_phone);
		mTvGameMoney=(TextView)findViewById(R.id.soqu_pay_gamemoney);
		
		
		Bundle extras=getIntent().getExtras();
		mOrderStr=extras==null?null:extras.getString("OrderId");
		if(mOrderStr==null||mOrderStr.length()<1)
		{
			System.out.println(" pay panel orderid is error! ");
		}
		
		mBtnPay.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				pay();
			}
			
		});
		
		mBtnCancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				cancel();
			}
			
		});
		
		//set text change listener
		mEdtMoney.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after)
			{			
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start,int before, int count)
			{
				// Both callbacks recompute from the full text, so the shown figure always follows
				// the latest input.
				calRmbAndGamemoney(s.toString());
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				calRmbAndGamemoney(s.toString());
			}
		});
	}

	/**
	 * Back closes the panel through cancel and is reported as handled; other keys return false.
	 */
	public boolean onKeyEvent(int keyCode,KeyEvent event)
	{
		boolean bResult=false;
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			cancel();
			bResult=true;
		}
		
		return bResult;
	}
	
	/**
	 * Empty text counts as 0; text that does not parse shows a toast and leaves 0. The cast
	 * truncates: "12.5" gives 125.0 and shows "125", while "0.05" gives 0.5 and shows "0".
	 */
	private void calRmbAndGamemoney(String rmbStr)
	{
		float dGameMoney=0;
		if(rmbStr.length()<1)
		{
			rmbStr="0";
		}
		
		try
		{
		    dGameMoney=Float.parseFloat(rmbStr);
		}
		catch(Exception e)
		{
			Toast.makeText(this, "请填入正确充值格式0~9或.", Toast.LENGTH_SHORT).show();
			System.out.println("string to int exceptiion....");
		}
		dGameMoney*=10.0f;
		mTvGameMoney.setText(String.valueOf((int)dGameMoney));
	}
	
	private void pay()
	{
		String rmbStr=mEdtMoney.getText().toString();
		// Uses the figure already shown rather than reparsing the amount field.
		String gameMoney=mTvGameMoney.getText().toString();
		try
		{
		float tmpf=Float.parseFloat(gameMoney);
		// A shown "0" parses to 0 and is rejected here before any URL is built.
		if(tmpf<1.0f)
		{
			Toast.makeText(this, "充值元宝必须是整数", Toast.LENGTH_SHORT).show();
			return;
		}
		}
		catch(Exception e)
		{
			Toast.makeText(this, "请重新设置充值的元宝数", Toast.LENGTH_SHORT).show();
			return;
		}
		if(rmbStr.length()<0||gameMoney.compareTo("0")==0)
		{
			Toast.makeText(this, "充值值不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// A fresh instance composes each URL.
		soquWindows window=new soquWindows();
		String payUrl=window.ComposePayUrl(mOrderStr,rmbStr,gameMoney,mEdtPhone.getText().toString(),mEdtName.getText().toString());
		
		// the url carries the session token, phone and name, so it is not logged
		System.out.println(" pay url composed");
		
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		bundle.putString("url", payUrl);
		intent.putExtras(bundle);
		intent.setClass(this,SoquPayWeb.class);
		// The panel is not finished, so SoquPayWeb can return to it with its OrderId.
		startActivity(intent);
	}
	
	private void cancel()
	{
		finish();
	}
}
