// Stand-in for the 91 SDK's callback base: a destroyed listener is no longer called.
package com.nd.commplatform;

public abstract class NdCallbackListener<T> {
	private volatile boolean destroyed;

	public abstract void callback(int code, T content);

	public void destroy() {
		destroyed = true;
	}

	public boolean isDestroyed() {
		return destroyed;
	}
}
