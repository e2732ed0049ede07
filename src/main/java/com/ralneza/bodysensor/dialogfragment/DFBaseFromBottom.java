package com.ralneza.bodysensor.dialogfragment;

import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.ralneza.bodysensor.R;

/**
 * A sheet at the bottom of the screen, full width, over a dimmed activity.
 */
public abstract class DFBaseFromBottom extends DFBase {

	@Override
	int getDialogTheme() {
		return R.style.MXWThemeDF_BT;
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dlg = getDialog();
		if (dlg != null) {
			Window window = dlg.getWindow();
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.BOTTOM);
		}
	}
}
