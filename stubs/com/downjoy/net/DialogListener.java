// Stand-in for the Downjoy SDK's dialog callbacks.
package com.downjoy.net;

import android.os.Bundle;

import com.downjoy.error.DialogError;
import com.downjoy.error.DownjoyError;

public interface DialogListener {
	void onComplete(Bundle values);

	void onDownjoyError(DownjoyError error);

	void onError(DialogError error);

	void onCannel();
}
