/*
 * Shows the out-of-range alert settings dialog: a switch that enables the alert, a near/far mode
 * choice and a row that opens a ringtone picker. Each change is written straight to the
 * DBProgramData singleton. When BleWrapper reports a connected device, a change also sets the
 * device's link-loss alert and starts or stops the main activity's RSSI monitoring timer. The
 * switch also swaps which of two panels is visible. Ringtone picking is handed to MainActivity,
 * and updateUI shows the stored ringtone's title. The back button and the BACK key refresh the
 * main activity's configuration view and dismiss the dialog.
 */
package com.ralneza.bodysensor;

import android.content.DialogInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

public class DFOutOfRangeAlert extends DFBase {
	/**************************************************************************/
    /* variables 														  */
    /**************************************************************************/
	private MainActivity mMainActivity;
	private DBProgramData mPD;
	/**
	 * Used only to check whether a device is connected and to set its link-loss alert.
	 */
	private BleWrapper mBleWrapper;
	
	/**
	 * Panels whose visibility swaps with the switch, one shown while the alert is on and the other
	 * while it is off; INVISIBLE keeps each panel's space in the layout.
	 */
	private LinearLayout mLinLaySwtOutOfRangeAlertOn, mLinLaySwtOutOfRangeAlertOff;
	private TextView mTxtCurrentRingtone;
	private ImageButton mImgBtnBack;
	
	/**************************************************************************/
    /* methods 														  */
    /**************************************************************************/
	@Override
	DLGID getDialogId() {
		return DLGID.OUT_OF_RANGE_ALERT;
	}
	
	@Override
	int getDialogTheme() {
		return R.style.MXWThemeDF;
	}
	
	@Override
	void readData() {

	}
	
	@Override
	void saveData() {
	}
	
