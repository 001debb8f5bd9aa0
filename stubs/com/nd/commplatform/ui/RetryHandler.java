// Stand-in for the 91 SDK's retry handler: each message retries the counter's query.
package com.nd.commplatform.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class RetryHandler extends Handler {
	private final NewAppCounter owner;

	public RetryHandler(NewAppCounter owner) {
		super(Looper.getMainLooper());
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		owner.retryQuery();
	}
}
