/*
 * Shows the movement alert settings dialog: a switch for the alert mode and two buttons that show
 * the stored start and end times in 12-hour form. Tapping a time button opens a separate
 * time-picker dialog seeded from the stored milliseconds. The TIME_APPLY_TO value passed in
 * decides which stored time the picker writes on OK and which button it relabels. Every change is
 * written straight to the DBProgramData singleton. The back button and the BACK key both refresh
 * the main activity's configuration view and then dismiss this dialog.
 */
package com.ralneza.bodysensor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TimePicker;

import java.text.DecimalFormat;
import java.util.Calendar;

public class DFMoveAlert extends DFBase {
	/**************************************************************************/
    /* variables 														  */
    /**************************************************************************/
	private MainActivity mMainActivity;
	/**
	 * Shared settings store from DBProgramData.getInstance(); the switch and the picker's OK
	 * handler write to it at once.
	 */
	private DBProgramData mPD;
	private ImageButton mImgBtnBack;
	private Button mBtnMoveAlertTimeStart, mBtnMoveAlertTimeEnd;
	
	/**
	 * Shared by the initial labels and the OK handler so both format minutes the same way.
	 */
	private DecimalFormat mDfTwoIntDigit = new DecimalFormat("00");
	
	/**
	 * Tells showDlgTimePicker which stored time seeds the picker and which setter and button
	 * receive the result.
	 */
	private enum TIME_APPLY_TO {
		MOVE_ALERT_TIME_START,
		MOVE_ALERT_TIME_END,
	}
	
