/*
 * Settings dialog for how the app connects to the focused BLE device and for a daily power-saving
 * window. The connect mode is stored as 0 for manual and 1 for auto, and all values are written
 * straight into the shared DBProgramData singleton as they change, so saveData does nothing. Each
 * change then drives BleWrapper jobs: inside the power-saving window it stops a scan or
 * disconnects; outside the window, in auto mode with a POWER_WATCH device, it connects. Start and
 * end times are edited in a time-picker popup, which re-arms MainActivity's power-saving schedule.
 * The back button refreshes MainActivity's UI before dismissing.
 */
package com.ralneza.bodysensor;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DecimalFormat;
import java.util.Calendar;

public class DFConnectionMode extends DFBase {
	
	/**
	 * Selects which stored time the picker edits and which button label it updates.
	 */
	private enum TIME_APPLY_TO {
		POWER_SAVING_TIME_START,
		POWER_SAVING_TIME_END,
	}

    /**
     * Set in onCreateView; the listeners below use these fields, so they must not run earlier.
     */
    private MainActivity mMainActivity;
    private DBProgramData mPD;
    private BleWrapper mBleWrapper;

	private TextView mTxtConnectionModeIntruction;

    private Button mBtnPowerSavingTimeStart;
    private Button mBtnPowerSavingTimeEnd;

	/**
	 * Pads minutes to two digits, for example 5 becomes "05".
	 */
	private DecimalFormat mDfTwoIntDigit = new DecimalFormat("00");

