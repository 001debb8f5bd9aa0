package com.nd.commplatform.ui;

import android.util.Log;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdNewAppCount;

/**
 * Adapts the new-app-count service callback to NewAppCounter. A result code of 0 passes the count
 * and up-to time to updateCount, -4 only logs an invalid session, and any other code is ignored.
 */
final class NewAppCountCallback extends NdCallbackListener<NdNewAppCount> {
	final NewAppCounter owner;
	NewAppCountCallback(NewAppCounter owner) {
		this.owner = owner;
	}
	
	public void onCountResult(int ret, NdNewAppCount result) {
		if (ret == 0) {
			owner.updateCount(result.getCount(), result.getUpToTime());
		} else if(ret == -4) {
			Log.d("New App Count", "Session Invalid.");
		}
	}

	@Override
	public void callback(int flag, NdNewAppCount content) {
		onCountResult(flag, content);
	}
}
