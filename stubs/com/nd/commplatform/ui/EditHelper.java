// Stand-in for the 91 SDK's input helper.
package com.nd.commplatform.ui;

import android.widget.EditText;

public class EditHelper {
	public static void setup(EditText edit) {
		edit.setSingleLine(true);
	}
}
