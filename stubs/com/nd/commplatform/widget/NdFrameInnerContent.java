// Stand-in for the 91 SDK's frame content: a view that inflates and binds its content when the
// frame creates it, and destroys the callbacks it registered when the frame closes.
package com.nd.commplatform.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.ui.ProgressHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class NdFrameInnerContent extends LinearLayout {
	protected boolean leftButtonVisible;
	protected boolean titleVisible;
	protected String titleText;
	protected boolean rightButtonVisible;
	protected String rightButtonText;
	protected View.OnClickListener rightButtonAction;
	protected boolean hideTopBar;
	protected boolean hideBottomBar;

	private final List<NdCallbackListener<?>> callbacks = new ArrayList<NdCallbackListener<?>>();

	public NdFrameInnerContent(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	protected abstract View inflateContent(LayoutInflater inflater);

	protected abstract void bindViews(View view);

	protected abstract void resetState();

	protected abstract void onShown(boolean bRecreated, int parentId);

	public void create() {
		View content = inflateContent(LayoutInflater.from(getContext()));
		addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		bindViews(content);
	}

	public NdFrameInnerContent show(int mode) {
		resetState();
		setVisibility(VISIBLE);
		return this;
	}

	protected void showLoading(boolean show) {
		ProgressHelper.setShowing(show);
	}

	protected void refreshContent() {
		requestLayout();
		invalidate();
	}

	protected void registerCallback(NdCallbackListener<?> callback) {
		callbacks.add(callback);
	}

	public void destroyCallbacks() {
		for (NdCallbackListener<?> callback : callbacks)
			callback.destroy();
		callbacks.clear();
	}
}
