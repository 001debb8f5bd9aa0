// Stand-in for the 91 SDK's resource table: it names the app's own resources that ship in res/.
package com.nd.commplatform.ui;

import com.selnonia.zhizunbao.R;

public final class Res {
	public static final class layout {
		public static final int login_container = R.layout.login_container;
		public static final int login_landscape = R.layout.login_landscape;
		public static final int login_portrait = R.layout.login_portrait;
	}

	public static final class id {
		public static final int account_edit = R.id.account_edit;
		public static final int agreement_check = R.id.agreement_check;
		public static final int agreement_text = R.id.agreement_text;
		public static final int back_button = R.id.back_button;
		public static final int close_button = R.id.close_button;
		public static final int login_button = R.id.login_button;
		public static final int password_edit = R.id.password_edit;
		public static final int tips_text = R.id.tips_text;
	}

	public static final class string {
		public static final int agreement = R.string.agreement;
		public static final int agreement_link = R.string.agreement_link;
		public static final int invalid_account = R.string.invalid_account;
		public static final int invalid_password = R.string.invalid_password;
	}
}
