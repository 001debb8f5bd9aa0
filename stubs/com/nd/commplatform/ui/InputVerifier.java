// Stand-in for the 91 SDK's password check: 6 to 12 letters or digits.
package com.nd.commplatform.ui;

public class InputVerifier {
	public static boolean isValidPassword(String password) {
		return password != null && password.matches("[A-Za-z0-9]{6,12}");
	}
}