	@Override
	DLGID getDialogId() {
		return DLGID.CONNECTION_MODE;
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

	/**
	 * Stores the switch state first. On: power saving is enabled, and if the current time is
	 * inside the window, a running scan is stopped or else a connection is dropped. Off: power
	 * saving is disabled, and the device reconnects only if it is a POWER_WATCH, the mode is auto
	 * (1), no scan is running and it is not already connected.
	 */
	private CompoundButton.OnCheckedChangeListener swtPowerSavingTimeOnCheckedChange =
			new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mPD.setPowerSavingTimeOn(isChecked);
			
			if (isChecked) {
				mMainActivity.enablePowerSavingTime();
				
				if (mMainActivity.isNowInPowerSavingTime()) {
					if (mMainActivity.mbIsSearchingBtDevice) {
						mBleWrapper.doBleJob(BleWrapper.BLE_JOB_TYPE.STOP_SCAN);
					} else if (mBleWrapper.isECConnceted()) {
						mBleWrapper.doBleJob(BleWrapper.BLE_JOB_TYPE.DISCONNECT);
					}
				}
			} else {
				mMainActivity.disablePowerSavingTime();
				
				if (mPD.getDeviceInfoByAddress(mPD.getPersonFocusEC()).getDeviceType() == BleDevice.DTYPE.POWER_WATCH &&
						mPD.getBtDeviceConnectMode() == 1 &&
    					!mMainActivity.mbIsSearchingBtDevice &&
    					!mBleWrapper.isECConnceted()) {
    				mBleWrapper.doBleJob(BleWrapper.BLE_JOB_TYPE.CONNECT);
    			}
			}
		}
	};
	
	/**
	 * Any id other than the auto button counts as manual (mode 0).
	 */
	private RadioGroup.OnCheckedChangeListener radGrpConnectionModeOnCheckedChange =
			new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch(checkedId) {
			case R.id.radBtnConnectionModeAuto:
				mPD.setBtDeviceConnectMode(1);
				mTxtConnectionModeIntruction.setText(R.string.df_connection_mode_auto_instruction);
				
				// A null or empty address means no device is focused, so no connect is attempted.
				String sDeviceAddr = mPD.getPersonFocusEC();
				if (sDeviceAddr != null && !sDeviceAddr.equals("")) {
					// Connects only if the device is a POWER_WATCH, is not connected, and the
					// current time is not inside an active power-saving window; the second clause
					// equals not (on and in window).
					if (mPD.getDeviceInfoByAddress(sDeviceAddr).getDeviceType() == BleDevice.DTYPE.POWER_WATCH &&
							!mBleWrapper.isECConnceted() &&
							(!mPD.isPowerSavingTimeOn() || (mPD.isPowerSavingTimeOn() && !mMainActivity.isNowInPowerSavingTime()))) {
						mBleWrapper.doBleJob(BleWrapper.BLE_JOB_TYPE.CONNECT);
					}
				}
				break;
			default:
				mPD.setBtDeviceConnectMode(0);
				mTxtConnectionModeIntruction.setText(R.string.df_connection_mode_manual_instruction);
				
				// Manual mode only stops a running scan; an existing connection is kept.
				if (mMainActivity.mbIsSearchingBtDevice) {
					mBleWrapper.doBleJob(BleWrapper.BLE_JOB_TYPE.STOP_SCAN);
				}
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mMainActivity = (MainActivity) getActivity();
		mPD = DBProgramData.getInstance();
		mBleWrapper = BleWrapper.getInstance();
		
		View view = inflater.inflate(R.layout.df_connection_mode, container, false);
		
		RadioGroup radGrpConnectionMode = (RadioGroup) view.findViewById(R.id.radGrpConnectionMode);
		// The selection is set before the listener is attached, so restoring the stored mode
		// triggers no writes or BLE jobs.
		radGrpConnectionMode.check(
                mPD.getBtDeviceConnectMode() == 0 ?
                        R.id.radBtnConnectionModeManual : R.id.radBtnConnectionModeAuto
        );
		radGrpConnectionMode.setOnCheckedChangeListener(radGrpConnectionModeOnCheckedChange);
		
		mTxtConnectionModeIntruction = (TextView) view.findViewById(R.id.txtConnectionModeIntruction);
		if (mPD.getBtDeviceConnectMode() == 0) {
			mTxtConnectionModeIntruction.setText(R.string.df_connection_mode_manual_instruction);
		} else {
			mTxtConnectionModeIntruction.setText(R.string.df_connection_mode_auto_instruction);
		}
		
		Switch swtPowerSavingTime = (Switch) view.findViewById(R.id.swtPowerSavingTime);
		swtPowerSavingTime.setChecked(mPD.isPowerSavingTimeOn());
		swtPowerSavingTime.setOnCheckedChangeListener(swtPowerSavingTimeOnCheckedChange);
		swtPowerSavingTimeOnCheckedChange.onCheckedChanged(swtPowerSavingTime, mPD.isPowerSavingTimeOn());

        Calendar cal = Calendar.getInstance();
		
		mBtnPowerSavingTimeStart = (Button) view.findViewById(R.id.btnPowerSavingTimeStart);
        // The stored value is in epoch milliseconds; only the hour, minute and AM/PM are shown.
        // HOUR 0 is shown as 12, so 00:30 reads "12:30 AM" and 13:05 reads "1:05 PM".
        cal.setTimeInMillis(mPD.getPowerSavingTimeStart());
		String sTime = String.valueOf(cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR));
		sTime += ":" + mDfTwoIntDigit.format(cal.get(Calendar.MINUTE));
		switch (cal.get(Calendar.AM_PM)) {
		case Calendar.AM:
			sTime += " " + getString(R.string.strAM);
			break;
		default:
			sTime += " " + getString(R.string.strPM);
			break;
		}
		mBtnPowerSavingTimeStart.setText(sTime);
		mBtnPowerSavingTimeStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDlgTimePicker(TIME_APPLY_TO.POWER_SAVING_TIME_START);
			}
		});

		// The end time is formatted the same way as the start time above.
		mBtnPowerSavingTimeEnd = (Button) view.findViewById(R.id.btnPowerSavingTimeEnd);
        cal.setTimeInMillis(mPD.getPowerSavingTimeEnd());
		sTime = String.valueOf(cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR));
		sTime += ":" + mDfTwoIntDigit.format(cal.get(Calendar.MINUTE));
		switch (cal.get(Calendar.AM_PM)) {
		case Calendar.AM:
			sTime += " " + getString(R.string.strAM);
			break;
		default:
			sTime += " " + getString(R.string.strPM);
			break;
		}
		mBtnPowerSavingTimeEnd.setText(sTime);
		mBtnPowerSavingTimeEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDlgTimePicker(TIME_APPLY_TO.POWER_SAVING_TIME_END);
			}
		});
		
		// The back button does not use mCancelClickListener: it refreshes the config screen and
		// the home connect button before dismissing. This layout must contain imgBtnBack.
		final ImageButton imgBtnBack = (ImageButton)view.findViewById(R.id.imgBtnBack);
        imgBtnBack.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		mMainActivity.updateFConfUI();
                mMainActivity.updateFHomeBtnConnectDisconnectBTDevice(MainActivity.BT_DEVICE_STATUS.JUST_SHOW_OR_HIDE_BTN);
        		getDialog().dismiss();
        	}
        });
		
		return view;
	}
	
	/**
	 * The popup cannot be dismissed by cancel; only its OK and Cancel buttons close it. The picker
	 * starts from the stored start or end time.
	 */
	private void showDlgTimePicker(final TIME_APPLY_TO timeApplyTo) {
		final Dialog dlg = new Dialog(mMainActivity);
        dlg.setCancelable(false);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.dlg_time_picker);
		
		final TimePicker timePicker = (TimePicker) dlg.findViewById(R.id.timePicker);
        Calendar cal = Calendar.getInstance();
        switch (timeApplyTo) {
        	case POWER_SAVING_TIME_START:
        		cal.setTimeInMillis(mPD.getPowerSavingTimeStart());
        		break;
        	default:
        		cal.setTimeInMillis(mPD.getPowerSavingTimeEnd());
        		break;
        }
        // The picker takes a 24-hour value (0 to 23); the labels use 12-hour text.
        timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
        
		Button btnOK = (Button)dlg.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clearing focus commits any value typed into the picker's fields before it is
				// read.
				timePicker.clearFocus();
				int iHour = timePicker.getCurrentHour();
				int iMinute = timePicker.getCurrentMinute();

				// Builds today's date with the picked hour and minute and seconds set to zero;
				// this value is stored as the new start or end.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, iHour);
				cal.set(Calendar.MINUTE, iMinute);
				cal.set(Calendar.SECOND, 0);
				
				// Uses the same 12-hour formatting, for example hour 12 gives "12:00 PM" and hour
				// 0 gives "12:00 AM".
				String sTime = String.valueOf(cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR));
				sTime += ":" + mDfTwoIntDigit.format(iMinute);
				switch (cal.get(Calendar.AM_PM)) {
				case Calendar.AM:
					sTime += " " + getString(R.string.strAM);
					break;
				default:
					sTime += " " + getString(R.string.strPM);
					break;
				}
				
				switch (timeApplyTo) {
				case POWER_SAVING_TIME_START:
					mPD.setPowerSavingTimeStart(cal.getTimeInMillis());
					mBtnPowerSavingTimeStart.setText(sTime);
					break;
				default:
					mPD.setPowerSavingTimeEnd(cal.getTimeInMillis());
					mBtnPowerSavingTimeEnd.setText(sTime);
					break;
				}
				
				// Disabling and then enabling re-arms the schedule with the new times. The BLE
				// response then matches the switch listener: inside the window it stops a scan or
				// disconnects, and outside it may reconnect.
				if (mPD.isPowerSavingTimeOn()) {
					mMainActivity.disablePowerSavingTime();
					mMainActivity.enablePowerSavingTime();
					
					if (mMainActivity.isNowInPowerSavingTime()) {
						if (mMainActivity.mbIsSearchingBtDevice) {
							mBleWrapper.doBleJob(BleWrapper.BLE_JOB_TYPE.STOP_SCAN);
						} else if (mBleWrapper.isECConnceted()) {
							mBleWrapper.doBleJob(BleWrapper.BLE_JOB_TYPE.DISCONNECT);
						}
					} else {
						// Outside the window, the device reconnects only if it is a POWER_WATCH,
						// the mode is auto, no scan is running and it is not connected.
						if (mPD.getDeviceInfoByAddress(mPD.getPersonFocusEC()).getDeviceType() == BleDevice.DTYPE.POWER_WATCH &&
								mPD.getBtDeviceConnectMode() == 1 &&
    	    					!mMainActivity.mbIsSearchingBtDevice &&
    	    					!mBleWrapper.isECConnceted()) {
    	    				mBleWrapper.doBleJob(BleWrapper.BLE_JOB_TYPE.CONNECT);
    	    			}
					}
				}
				
				dlg.dismiss();
			}
		});

		Button btnCancel = (Button)dlg.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});
		
		DisplayMetrics dm = new DisplayMetrics();
		mMainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Window dlgWindow = dlg.getWindow();
		// Uses the same 6/7-of-screen width as the first-start confirmation popup.
		dlgWindow.setLayout((dm. widthPixels * 6) / 7, WindowManager.LayoutParams.WRAP_CONTENT);
		dlgWindow.setWindowAnimations(R.style.dialog_animation);
		dlgWindow.setBackgroundDrawableResource(android.R.color.transparent);
		dlg.show();
	}
}