	/**************************************************************************/
    /* methods 														  */
    /**************************************************************************/
	@Override
	DLGID getDialogId() {
		return DLGID.MOVE_ALERT;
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
		
		View view = inflater.inflate(R.layout.df_move_alert, container, false);
		
		Switch swtMoveAlert = (Switch)view.findViewById(R.id.swtMoveAlert);
		// Mode 1 means on; any other stored value shows the switch off.
		swtMoveAlert.setChecked(mPD.getMovementAlertMode() == 1);
		swtMoveAlert.setOnCheckedChangeListener(swtMoveAlertOnCheckedChange);
		mBtnMoveAlertTimeStart = (Button)view.findViewById(R.id.btnMoveAlertTimeStart);
		Calendar cal = Calendar.getInstance();
		// The stored value is epoch milliseconds; only its hour, minute and AM/PM are shown, in
		// the device's default time zone.
		cal.setTimeInMillis(mPD.getMovementAlertTimeStart());
		// Calendar.HOUR is 0 to 11 and hour 0 is shown as 12, so 12:05 PM is labelled "12:05 PM".
		// Minutes are padded to two digits, e.g. 7 becomes "07".
		String sTime = String.valueOf(cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR)) + ":" 
				     + mDfTwoIntDigit.format(cal.get(Calendar.MINUTE));
		// AM_PM is only AM or PM; the default branch labels anything else PM.
		switch (cal.get(Calendar.AM_PM)) {
		case Calendar.AM:
			sTime = sTime + " " + getString(R.string.strAM);
			break;
		case Calendar.PM:
		default:
			sTime = sTime + " " + getString(R.string.strPM);
			break;
		}
		mBtnMoveAlertTimeStart.setText(sTime);
		mBtnMoveAlertTimeStart.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				showDlgTimePicker(TIME_APPLY_TO.MOVE_ALERT_TIME_START);
			}
		});
		mBtnMoveAlertTimeEnd = (Button)view.findViewById(R.id.btnMoveAlertTimeEnd);
		// Same formatting as the start label, here from the stored end time, e.g. 21:30 gives HOUR
		// 9 and "9:30 PM".
		cal = Calendar.getInstance();
		cal.setTimeInMillis(mPD.getMovementAlertTimeEnd());
		sTime = String.valueOf(cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR)) + ":" 
			  + mDfTwoIntDigit.format(cal.get(Calendar.MINUTE));
		switch (cal.get(Calendar.AM_PM)) {
		case Calendar.AM:
			sTime = sTime + " " + getString(R.string.strAM);
			break;
		case Calendar.PM:
		default:
			sTime = sTime + " " + getString(R.string.strPM);
			break;
		}
		mBtnMoveAlertTimeEnd.setText(sTime);
		mBtnMoveAlertTimeEnd.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				showDlgTimePicker(TIME_APPLY_TO.MOVE_ALERT_TIME_END);
			}
		});
		mImgBtnBack = (ImageButton)view.findViewById(R.id.imgBtnBack);
		mImgBtnBack.setOnClickListener(new ImageButton.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The main activity's configuration view is refreshed before this dialog closes so
				// it reflects the settings changed here.
				mMainActivity.updateFConfUI();
				getDialog().dismiss();
			}
		});
		
		// route BACK key to the back button
        getDialog().setOnKeyListener(new Dialog.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog,
					int keyCode, 
					KeyEvent event) {
				boolean ret = true;
				
				// Only the release of an uncanceled BACK press clicks the back button, so one
				// press acts once; returning true consumes it, and every other key returns false
				// and is left to the dialog.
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
		
		return view;
	}
	
	private CompoundButton.OnCheckedChangeListener swtMoveAlertOnCheckedChange = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				mPD.setMovementAlertMode(1);
			} else {
				mPD.setMovementAlertMode(0);
			}
		}
	};

	private void showDlgTimePicker(final TIME_APPLY_TO timeApplyTo) {
		// Not cancelable, so the picker closes only through OK or Cancel; Cancel leaves the stored
		// time and the label unchanged.
		final Dialog dlg = new Dialog(mMainActivity);
		dlg.setCancelable(false);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.dlg_time_picker);
		
		final TimePicker timePicker = (TimePicker)dlg.findViewById(R.id.timePicker);
		Calendar cal = Calendar.getInstance();
		switch (timeApplyTo) {
		case MOVE_ALERT_TIME_START:
			cal.setTimeInMillis(mPD.getMovementAlertTimeStart());
			break;
		case MOVE_ALERT_TIME_END:
		default:
			cal.setTimeInMillis(mPD.getMovementAlertTimeEnd());
			break;
		}
		// The picker takes the 24-hour HOUR_OF_DAY, e.g. 9 PM is set as 21.
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
		
		Button btnOK = (Button)dlg.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clearing focus makes the picker take in a value still being typed in its fields
				// before the hour and minute are read.
				timePicker.clearFocus();
				
				int iHour = timePicker.getCurrentHour();
				int iMinute = timePicker.getCurrentMinute();
				
				// Starts from the current moment, so the saved milliseconds carry today's date
				// with the chosen hour and minute and seconds set to 0.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, iHour);
				cal.set(Calendar.MINUTE, iMinute);
				cal.set(Calendar.SECOND, 0);
				// HOUR is derived from the HOUR_OF_DAY just set, e.g. 0 gives "12:xx AM" and 13
				// gives "1:xx PM".
				String sTime = String.valueOf(cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR)) + ":" 
						     + mDfTwoIntDigit.format(iMinute);
				switch (cal.get(Calendar.AM_PM)) {
				case Calendar.AM:
					sTime = sTime + " " + getString(R.string.strAM);
					break;
				case Calendar.PM:
				default:
					sTime = sTime + " " + getString(R.string.strPM);
					break;
				}
				
				// The new time is stored first, then the button that opened this picker is
				// relabelled.
				switch (timeApplyTo) {
				case MOVE_ALERT_TIME_START:
					mPD.setMovementAlertTimeStart(cal.getTimeInMillis());
					mBtnMoveAlertTimeStart.setText(sTime);
					break;
				case MOVE_ALERT_TIME_END:
				default:
					mPD.setMovementAlertTimeEnd(cal.getTimeInMillis());
					mBtnMoveAlertTimeEnd.setText(sTime);
					break;
				}
				
				dlg.dismiss();
			}
		});
		
		Button btnCancel = (Button)dlg.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		
		// set dialog width
		DisplayMetrics dm = new DisplayMetrics();
		mMainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Window dlgWindow = dlg.getWindow();
		// Width is six sevenths of the screen, e.g. 1080 pixels gives 925 after integer division;
		// height wraps the content.
		dlgWindow.setLayout(dm.widthPixels * 6 / 7, ViewGroup.LayoutParams.WRAP_CONTENT);
		dlgWindow.setWindowAnimations(R.style.dialog_animation);
		dlgWindow.setBackgroundDrawableResource(android.R.color.transparent);
		
		dlg.show();
	}
}
