// Stand-in for the 91 SDK's account check: 0 for a usable account name, else the fault.
package com.nd.commplatform.ui;

public class AccountVerifier {
	public static final int EMPTY = 1;
	public static final int INVALID = 2;

	public static int verify(String account) {
		if (account == null || account.length() == 0)
			return EMPTY;
		if (account.length() > 70 || !account.equals(account.replaceAll("\\s", "")))
			return INVALID;
		return 0;
	}
}
