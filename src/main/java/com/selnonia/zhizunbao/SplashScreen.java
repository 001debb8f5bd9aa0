/*
 * Shows the splash layout for about two seconds on a background thread, then closes itself and
 * hands the intent's "options" string to MainActivity.realApplicationStartup.
 */
package com.selnonia.zhizunbao;

import android.app.Activity;
import android.os.Bundle;

public class SplashScreen extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.splash);
	    startShow(getIntent().getStringExtra("options"));
	}
	
	public void startShow(final String jsonString) {	
		Thread splashThread = new Thread() {
			@Override
			public void run() {
				int waited = 0;
				try {
					// Twenty 100 ms sleeps; if the thread is interrupted early, the finally block
					// still runs startup.
					while(waited < 2000) {
						sleep(100);
						waited += 100;
					}
				} catch (InterruptedException e) {

				} 
				finally {
					finish();
					MainActivity.realApplicationStartup(jsonString);
				}
			}
		};
		
		splashThread.start();
	}
}
