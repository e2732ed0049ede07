/*
 * A popup with two buttons, switch device and switch mode, each tied to a caller-supplied
 * btnHandler. Callers chain setSwitchDeviceButton and setSwitchModeButton, then show the dialog.
 * onCreateView inflates the layout, applies the optional mode label and routes both buttons to
 * onClick. onClick passes the matching handler to onHandle, and the handler's result decides
 * whether the dialog closes. A touch outside the dialog also closes it.
 */
package com.ralneza.bodysensor.dialogfragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralneza.bodysensor.MXWActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.dialogfragment.DFBasePopup;
import com.ralneza.bodysensor.util.UtilDBG;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerApi;

public class DlgHomeSwitch extends DFBasePopup implements android.view.View.OnClickListener{

	/**
	 * Per-button callback; returning true closes the dialog and returning false keeps it open.
	 */
	public interface btnHandler{
		public boolean onBtnHandler();
	}

	private Button mBtnSwitchDevice;
	private Button mBtnSwitchMode;

	/**
	 * Label from setSwitchModeButton; while null, the layout's own text stays on the button.
	 */
	private String mStringSwitch = null;
	
	private DBProgramData mPD;

	private btnHandler mHandlerSwitchDevice;
	private btnHandler mHandlerSwitchMode;

	private String mTargetDeviceMac = null;
	private MGActivityTrackerApi mMaxwellBLE;

	@Override
	public String getDialogTag(){
		return "dlg_home_switch";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = null;
		UtilDBG.logMethod();
		
		getDialog().setCanceledOnTouchOutside(true);

		MXWActivity activity = (MXWActivity)getActivity();
		mMaxwellBLE = MGActivityTracker.getInstance(activity);

		mPD = DBProgramData.getInstance();
		
		view = inflater.inflate(R.layout.dlg_home_switch, container);

		mBtnSwitchDevice = (Button)view.findViewById(R.id.btn_switch_device);
		mBtnSwitchMode = (Button)view.findViewById(R.id.btn_switch_mode);
		
		// Custom label for the switch mode button, if one was given
		if(mStringSwitch != null){
			mBtnSwitchMode.setText(mStringSwitch);
		}

		mBtnSwitchDevice.setOnClickListener(this);
		mBtnSwitchMode.setOnClickListener(this);

		return view;
	}

	public DlgHomeSwitch setSwitchDeviceButton(btnHandler handler){
		mHandlerSwitchDevice = handler;
		return this;
	}

	/**
	 * A null string keeps any label set earlier, but the handler is always replaced, even by null.
	 * The label is applied only in onCreateView, so this must be called before the view is created
	 * for the text to appear.
	 */
	public DlgHomeSwitch setSwitchModeButton(String string, btnHandler handler){
	    if(string != null){
	        mStringSwitch= string;
	    }
		mHandlerSwitchMode = handler;
		return this;
	}
	
	private void dismissIt(){
		// getDialog() can be null when no dialog is attached, so the dismiss is skipped then.
		if (getDialog() != null)
			getDialog().dismiss();
	}

	// Dismisses unless a handler is set and returns false
	private void onHandle(btnHandler handler){
		if (handler != null){
			if(handler.onBtnHandler()){
				dismissIt();
			}
		}
		else{
			dismissIt();
		}
	}
	
	@Override
	public void onClick(View v) {
		UtilDBG.d("DlgSwitchMode, onClick !!!!!!!!!!!!!");

		// Compares view identity with the two buttons stored in onCreateView.
		if(v == mBtnSwitchDevice){
			onHandle(mHandlerSwitchDevice);
		}
		else if(v == mBtnSwitchMode){
			onHandle(mHandlerSwitchMode);
		}
		else {
			// Any other view closes the dialog and logs an error.
			dismissIt();
			UtilDBG.e("DlgSwitchMode, unexpected onClick()");
		}
	}
}
