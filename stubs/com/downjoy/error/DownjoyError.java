// Stand-in for the Downjoy SDK's service error.
package com.downjoy.error;

public class DownjoyError extends Exception {
	private static final long serialVersionUID = 1L;

	public DownjoyError(String message) {
		super(message);
	}
}
