package com.ralneza.bodysensor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralneza.bodysensor.util.UtilDBG;

/**
 * A spinner with a text while the band pairs or syncs. It can't be cancelled; whoever follows the
 * band closes it by its tag I_PROGRESS.
 */
public class DlgIProgress extends DFBase {

	private String mDescription = "";

	public void setDescription(String description) {
		mDescription = description;
	}

	@Override
	DLGID getDialogId() {
		return DLGID.I_PROGRESS;
	}

	@Override
	int getDialogTheme() {
		return R.style.MXWThemeDialog;
	}

	@Override
	void updateView() {
	}

	@Override
	void saveData() {
	}

	@Override
	void readData() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		UtilDBG.logMethod();
		setCancelable(false);
		View view = inflater.inflate(R.layout.dlg_i_progress, container);
		((TextView) view.findViewById(R.id.txtIProgressDescription)).setText(mDescription);
		return view;
	}
}
