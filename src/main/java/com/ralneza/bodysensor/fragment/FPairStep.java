/*
 * One page of the add-device pairing flow. It shows the text, image and hint of DFAddNewDevice's
 * current pairing step. Cancel and Next taps go to that object's previousStep and nextStep. The
 * content is refreshed whenever the page becomes visible.
 */
package com.ralneza.bodysensor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.dialogfragment.DFAddNewDevice;
import com.ralneza.bodysensor.util.UtilDBG;

public class FPairStep extends Fragment implements View.OnClickListener {

	private DFAddNewDevice mDFAddNew = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		UtilDBG.logMethod();

		View view = inflater.inflate(R.layout.fragment_pairing_step, null, false);

		// INVISIBLE hides the OK button but keeps its space in the layout.
		view.findViewById(R.id.btnOK).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.btnCancel).setOnClickListener(this);
		view.findViewById(R.id.view_next).setOnClickListener(this);
		TextView titleBar = (TextView) view.findViewById(R.id.text_title_bar);
		titleBar.setText(R.string.pair_my_capsule);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getUserVisibleHint()) {
			updateCurrentView();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		// Refreshes each time the page becomes visible. Before the view exists, onViewCreated
		// refreshes instead. mDFAddNew must be set by then.
		if (isVisibleToUser && null != getView()) {
			updateCurrentView();
		}
	}

	public void setDFAddNew(DFAddNewDevice df){
		mDFAddNew = df;
	}
	
	@Override
	public void onClick(View v) {		
		// Taps arriving before setDFAddNew are ignored.
		if (null != mDFAddNew) {
			switch (v.getId()) {
				case R.id.btnCancel:
					// Cancel steps back through the flow rather than closing it.
					mDFAddNew.previousStep();
					break;
				case R.id.view_next:
					mDFAddNew.nextStep();
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Reads the current step's data three times, so each field comes from the step that is current
	 * at that moment. mDFAddNew and getView() must both be non-null; each caller checks the view.
	 */
	private void updateCurrentView() {

		TextView pairingStepString = (TextView)getView().findViewById(R.id.pairing_step_text);
		pairingStepString.setText(mDFAddNew.getPairingStepData().pairingStepString);

		ImageView tutorialImage = (ImageView)getView().findViewById(R.id.pairing_step_image);	
		tutorialImage.setImageResource(mDFAddNew.getPairingStepData().pairingStepImageRes);

		TextView pairingStepHint = (TextView)getView().findViewById(R.id.pairing_step_hint);
		pairingStepHint.setText(mDFAddNew.getPairingStepData().pairingStepHint);
	}
}
