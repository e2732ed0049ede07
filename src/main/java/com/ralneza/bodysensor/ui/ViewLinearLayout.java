package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.DialogFragment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Root of the form dialogs. With setHideInputNonEditing(true, df), a touch outside the edit box
 * being typed in hides the soft keyboard and ends the editing.
 */
public class ViewLinearLayout extends LinearLayout {

	private boolean mHideInputNonEditing = false;
	private DialogFragment mDF = null;

	public ViewLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHideInputNonEditing(boolean hide, DialogFragment df) {
		mHideInputNonEditing = hide;
		mDF = df;
		// The layout takes the focus that the edit box gives up.
		setFocusableInTouchMode(hide);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mHideInputNonEditing && ev.getAction() == MotionEvent.ACTION_DOWN) {
			View focus = findFocus();
			if (focus instanceof EditText) {
				Rect rect = new Rect();
				focus.getGlobalVisibleRect(rect);
				int[] onScreen = new int[2];
				int[] inWindow = new int[2];
				focus.getLocationOnScreen(onScreen);
				focus.getLocationInWindow(inWindow);
				rect.offset(onScreen[0] - inWindow[0], onScreen[1] - inWindow[1]);
				if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
					Context ctx = (mDF != null && mDF.getActivity() != null) ? mDF.getActivity() : getContext();
					InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
					requestFocus();
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
