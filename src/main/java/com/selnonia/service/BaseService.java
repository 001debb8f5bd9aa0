/*
 * A bare Android service that returns null from onBind, so clients cannot bind to it.
 */
package com.selnonia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BaseService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
