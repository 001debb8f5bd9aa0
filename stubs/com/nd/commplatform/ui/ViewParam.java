// Stand-in for the 91 SDK's view parameters: values handed to a view, under the view's param id.
package com.nd.commplatform.ui;

import java.util.HashMap;
import java.util.Map;

public class ViewParam {
	private final int id;
	private final Map<String, Object> values = new HashMap<String, Object>();

	public ViewParam(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public Object get(String key) {
		return values.get(key);
	}
}
