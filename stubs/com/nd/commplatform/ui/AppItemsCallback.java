// Stand-in for the 91 SDK's callback for the new apps' names: it logs them.
package com.nd.commplatform.ui;

import android.util.Log;

import com.nd.commplatform.NdCallbackListener;

import java.util.ArrayList;

public class AppItemsCallback extends NdCallbackListener<ArrayList<String>> {
	public AppItemsCallback(NewAppCounter owner) {
	}

	@Override
	public void callback(int code, ArrayList<String> content) {
		Log.d("New App Items", code + ": " + content);
	}
}
