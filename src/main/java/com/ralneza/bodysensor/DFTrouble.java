/*
 * A dialog showing fixed help text for a band that won't connect. It keeps no data, so its read,
 * save and refresh steps do nothing.
 */
package com.ralneza.bodysensor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralneza.bodysensor.util.UtilDBG;

/**
 * What to do when the band won't connect.
 */
public class DFTrouble extends DFBase {

	@Override
	DLGID getDialogId() {
		return DLGID.TROUBLE;
	}

	@Override
	int getDialogTheme() {
		return R.style.MXWThemeDF;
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
		// The layout holds the text; only the base dialog's buttons are wired.
		View view = inflater.inflate(R.layout.df_trouble, container);
		setupButtons(view);
		return view;
	}
}
