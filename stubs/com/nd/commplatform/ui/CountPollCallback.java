// Stand-in for the 91 SDK's polling callback: each poll asks the counter to query again.
package com.nd.commplatform.ui;

import com.nd.commplatform.NdCallbackListener;

public class CountPollCallback extends NdCallbackListener<int[]> {
	private final NewAppCounter owner;

	public CountPollCallback(NewAppCounter owner) {
		this.owner = owner;
	}

	@Override
	public void callback(int code, int[] content) {
		if (code == 0)
			owner.retryQuery();
	}
}
