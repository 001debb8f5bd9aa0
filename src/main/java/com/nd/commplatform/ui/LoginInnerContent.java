/*
 * Builds the login panel shown inside an NdFrameInnerContent frame. bindViews inflates a landscape
 * or portrait layout and wires the account and password fields, an agreement checkbox that gates
 * the login button, and an agreement text with a clickable link. Each show call rebuilds that
 * layout through initViews and copies the typed values over, so the panel follows the current
 * orientation. launchWithTips passes a tips message and the control-center flag through a
 * FrameManager parameter that onShown reads back. submitCredentials validates input and calls
 * CommplatformService login, then closes the frame or returns to the center on success.
 */
package com.nd.commplatform.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class LoginInnerContent extends NdFrameInnerContent {
	
	protected View innerView;
	protected View contentView;
	protected RadioGroup radioGroup;
	protected EditText nameEdit;
	protected EditText extraEdit;
	protected EditText passwordEdit;
	protected CheckBox agreeCheckBox;
	protected TextView agreementText;
	
	private TextView messageText;
	private Button confirmButton;
	private Button backButton;
	private String tips;
	private ClickHandler clickListener;
	/**
	 * When true, the close button and the top and bottom bars are hidden. Back and a successful
	 * login then both return to the control center instead of closing.
	 */
	private boolean fromControlCenter;
	
	public static void launchWithTips(Context context, String tips,
			boolean fromControlCenter) {
		
		// The parameter key 11006 is also the one loadTips reads, so both must stay equal for the
		// tips and flag to arrive.
		ViewParam param = new ViewParam(11006);
		param.put("tips", tips);
		param.put("fromControlCenter", fromControlCenter);
		
		FrameManager.startView(context, -1, 1014, param);
	}
	
	private void loadTips() {
		ViewParam param = FrameManager.getParam(11006);
		if (param != null) {
			tips = (String) param.get("tips");
			if (param.get("fromControlCenter") != null) {
				fromControlCenter = (Boolean) param.get("fromControlCenter");
			}
			// The parameter is removed after it is read, so each launch's tips are applied at most
			// once.
			FrameManager.removeParam(param);
		}
	}
	
	public LoginInnerContent(Context context) {
		super(context);
	}
	
	
	public LoginInnerContent(Context context, boolean fromControlCenter) {
		super(context);
		this.fromControlCenter = fromControlCenter;
	}
	
	@Override
	protected View inflateContent(LayoutInflater inflater) {
		return inflater.inflate(Res.layout.login_container, null);
	}
	
	
	
	@Override
	public NdFrameInnerContent show(int mode) {
		initViews();
		EditHelper.setup(nameEdit);
		return super.show(mode);
	}

	@Override
	protected void resetState() {
		leftButtonVisible = false;
		titleVisible = true;
		titleText = null;
		rightButtonVisible = false;
		rightButtonText = null;
		rightButtonAction = null;
		// Both bars are hidden only when opened from the control center. In every case the title
		// is shown and the side buttons are cleared.
		if (fromControlCenter) {
			hideTopBar = true;
			hideBottomBar = true;
		} else {
			hideTopBar = false;
			hideBottomBar = false;
		}
	}

	@Override
	protected void bindViews(View view) {
		clickListener = new ClickHandler();
		
		// The orientation decides which layout is added to the container, and the added layout
		// fills the container in both cases.
		if (FrameManager.isLandscape()) {
			((ViewGroup) view).addView(inflate(getContext(),
					Res.layout.login_landscape, null),
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		} else {
			((ViewGroup) view).addView(inflate(getContext(),
					Res.layout.login_portrait, null),
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		}
		
		
		view.findViewById(Res.id.close_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FrameManager.close(null);
			}
		});
		
		if (fromControlCenter) {
			view.findViewById(Res.id.close_button).setVisibility(View.GONE);
		}
		messageText = (TextView) view.findViewById(Res.id.tips_text);
		nameEdit = (EditText) view.findViewById(Res.id.account_edit);
		EditHelper.setup(nameEdit);
		passwordEdit = (EditText) view.findViewById(Res.id.password_edit);
		confirmButton = (Button) view.findViewById(Res.id.login_button);
		confirmButton.setOnClickListener(clickListener);
		agreeCheckBox = (CheckBox) view.findViewById(Res.id.agreement_check);
		agreeCheckBox.setOnCheckedChangeListener(new AgreeCheckListener());
		
		agreementText = (TextView) view.findViewById(Res.id.agreement_text);
		
		String agreement = this.getContext().getString(Res.string.agreement);
		String strClick = this.getContext().getString(Res.string.agreement_link);
		if (agreement.indexOf(strClick) >= 0) {
			SpannableString source = new SpannableString(agreement);
			int start = agreement.indexOf(strClick);
			int len = strClick.length();
			source.setSpan(new AgreementSpan(), start, start + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			agreementText.setText(source);
			agreementText.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			agreementText.setText(agreement);
			agreementText.setOnClickListener(clickListener);
		}
		
		
		backButton = (Button) view.findViewById(Res.id.back_button);
		backButton.setOnClickListener(clickListener);
	}

	@Override
	protected void onShown(boolean bRecreated, int parentId) {
		clearFocus();
		// Tips are only loaded when the view was recreated. A blank or whitespace-only message
		// leaves the layout's text unchanged.
		if (bRecreated) {
			loadTips();
			if (tips != null && !tips.trim().equals("")) {
				messageText.setText(tips);
			}
		}
	}

	private class AgreementSpan extends ClickableSpan {
		@Override
		public void onClick(View widget) {
			System.out.println("AgreementSpan");
			FrameManager.openView(1007, null);
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			     //链接文字显示为蓝色
			ds.setColor(0xff0000ff);
		}
	}
	
	private class AgreeCheckListener implements CompoundButton.OnCheckedChangeListener {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The login button is enabled and visible only while the agreement box is checked.
			confirmButton.setEnabled(isChecked);
			refreshContent();
			confirmButton.setVisibility(isChecked ? VISIBLE : GONE);
		}
	}
	
	private void submitCredentials() {
		String userName = nameEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		
		// The button is disabled before the request so it cannot be sent twice. On failure the
		// callback hides the loading indicator, shows the error and re-enables the button. On
		// success the frame closes or goes back to the center.
		if (validateInput(userName, password)) {
			showLoading(true);
			NdCallbackListener callbackFun = new NdCallbackListener<Object>() {
				@Override
				public void callback(int ret, Object content) {
					showLoading(false);	
					ProgressHelper.setShowing(false);
					if (ret == 0) {
						MenuHelper.update(1, 
								-31);
						MenuHelper.update(3,
								-31);

						if (fromControlCenter) {
							FrameManager.backToCenter(true);
						}
						else {
							FrameManager.close(null);
						} 
					} else {
						TipsHelper.showError(this, getContext(), ret);
						confirmButton.setEnabled(true);
					}
				}
			};
			confirmButton.setEnabled(false);
			registerCallback(callbackFun);
			CommplatformService.getInstance().login(userName, password, getContext(), callbackFun);
		}
	}
	
	private boolean validateInput(String userName, String password) {
		//判断用户名，密码是否合法
		if (AccountVerifier.verify(userName) != 0) {
			TipsHelper.showTip(getContext(), Res.string.invalid_account);
			return false;
		}
		if (!InputVerifier.isValidPassword(password)) {
			
			TipsHelper.showTip(getContext(), Res.string.invalid_password);
			return false;
		}
		return true;
	}
	
	private class ClickHandler implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The soft keyboard is hidden for every click. The target is then chosen by comparing
			// the clicked view with the current field references, which initViews replaces on each
			// show.
			FrameManager.hideSoftInput();
			if (v == agreementText) {
				FrameManager.openView(1007, null);
			} else if (v == confirmButton) {
				submitCredentials();
			} else if (v == backButton) {
				if (fromControlCenter) {
					FrameManager.goBack(fromControlCenter);
				}
				else {
					Navigator.back();
				}
			}
		}
	}
	private void initViews() {
		// The tips text, account and password are read from the old views through findViewById
		// before container.removeAllViews discards them; reversing that order would lose what the
		// user typed. The new checkbox takes its initial state from the layout, since
		// AgreeCheckListener only reacts to later changes.
		View dialogView = null;
		if (FrameManager.isLandscape()) {
			dialogView = inflate(getContext(), Res.layout.login_landscape,
					null);
		} else {
			dialogView = inflate(getContext(), Res.layout.login_portrait,
					null);
		}
		
		dialogView.findViewById(Res.id.close_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FrameManager.close(null);
			}
		});
		
		if (fromControlCenter) {
			dialogView.findViewById(Res.id.close_button).setVisibility(View.GONE);
		}
		messageText = (TextView) dialogView.findViewById(Res.id.tips_text);
		messageText.setText(((TextView)findViewById(Res.id.tips_text)).getText().toString());
		nameEdit = (EditText) dialogView.findViewById(Res.id.account_edit);
		EditHelper.setup(nameEdit);
		nameEdit.setText(((EditText)findViewById(Res.id.account_edit)).getText());
		passwordEdit = (EditText) dialogView.findViewById(Res.id.password_edit);
		passwordEdit.setText(((EditText)findViewById(Res.id.password_edit)).getText());
		confirmButton = (Button) dialogView.findViewById(Res.id.login_button);
		confirmButton.setOnClickListener(clickListener);
		agreeCheckBox = (CheckBox) dialogView.findViewById(Res.id.agreement_check);
		agreeCheckBox.setOnCheckedChangeListener(new AgreeCheckListener());
		
		
		agreementText = (TextView) dialogView.findViewById(Res.id.agreement_text);
		
		String agreement = this.getContext().getString(Res.string.agreement);
		String strClick = this.getContext().getString(Res.string.agreement_link);
		if (agreement.indexOf(strClick) >= 0) {
			SpannableString source = new SpannableString(agreement);
			int start = agreement.indexOf(strClick);
			int len = strClick.length();
			source.setSpan(new AgreementSpan(), start, start + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			agreementText.setText(source);
			agreementText.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			agreementText.setText(agreement);
			agreementText.setOnClickListener(clickListener);
		}
		
		
		backButton = (Button) dialogView.findViewById(Res.id.back_button);
		backButton.setOnClickListener(clickListener);
		
		// All children of this frame's first child are replaced by the new layout, which fills it.
		ViewGroup container = (ViewGroup)this.getChildAt(0);
		container.removeAllViews();
		container.addView(dialogView,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));
	}
}
