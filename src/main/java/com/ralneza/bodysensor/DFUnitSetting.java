/*
 * A first-start dialog for choosing metric or imperial units. A radio group shows the profile's
 * stored unit when the dialog opens, and on save the checked button is written back as 0 or 1.
 */
package com.ralneza.bodysensor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.ralneza.bodysensor.util.UtilDBG;

/**
 * The first start's unit: metric or imperial, kept in the profile (0 metric, 1 imperial). OK goes
 * on to the goal.
 */
public class DFUnitSetting extends DFBase {

	private DBProgramData mPD;
	private RadioGroup mRGUnit;

	@Override
	DLGID getDialogId() {
		return DLGID.UNIT_SETTING;
	}

	@Override
	int getDialogTheme() {
		return R.style.MXWThemeDF;
	}

	@Override
	void updateView() {
	}

	@Override
	void readData() {
		// Any stored value other than 0 shows as imperial.
		mRGUnit.check((mPD.getPersonUnit() == 0) ? R.id.fcBtnMetric : R.id.fcBtnImperial);
	}

	@Override
	void saveData() {
		// Only an imperial check saves 1, so a group with nothing checked saves metric.
		mPD.setPersonUnit((mRGUnit.getCheckedRadioButtonId() == R.id.fcBtnImperial) ? 1 : 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		UtilDBG.logMethod();
		View view = inflater.inflate(R.layout.df_unit_setting, container);
		mPD = DBProgramData.getInstance();
		mRGUnit = (RadioGroup) view.findViewById(R.id.fcRGUnit);
		// readData runs only after mRGUnit is found, since it checks a button in that group.
		readData();
		setupButtons(view);
		return view;
	}
}
