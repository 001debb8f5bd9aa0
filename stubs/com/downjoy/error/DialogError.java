// Stand-in for the Downjoy SDK's dialog error.
package com.downjoy.error;

public class DialogError extends Exception {
	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
