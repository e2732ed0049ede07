/*
 * A dialog for choosing the personal goal type, energy or step, and editing both goal values.
 * onCreateView fills the fields from the stored goals, checks the stored type, and applies field
 * visibility by calling the radio listener once by hand before attaching it. saveData stores the
 * type and whichever goals parse as integers, refreshes the home UI, and pushes the settings to a
 * connected device.
 */
package com.ralneza.bodysensor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

/**
 * The "goal setting dialog fragment" (目標設定對話盒)
 *
 */
public class DFGoalSetting extends DFBase
{
	private DBProgramData mPD;
	private BleWrapper mBleWrapper;

	private RadioGroup mRadGrpGoalType;
	private EditText mEdtEnergyGoal;
	private EditText mEdtStepGoal;

// Implement abstract interface
	@Override
	DLGID getDialogId()
	{
		return DLGID.GOAL_SETTING;
	}

	@Override
	int getDialogTheme()
	{
		return R.style.MXWThemeDF;
	}

	@Override
	void readData()
	{
	}

	@Override
	void updateView()
	{
	}

	@Override
	void saveData()
	{
		// Any checked id other than the energy button, including -1 when nothing is checked,
		// stores STEP.
		switch (mRadGrpGoalType.getCheckedRadioButtonId())
		{
			case R.id.radBtnEnergyGoal:
				mPD.setPersonGoalType(MainActivity.PERSONAL_GOAL_TYPE.ENERGY);
				break;
			case R.id.radBtnStepGoal:
			default:
				mPD.setPersonGoalType(MainActivity.PERSONAL_GOAL_TYPE.STEP);
				break;
		}
		// Both goals are saved whatever the goal type. A field that does not hold
		// integer text keeps its stored goal.
		Integer energyGoal = parseGoal(mEdtEnergyGoal);
		if (energyGoal != null)
			mPD.setPersonEnergyGoal(energyGoal);
		Integer stepGoal = parseGoal(mEdtStepGoal);
		if (stepGoal != null)
			mPD.setPersonStepGoal(stepGoal);

		MainActivity mainActivity = (MainActivity)getActivity();
		// The cast assumes the hosting activity is MainActivity.
		mainActivity.updateFHomeUI();

		// 如果當時有已連線的電量計
		if (mBleWrapper.isECConnceted())
			mainActivity.setupBtDeviceForPersonalGoalTypeAndValue(true);
	}

	/**
	 * Returns null when the text is not an int for Integer.parseInt. For example, "" or "12a" or
	 * "3000000000" give null, while "-5" parses to -5.
	 */
	private static Integer parseGoal(EditText edt)
	{
		try
		{
			return Integer.parseInt(edt.getText().toString());
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		UtilDBG.logMethod();
		View view = inflater.inflate(R.layout.df_goal_setting, container);

		mPD = DBProgramData.getInstance();
		mBleWrapper = BleWrapper.getInstance();

		mEdtEnergyGoal = (EditText)view.findViewById(R.id.edtEnergyGoal);
		mEdtEnergyGoal.setText(String.valueOf(mPD.getPersonEnergyGoal()));
		mEdtStepGoal = (EditText)view.findViewById(R.id.edtStepGoal);
		mEdtStepGoal.setText(String.valueOf(mPD.getPersonStepGoal()));
		// Places the cursor at the end of each prefilled value.
		mEdtEnergyGoal.setSelection(mEdtEnergyGoal.getText().toString().length());
		mEdtStepGoal.setSelection(mEdtStepGoal.getText().toString().length());

		mRadGrpGoalType = (RadioGroup)view.findViewById(R.id.radGrpGoalType);
		mRadGrpGoalType.check((mPD.getPersonGoalType() == MainActivity.PERSONAL_GOAL_TYPE.ENERGY)?  R.id.radBtnEnergyGoal : R.id.radBtnStepGoal);
		// check() runs before the listener is attached, so the listener is called directly to set
		// the initial visibility. Its group argument is unused, so null is passed; a stored ENERGY
		// type shows the energy field and hides the step field.
		radGrpGoalTypeOnCheckedChange.onCheckedChanged(null, mRadGrpGoalType.getCheckedRadioButtonId());
		mRadGrpGoalType.setOnCheckedChangeListener(radGrpGoalTypeOnCheckedChange);

		setupButtons(view);

		return view;
	}//- onCreateView()


	/**
	 * Only visibility changes here. The hidden field keeps its text and is still parsed and saved
	 * by saveData.
	 */
	private RadioGroup.OnCheckedChangeListener radGrpGoalTypeOnCheckedChange = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			switch (checkedId)
			{
				case R.id.radBtnEnergyGoal:
					mEdtEnergyGoal.setVisibility(View.VISIBLE);
					mEdtStepGoal.setVisibility(View.INVISIBLE);
					break;
				case R.id.radBtnStepGoal:
				default:
					mEdtEnergyGoal.setVisibility(View.INVISIBLE);
					mEdtStepGoal.setVisibility(View.VISIBLE);
					break;
			}
		}
	}; //- new RadioGroup.OnCheckedChangeListener()

}