	@Override
	void updateView() {

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, 
							 @Nullable Bundle savedInstanceState) {
		mMainActivity = (MainActivity)getActivity();
		mPD = DBProgramData.getInstance();
		mBleWrapper = BleWrapper.getInstance();
		
		View view = inflater.inflate(R.layout.df_out_of_range_alert, container, false);

		mLinLaySwtOutOfRangeAlertOn = (LinearLayout)view.findViewById(R.id.linLaySwtOutOfRangeAlertOn);
		mLinLaySwtOutOfRangeAlertOff = (LinearLayout)view.findViewById(R.id.linLaySwtOutOfRangeAlertOff);
		Switch swtOutOfRangeAlert = (Switch)view.findViewById(R.id.swtOutOfRangeAlert);
		swtOutOfRangeAlert.setChecked(mPD.isPersonBtDeviceOutOfRangeAlertOn());
		swtOutOfRangeAlert.setOnCheckedChangeListener(swtOutOfRangeAlertOnCheckedChange);
		// must call swtOutOfRangeAlertOnCheckedChange.onCheckedChanged after setting 
		// the OnCheckedChangeListener.
		// this statement will set the related LinearLayout visibility correctly.
		swtOutOfRangeAlertOnCheckedChange.onCheckedChanged(swtOutOfRangeAlert, 
										               mPD.isPersonBtDeviceOutOfRangeAlertOn());
		RadioGroup radGrpOutOfRangeAlarmMode = (RadioGroup)view.findViewById(R.id.radGrpOutOfRangeAlarmMode);
		// Any mode other than NEAR checks the Far button.
		radGrpOutOfRangeAlarmMode.check(
				mPD.getPersonBtDeviceOutOfRangeAlertMode() 
			 == MainActivity.BT_DEVICE_OUT_OF_RANGE_ALERT_MODE.NEAR ? 
						R.id.radOutOfRangeAlarmNear : R.id.radOutOfRangeAlarmFar);
		// The listener is attached after check(), so restoring the stored mode does not run the
		// mode handler.
		radGrpOutOfRangeAlarmMode.setOnCheckedChangeListener(radGrpOutOfRangeAlarmModeOnCheckedChange);
		LinearLayout linLayBtnSelectOutOfRangeAlarmRingtone 
			 		 = (LinearLayout)view.findViewById(R.id.linLayBtnSelectOutOfRangeAlertRingtone);
		linLayBtnSelectOutOfRangeAlarmRingtone.setOnClickListener(linLayBtnSelectOutOfRangeAlarmRingtoneOnClick);
		mTxtCurrentRingtone = (TextView)view.findViewById(R.id.txtCurrentRingtone);
		
		mImgBtnBack = (ImageButton)view.findViewById(R.id.imgBtnBack);
		mImgBtnBack.setOnClickListener(new ImageButton.OnClickListener(){
			@Override
			public void onClick(View v) {
				mMainActivity.updateFConfUI();
				getDialog().dismiss();
			}
		});
		
		// route BACK key to the back button
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog,
					int keyCode, 
					KeyEvent event) {
				boolean ret = true;
				
				if (	(keyCode == KeyEvent.KEYCODE_BACK)
					 && (event.getAction() == KeyEvent.ACTION_UP)
					 && (!event.isCanceled())) {
					mImgBtnBack.performClick();
				} else {
					ret = false;
				}
				
				return ret;
        	}
        });
		
		
        // Runs after mTxtCurrentRingtone has been found, since updateUI writes to it.
        updateUI();
        
		return view;
	}
	
	/**
	 * Parses the stored ringtone URI string, resolves it through RingtoneManager and shows its
	 * title; onCreateView must have run first so the text view is set.
	 */
	public void updateUI() {
		Uri uriRingtone = Uri.parse(mPD.getPersonBtDeviceOutOfRangeAlertRingtoneUri());
        Ringtone ringtone = RingtoneManager.getRingtone(mMainActivity, uriRingtone);
        mTxtCurrentRingtone.setText(ringtone.getTitle(mMainActivity));
	}
	
	/**
	 * Runs on user toggles and once from onCreateView, so each opening of the dialog rewrites the
	 * stored flag and, with a device connected, resends the link-loss setting.
	 */
	private CompoundButton.OnCheckedChangeListener swtOutOfRangeAlertOnCheckedChange
											= new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mPD.setPersonBtDeviceOutOfRangeAlertOn(isChecked);
			
			if (isChecked) {
				mLinLaySwtOutOfRangeAlertOn.setVisibility(LinearLayout.VISIBLE);
				mLinLaySwtOutOfRangeAlertOff.setVisibility(LinearLayout.INVISIBLE);
				
				// With no device connected, only the stored flag and the panels change.
				if (mBleWrapper.isECConnceted()) {
					// configure BLE device
					mBleWrapper.setBleDeviceLinkLossAlert(1);
					
					// RSSI polling is started only in NEAR mode; in FAR mode only the link-loss
					// alert is set.
					if (mPD.getPersonBtDeviceOutOfRangeAlertMode() 
						== MainActivity.BT_DEVICE_OUT_OF_RANGE_ALERT_MODE.NEAR) {
						mMainActivity.startTimerMonitorBtDeviceRssi();
					}
				}
			} else {
				mLinLaySwtOutOfRangeAlertOn.setVisibility(LinearLayout.INVISIBLE);
				mLinLaySwtOutOfRangeAlertOff.setVisibility(LinearLayout.VISIBLE);
				
				if (mBleWrapper.isECConnceted()) {
					mBleWrapper.setBleDeviceLinkLossAlert(0);
					mMainActivity.stopTimerMonitorBtDeviceRssi();
				}
				
				// The alert ringtone is stopped whether or not a device is connected.
				mMainActivity.stopPlayingRingtoneBtDeviceOutOfRangeAlert();
			}
		}
	};
	
	private RadioGroup.OnCheckedChangeListener radGrpOutOfRangeAlarmModeOnCheckedChange
											 = new RadioGroup.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// FAR stops RSSI polling when connected and always stops the ringtone; NEAR starts
			// polling when connected; any other id changes nothing.
			switch (checkedId) {
			case R.id.radOutOfRangeAlarmFar:
				mPD.setPersonBtDeviceOutOfRangeAlertMode(MainActivity.BT_DEVICE_OUT_OF_RANGE_ALERT_MODE.FAR);
				if (mBleWrapper.isECConnceted()) {
					// stop RSSI monitoring that may have been started before
					mMainActivity.stopTimerMonitorBtDeviceRssi();
				}
				mMainActivity.stopPlayingRingtoneBtDeviceOutOfRangeAlert();
				break;
				
			case R.id.radOutOfRangeAlarmNear:
				mPD.setPersonBtDeviceOutOfRangeAlertMode(MainActivity.BT_DEVICE_OUT_OF_RANGE_ALERT_MODE.NEAR);
				if (mBleWrapper.isECConnceted()) {
					mMainActivity.startTimerMonitorBtDeviceRssi();
				}
				break;
			default:
				break;
			}
		}
	};
	
	private View.OnClickListener linLayBtnSelectOutOfRangeAlarmRingtoneOnClick
											 = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// MainActivity does the picking; the RINGTONE_APPLY_TO value tells it which setting
			// the chosen ringtone is for.
			mMainActivity.showRingtonePickerDlg(MainActivity.RINGTONE_APPLY_TO.BT_DEVICE_OUT_OF_RANGE_ALERT);
		}
	};
}
