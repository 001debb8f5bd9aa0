// Stand-in for the 91 SDK's menu badges: it keeps the count last set for each menu item.
package com.nd.commplatform.ui;

import java.util.HashMap;
import java.util.Map;

public class MenuHelper {
	private static final Map<Integer, Integer> counts = new HashMap<Integer, Integer>();

	public static void update(int item, int count) {
		counts.put(item, count);
	}
}
