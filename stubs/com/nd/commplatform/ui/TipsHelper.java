// Stand-in for the 91 SDK's tips: each tip and error shows as a toast.
package com.nd.commplatform.ui;

import android.content.Context;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;

public class TipsHelper {
	public static void showTip(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showError(NdCallbackListener<?> listener, Context context, int code) {
		Toast.makeText(context, "登录失败，错误码 " + code, Toast.LENGTH_SHORT).show();
	}
}
