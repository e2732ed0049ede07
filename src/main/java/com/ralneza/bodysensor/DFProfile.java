/*
 * Edits the user's name, gender, age, height, weight and stride, which DBProgramData holds in
 * centimetres and kilograms. readData fills the fields and shows the metric or imperial rows by
 * the stored unit (0 metric, 1 imperial), converting for display. saveData parses the fields back,
 * converts imperial input to metric, and sends the new values to a connected device. onCreateView
 * must find every field before readData runs, and it keeps OK disabled while the name is empty.
 */
package com.ralneza.bodysensor;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

public class DFProfile extends DFBase {
	MainActivity mMainActivity;
	DBProgramData mPD = null;
	EditText mEdtName;
	EditText mEdtAge;
	RadioGroup mRGGender;
	
	View mViewHeightM;
	View mViewHeightI;
	View mViewWeightM;
	View mViewWeightI;
	
	View mViewStrideM;
	View mViewStrideI;
	
	EditText mEdtCm;
	EditText mEdtKg;
	EditText mEdtStrideCm;
	EditText mEdtFt;
	EditText mEdtIn;
	EditText mEdtLbs;
	EditText mEdtStrideFt;
	EditText mEdtStrideIn;
	
	@Override
	DLGID getDialogId() {
		return DLGID.PROFILE;
	}

	@Override
	int getDialogTheme() {
		return R.style.MXWThemeDF;
	}

	@Override
	void readData() {
		String strName = mPD.getPersonName();
		mEdtName.setText(strName);
		
		int iValue = mPD.getPersonGender();
		// Gender 0 selects male; any other value selects female.
		mRGGender.check((iValue == 0) ? R.id.cpBtnMale : R.id.cpBtnFemale);
	
		iValue = mPD.getPersonAge();
		mEdtAge.setText(Integer.toString(iValue));

		int iUnit = mPD.getPersonUnit();
		
		// Hidden rows are INVISIBLE rather than GONE, so both unit layouts keep their space.
		mViewHeightM.setVisibility((iUnit == 0) ? View.VISIBLE : View.INVISIBLE);
		mViewWeightM.setVisibility((iUnit == 0) ? View.VISIBLE : View.INVISIBLE);
		mViewStrideM.setVisibility((iUnit == 0) ? View.VISIBLE : View.INVISIBLE);
		
		mViewHeightI.setVisibility((iUnit == 1) ? View.VISIBLE : View.INVISIBLE);
		mViewWeightI.setVisibility((iUnit == 1) ? View.VISIBLE : View.INVISIBLE);
		mViewStrideI.setVisibility((iUnit == 1) ? View.VISIBLE : View.INVISIBLE);
		
		if (iUnit == 0) { // metric
			double dHeight = mPD.getPersonHeight();
			iValue = UtilCVT.doubletoInt(dHeight);
			mEdtCm.setText(Integer.toString(iValue));
			
			iValue = UtilCVT.doubletoInt(mPD.getPersonWeight());
			mEdtKg.setText(Integer.toString(iValue));
			
			iValue = UtilCVT.doubletoInt(mPD.getPersonStride());
			mEdtStrideCm.setText(Integer.toString(iValue)); 
		} else if (iUnit == 1){ // imperial
			double dHeight = mPD.getPersonHeight();
			// Height becomes whole inches split into feet and inches, so 70 inches shows as 5 and
			// 10.
			iValue = UtilCVT.doubletoInt(UtilCVT.cmToInch(dHeight));
			mEdtFt.setText(Integer.toString(iValue / 12));
			mEdtIn.setText(Integer.toString(iValue % 12));
			
			iValue = UtilCVT.doubletoInt(UtilCVT.kgToLb(mPD.getPersonWeight()));
			mEdtLbs.setText(Integer.toString(iValue));

			iValue = UtilCVT.doubletoInt(UtilCVT.cmToInch(mPD.getPersonStride()));
			mEdtStrideFt.setText(Integer.toString(iValue / 12));
			mEdtStrideIn.setText(Integer.toString(iValue % 12));			
		} else {
			UtilDBG.e("Profile, unit , not expected");
		}
	}

