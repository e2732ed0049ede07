package com.ralneza.bodysensor.dialogfragment;

import android.app.Dialog;
import android.view.ViewGroup;
import android.view.Window;

import com.ralneza.bodysensor.R;

/**
 * A centred popup, 6/7 of the screen wide. Public tag, so the popups of the dialog package can
 * override it.
 */
public abstract class DFBasePopup extends DFBase {

	@Override
	public abstract String getDialogTag();

	@Override
	int getDialogTheme() {
		return R.style.MXWThemeDialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dlg = getDialog();
		if (dlg != null) {
			Window window = dlg.getWindow();
			window.setLayout(getResources().getDisplayMetrics().widthPixels * 6 / 7,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setWindowAnimations(R.style.dialog_animation);
		}
	}
}
