// Stand-in for the Downjoy SDK's payment callbacks.
package com.downjoy.net.payment;

import android.os.Bundle;

import com.downjoy.error.DownjoyError;
import com.downjoy.to.DownjoyPaymentTO;

public interface PaymentListener {
	void onDownjoyError(DownjoyError error);

	void onError(Error error);

	void onComplete(Bundle values);

	String onQueryStringCreate(DownjoyPaymentTO payment);
}
