// Stand-in for the 91 SDK's navigator: back from the first view closes the frame.
package com.nd.commplatform.ui;

public class Navigator {
	public static void back() {
		FrameManager.close(null);
	}
}
