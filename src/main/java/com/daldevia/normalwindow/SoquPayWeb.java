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

/**
 * Registers the payment page with JavaScript enabled; the page is loaded from the "url" extra.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SoquPayWeb extends Activity {

	private WebView mWvpay;
	
	public void onCreate(Bundle saveBundle)
	{
		super.onCreate(saveBundle);
		setContentView(R.layout.soqu_pay_web);
		
		mWvpay=(WebView)findViewById(R.id.soqu_pay_web);
		
		String url=getIntent().getExtras().getString("url");
		System.out.println("  load url:"+url);
		if(url.length()<1)
		{
			System.out.println(" web url is null..... ");
		}
		
		// Cache, history and cookies are cleared so the payment page starts without state from an
		// earlier session.
		if(mWvpay!=null)
		{
		   mWvpay.getSettings().setJavaScriptEnabled(true);
		   mWvpay.clearCache(true);
		   mWvpay.clearHistory();
		   mWvpay.getSettings().setSupportZoom(true);
		   mWvpay.getSettings().setBuiltInZoomControls(true);
		    //clear cookies
		   CookieSyncManager.createInstance(this);
		   CookieManager cookie=CookieManager.getInstance();
		   cookie.removeAllCookie();

		   mWvpay.loadUrl(url);
		   // Every link opens inside this WebView instead of being handed to another app.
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
		// Back steps through page history first. Any other key, or back with no history, opens a
		// new SoquPayPanel without extras, so it has no OrderId.
		if(keyCode==KeyEvent.KEYCODE_BACK&&mWvpay.canGoBack())
		{
			mWvpay.goBack();
		}
		else
		{
			Intent intent=new Intent();
			intent.setClass(this, SoquPayPanel.class);
			startActivity(intent);
			finish();
		}
		
		// Every key is consumed here.
		return true;
	}
}