	@Override
	void saveData() {
		// Empty fields fall back to the given default, so an empty age stores 0 and an empty
		// height 0.0.
		String strName = getEditText(mEdtName, "");
		mPD.setPersonName(strName);

		int iValue = (mRGGender.getCheckedRadioButtonId() == R.id.cpBtnMale) ? 0 : 1;
		mPD.setPersonGender(iValue);
		
		iValue = Integer.parseInt(getEditText(mEdtAge, "0"));
		mPD.setPersonAge(iValue);
		
		int iUnit = mPD.getPersonUnit();

		if (iUnit == 0) { // metric
			double dValue = Double.parseDouble(getEditText(mEdtCm, "0.0"));
			mPD.setPersonHeight(dValue);
			
			dValue = Double.parseDouble(getEditText(mEdtKg, "0.0"));
			mPD.setPersonWeight(dValue);
			
			dValue = Double.parseDouble(getEditText(mEdtStrideCm, "0.0"));
			mPD.setPersonStride(dValue);
		} else if (iUnit == 1){ // imperial
			int iFeet = Integer.parseInt(getEditText(mEdtFt,"0"));
			int iInch = Integer.parseInt(getEditText(mEdtIn,"0"));
			// Feet and inches are joined before conversion: 5 ft 10 in becomes 70 inches, then
			// centimetres.
			mPD.setPersonHeight(UtilCVT.inchToCm(iFeet * 12 + iInch));
	
			double dValue = Double.parseDouble(getEditText(mEdtLbs,"0.0"));
			mPD.setPersonWeight(UtilCVT.lbToKg(dValue));
			
			iFeet = Integer.parseInt(getEditText(mEdtStrideFt,"0"));
			iInch = Integer.parseInt(getEditText(mEdtStrideIn,"0"));
			mPD.setPersonStride(UtilCVT.inchToCm(iFeet * 12 + iInch));
		} else {
			UtilDBG.e("Profile, unit , not expected");
		}
		
		// Push the updated personal settings to the connected device
		BleWrapper mBleWrapper = BleWrapper.getInstance();
		// This step runs only while a device is connected and after the values above are stored.
		// MainActivity fills the 5-byte buffer and the wrapper sends it as a private setting.
		if (mBleWrapper.isECConnceted()) {
			byte[] byteArrValue = new byte[5];
			mMainActivity.setupDataForPersonalStrideWeightCaloriesCoefficient(byteArrValue);
			mBleWrapper.setBleDeviceMaxwellPrivateSetting(byteArrValue);					
		}
	}

	@Override
	void updateView() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		UtilDBG.logMethod();
		
		View view = inflater.inflate(R.layout.df_profile, container);
	
		// Get the Program Data
		mPD = DBProgramData.getInstance();
		
		// Initial Profile
		mEdtName = (EditText) view.findViewById(R.id.cpEditName);
 
		mRGGender = (RadioGroup) view.findViewById(R.id.cpRGGender);
		View viewGender = (View) view.findViewById(R.id.cpGender);
		// Tapping the gender row flips the choice: female becomes male, anything else, including
		// no selection, becomes female.
		viewGender.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				int iSelectId = mRGGender.getCheckedRadioButtonId();
				mRGGender.check((iSelectId == R.id.cpBtnFemale) ? R.id.cpBtnMale : R.id.cpBtnFemale);
			}
		});
		
		mEdtAge = (EditText) view.findViewById(R.id.cpEditAge);
		
		mViewHeightM = view.findViewById(R.id.cpItemHeightM);
		mViewHeightI = view.findViewById(R.id.cpItemHeightI);
		
		mViewWeightM = view.findViewById(R.id.cpItemWeightM);
		mViewWeightI = view.findViewById(R.id.cpItemWeightI);
		
		mViewStrideM = view.findViewById(R.id.cpItemStrideM);
		mViewStrideI = view.findViewById(R.id.cpItemStrideI);
		
		mEdtCm = (EditText) view.findViewById(R.id.cpEditCm);
		mEdtKg = (EditText) view.findViewById(R.id.cpEditKg);

		mEdtStrideCm = (EditText) view.findViewById(R.id.cpEditStrideCm);
		
		mEdtFt = (EditText) view.findViewById(R.id.cpEditFt);
		mEdtIn = (EditText) view.findViewById(R.id.cpEditIn);
		mEdtLbs = (EditText) view.findViewById(R.id.cpEditLbs);

		mEdtStrideFt = (EditText) view.findViewById(R.id.cpEditStrideFt);
		mEdtStrideIn = (EditText) view.findViewById(R.id.cpEditStrideIn);
		
		// This call must follow every findViewById above, since readData writes into those fields.
		readData();
		
		setupButtons(view);

		mEdtName.addTextChangedListener(new TextWatcher() {		
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				mBtnOK.setEnabled(s.toString().length() != 0);
			}
		});

		// The cursor goes after the loaded name. The OK state is set here once because the watcher
		// fires only on later edits.
		mEdtName.setSelection(mEdtName.getText().toString().length());
		mBtnOK.setEnabled(mEdtName.getText().toString().length() != 0);

		mMainActivity = (MainActivity) getActivity();
		if (mMainActivity.isFirstStart() == true) {
			mBtnCancel.setText(R.string.strCancel);
		}

		return view;
	}
	
	/**
	 * Returns strDefault when the field is empty, so the parse calls in saveData never get an
	 * empty string.
	 */
	private String getEditText(EditText edt, String strDefault) {
		String str = edt.getText().toString();
		if (str.length() <= 0) {
			str = strDefault;
		}
		return str;
	}
}
