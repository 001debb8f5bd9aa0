// Stand-in for the 91 SDK's frame manager: it shows the login frame (view 1014, the project's
// LoginInnerContent) over the activity, keeps the views' parameters, and tells NdCommplatform when
// the login frame closes. The agreement (view 1007) opens as a dialog.
package com.nd.commplatform.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.nd.commplatform.NdCommplatform;

import java.util.HashMap;
import java.util.Map;

public class FrameManager {
	public static final int AGREEMENT_VIEW = 1007;

	private static final Map<Integer, ViewParam> params = new HashMap<Integer, ViewParam>();
	private static Context context;
	private static LoginInnerContent frame;

	public static void startView(Context ctx, int parentId, int viewId, ViewParam param) {
		if (param != null)
			params.put(param.getId(), param);
		if (viewId != NdCommplatform.LOGIN_VIEW)
			return;
		close(null);
		context = ctx;
		frame = new LoginInnerContent(ctx);
		frame.create();
		frame.show(0);
		((Activity) ctx).addContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		frame.onShown(true, parentId);
	}

	public static ViewParam getParam(int id) {
		return params.get(id);
	}

	public static void removeParam(ViewParam param) {
		params.remove(param.getId());
	}

	public static boolean isLandscape() {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static void hideSoftInput() {
		if (frame != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(frame.getWindowToken(), 0);
		}
	}

	public static void openView(int viewId, ViewParam param) {
		if (viewId == AGREEMENT_VIEW)
			new AlertDialog.Builder(context).setMessage(Res.string.agreement).setPositiveButton("OK", null).show();
	}

	public static void close(ViewParam param) {
		if (frame == null)
			return;
		LoginInnerContent closing = frame;
		frame = null;
		closing.destroyCallbacks();
		((ViewGroup) closing.getParent()).removeView(closing);
		NdCommplatform.getInstance().onLoginFrameClosed();
	}

	/** The stand-in has no control centre: going back to it closes the frame. */
	public static void backToCenter(boolean refresh) {
		close(null);
	}

	public static void goBack(boolean fromControlCenter) {
		close(null);
	}
}
