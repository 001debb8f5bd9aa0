// Stand-in for the 91 SDK's polling timer: it calls its callback once each interval on the main
// thread until stopped or until the callback is destroyed.
package com.nd.commplatform.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nd.commplatform.NdCallbackListener;

public class PollingTimer {
	private final NdCallbackListener<int[]> callback;
	private final Handler main = new Handler(Looper.getMainLooper());
	private Runnable tick;

	public PollingTimer(Context context, NdCallbackListener<int[]> callback) {
		this.callback = callback;
	}

	public void start(final int interval) {
		stop();
		tick = new Runnable() {
			public void run() {
				if (callback.isDestroyed())
					return;
				callback.callback(0, null);
				main.postDelayed(this, interval);
			}
		};
		main.postDelayed(tick, interval);
	}

	public void stop() {
		if (tick != null)
			main.removeCallbacks(tick);
		tick = null;
	}
}
