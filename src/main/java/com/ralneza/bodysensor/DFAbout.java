/*
 * A dialog showing the installed app's version after a fixed label. It has no data, so its read,
 * save and refresh steps do nothing, and the buttons come from the base dialog's setup.
 */
package com.ralneza.bodysensor;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralneza.bodysensor.util.UtilDBG;

/**
 * The app's name and version.
 */
public class DFAbout extends DFBase {

	@Override
	DLGID getDialogId() {
		return DLGID.ABOUT;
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
		View view = inflater.inflate(R.layout.df_about, container);
		try {
			// The version is the installed package's versionName; if the package can't be found,
			// the error is logged and the text keeps the layout's own value.
			String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
			((TextView) view.findViewById(R.id.txtAboutVersion)).setText(getString(R.string.about_version) + " " + version);
		} catch (PackageManager.NameNotFoundException e) {
			UtilDBG.e("DFAbout, " + e);
		}
		setupButtons(view);
		return view;
	}
}
