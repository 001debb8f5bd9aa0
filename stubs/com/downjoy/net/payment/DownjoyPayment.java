// Stand-in for the Downjoy SDK's payment dialog, a billing service: it asks the listener for the
// query string, keeps the page it would open, and answers unpaid unless a test sets it paid.
package com.downjoy.net.payment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.downjoy.to.DownjoyPaymentTO;

public class DownjoyPayment {
	public static boolean paid = false;
	/** The payment page of the last dialog: the URL and the listener's query string. */
	public static String lastPage;

	public void dialog(Context context, String url, final DownjoyPaymentTO payment, final PaymentListener listener) {
		lastPage = url + "?" + listener.onQueryStringCreate(payment);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (paid) {
					Bundle values = new Bundle();
					values.putString("eif", payment.eif);
					listener.onComplete(values);
				} else {
					listener.onError(new Error("payment not completed"));
				}
			}
		});
	}
}
