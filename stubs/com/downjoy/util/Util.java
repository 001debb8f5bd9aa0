// Stand-in for the Downjoy SDK's helpers: md5 and a message dialog.
package com.downjoy.util;

import android.app.AlertDialog;
import android.content.Context;

import java.security.MessageDigest;

public class Util {
	public static String md5(String value) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8")))
				hex.append(String.format("%02X", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void alert(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null).show();
	}
}
