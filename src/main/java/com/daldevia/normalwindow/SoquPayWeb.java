/*
 * Opens the payment URL passed as the "url" extra in a WebView with JavaScript and zoom enabled,
 * after clearing the cache, history and all cookies. Links followed on the page load in the same
 * view, and back walks through its history before returning to the pay panel.
 */
package com.daldevia.normalwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selnonia.zhizunbao.R;

@SuppressLint("SetJavaScriptEnabled")
public class SoquPayWeb extends Activity {

	private WebView mWvpay;
	
	public void onCreate(Bundle saveBundle)
	{
		super.onCreate(saveBundle);
		setContentView(R.layout.soqu_pay_web);
		
		mWvpay=(WebView)findViewById(R.id.soqu_pay_web);
		
		// Requires the starting intent to carry a "url" string extra, as SoquPayPanel.pay sets.
		String url=getIntent().getExtras().getString("url");
		System.out.println("  load pay url");
		if(url.length()<1)
		{
			System.out.println(" web url is null..... ");
		}
		
		if(mWvpay!=null)
		{
		   mWvpay.getSettings().setJavaScriptEnabled(true);
		   // Cache, history and cookies are cleared before loading, so the page starts without
		   // data left from earlier visits.
		   mWvpay.clearCache(true);
		   mWvpay.clearHistory();
		   mWvpay.getSettings().setSupportZoom(true);
		   mWvpay.getSettings().setBuiltInZoomControls(true);
		    //clear cookies
		   CookieSyncManager.createInstance(this);
		   CookieManager cookie=CookieManager.getInstance();
		   cookie.removeAllCookie();

		   mWvpay.loadUrl(url);
		   // The client loads each link itself and returns true, so navigation stays inside this
		   // WebView rather than opening another app.
		   mWvpay.setWebViewClient(new WebViewClient()
		   {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					System.out.println("====open url:"+url);
					view.loadUrl(url);
					return true;
				}
			});
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		// Keys other than back get the default handling. Back steps through page history first;
		// with no history it returns to the pay panel below, which keeps its OrderId.
		if(keyCode!=KeyEvent.KEYCODE_BACK)
		{
			return super.onKeyDown(keyCode,event);
		}
		if(mWvpay.canGoBack())
		{
			mWvpay.goBack();
		}
		else
		{
			Intent intent=new Intent();
			intent.setClass(this, SoquPayPanel.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
		
		// Back is consumed here.
		return true;
	}
}
