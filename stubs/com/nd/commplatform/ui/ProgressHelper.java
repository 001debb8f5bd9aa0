// Stand-in for the 91 SDK's progress indicator: it keeps whether it is showing.
package com.nd.commplatform.ui;

public class ProgressHelper {
	private static boolean showing;

	public static void setShowing(boolean show) {
		showing = show;
	}
}
