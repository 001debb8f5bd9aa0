// Stand-in for the UC game SDK's exception for a missing callback.
package cn.uc.gamesdk;

public class UCCallbackListenerNullException extends Exception {
	private static final long serialVersionUID = 1L;

	public UCCallbackListenerNullException(String message) {
		super(message);
	}
}
