/*
 * Shows the sleep alarm settings held in a DBTempSleepSetting object and lets the user change
 * them. onCreateView fetches and loads that object, fills the labels through updateView and wires
 * the rows. The alarm row and the switch edit the alarm flag in place, while the time, snooze,
 * sound, sleep-entry and auto-monitor rows each open their own dialog. saveData writes the alarm
 * flag back and persists the object with saveToDB; the snooze and sound dialogs fetch the object
 * the same way and only set fields on it.
 */
package com.ralneza.bodysensor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.ralneza.bodysensor.util.UtilDBG;
import com.ralneza.bodysensor.util.UtilCVT;

public class DFSleepSetting extends DFBase {
	
	/**
	 * Every label here is derived from this object, and the switch listener writes into it before
	 * saveData persists it.
	 */
	DBTempSleepSetting mDBTempSS;	
	
	Switch mSwitchAlarm;
	TextView mTextAlarmTime;
	TextView mTextSnooze;
	TextView mTextSound;
	TextView mTextSMOnOff;
	
	/**
	 * Rows matched by identity in mOnClickView to pick which dialog to open.
	 */
	View mViewSleepAlarm;	
	View mViewSleepSnooze;
	View mViewSleepSound;
	View mViewLogSleepEntry;
	View mViewSleepAutoMonitor;

	@Override
	void saveData() {
		// Only the alarm flag comes from a widget here; the other fields reach mDBTempSS through
		// the sub-dialogs, and saveToDB stores all of them together.
		mDBTempSS.setPersonAlarm(mSwitchAlarm.isChecked() ? 1 : 0);	
		mDBTempSS.saveToDB();
	}

	@Override
	void readData() {
	}

	@Override
	void updateView() {
		// The switch is checked only for exactly 1, while the three labels are activated for any
		// nonzero value.
		int iOnOff = mDBTempSS.getPersonAlarm();
    	mSwitchAlarm.setChecked( 1 == iOnOff );
    	
    	mTextAlarmTime.setActivated(iOnOff != 0);
    	mTextSnooze.setActivated(iOnOff != 0);    	
    	mTextSound.setActivated(iOnOff != 0);
    	
    	int h24 = mDBTempSS.getPersonAlarmTimeH();
    	int m24 = mDBTempSS.getPersonAlarmTimeM();
        // The time is shown in 12-hour form. The hour is h24 % 12, shown as 12 when that is 0, and
        // h24 / 12 picks the AM/PM string, so h24=14, m24=5 gives "2:05" followed by the string
        // for index 1.
        String s = new StringBuilder( Integer.toString( (h24 + 11) % 12 + 1 ) ).
                append( ":" ).
                append( UtilCVT.intToStringLeadingZero( m24, 2 ) ).
                append( " " ).
                append( getResources().getString( UtilCVT.ampmToStringID(h24 / 12) ) ).
                toString();
        mTextAlarmTime.setText(s);

        // Snooze reads "Off" when disabled, otherwise the interval with a singular or plural unit:
        // 1 gives "1 " plus snMinute, 10 gives "10 " plus snMinutes.
        if (0 == mDBTempSS.getPersonSnooze()) {
            s = getResources().getString(R.string.strOff);
        } else {
            int snoozeInterval = mDBTempSS.getPersonSnoozeInterval();
            s = new StringBuilder(Integer.toString(snoozeInterval)).
                    append(" ").
                    append(getResources().getString(1 == snoozeInterval ? R.string.snMinute : R.string.snMinutes)).
                    toString();
        }
        mTextSnooze.setText(s);
    		
        // The stored key is looked up case-insensitively in DFSleepSound's table; a key not found
        // leaves the label empty instead of passing -1 to getString.
        int soundIndex = DFSleepSound.getSoundNameIndex(mDBTempSS.getPersonAlarmSound());
        if (soundIndex != -1) {
        	s = getResources().getString(DFSleepSound.getResourceId(soundIndex));
        } else {
        	s = "";
        }
        mTextSound.setText(s);
        
        int sm = mDBTempSS.getPersonSM();
		if (sm == 0)
			s = getResources().getString(R.string.strOff);
		else
			s = getResources().getString(R.string.strOn);
		mTextSMOnOff.setText(s);
		mTextSMOnOff.setActivated(sm != 0);

    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		UtilDBG.logMethod();
		
		View view = inflater.inflate(R.layout.df_sleep_setting, container);
		
        mSwitchAlarm = (Switch) view.findViewById( R.id.ssSwitchAlarm );
        mTextAlarmTime = (TextView) view.findViewById( R.id.ssTextAlarmTime );
        mTextSnooze = (TextView) view.findViewById( R.id.ssTextSnooze );
        mTextSound = (TextView) view.findViewById( R.id.ssTextSound );
        mTextSMOnOff= (TextView) view.findViewById( R.id.ssSMOnOff );
        
        // Loaded before updateView below, which reads every label from this object.
        mDBTempSS = DBTempSleepSetting.getInstance();
        mDBTempSS.readFromDB();
        
        mViewSleepAlarm = view.findViewById(R.id.ssAlarmTime);        
        mViewSleepSnooze = view.findViewById(R.id.ssSnooze);
        mViewSleepSound = view.findViewById(R.id.ssSound);
        mViewLogSleepEntry = view.findViewById(R.id.ssLogSleepEntry);
        mViewSleepAutoMonitor = view.findViewById(R.id.ssScheduleAutoMonitor);
        
        mViewSleepAlarm.setOnClickListener(mOnClickView);
        mViewSleepSnooze.setOnClickListener(mOnClickView);
        mViewSleepSound.setOnClickListener(mOnClickView);
        mViewLogSleepEntry.setOnClickListener(mOnClickView);
        mViewSleepAutoMonitor.setOnClickListener(mOnClickView);

        // A tap anywhere on the alarm row flips the switch; once the listener below is attached,
        // that flip also updates the stored flag and the labels.
        View viewAlarm = view.findViewById( R.id.ssAlarm );
        viewAlarm.setOnClickListener(new View.OnClickListener(){
        	
        	@Override
			public void onClick(View arg0) {
        		mSwitchAlarm.toggle();
			}        	
        });
		
		readData();
    	updateView();
		setupButtons(view);
		
    	// Attached only after updateView has set the switch, so that initial setChecked does not
    	// write back into mDBTempSS. Inside, updateView calls setChecked with the value just
    	// stored, which equals the current state, so the listener does not fire again.
    	mSwitchAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

        	@Override
			public void onCheckedChanged(CompoundButton btn, boolean checked) {
        		mDBTempSS.setPersonAlarm(checked ? 1 : 0);
        		updateView();
			}
		});

        return view;
	}

	@Override
	DLGID getDialogId() {
		return DLGID.SLEEP_SETTING;
	}
	
	@Override
	int getDialogTheme() {
		return R.style.MXWThemeDF;
	}
	
	/**
	 * Opens a fresh dialog for whichever stored row was clicked; a view not among them only logs
	 * an error.
	 */
	View.OnClickListener mOnClickView = new View.OnClickListener() {

        @Override
        public void onClick(View vClick) {
			DFBase dlg = null;
			if (vClick == mViewSleepAlarm) {
				dlg = new DFSleepAlarm();
			} else if (vClick == mViewSleepSnooze) {	
                dlg = new DFSleepSnooze();
			} else if (vClick == mViewSleepSound) {
                dlg = new DFSleepSound();
            } else if (vClick == mViewLogSleepEntry) {
                dlg = new DFLogSleepEntry();
            } else if (vClick == mViewSleepAutoMonitor) {
                dlg = new DFSleepAutoMonitor();
            }

            if (dlg != null)
                dlg.showHelper(getActivity(), false );
            else
                UtilDBG.e("FConf, mOnClickView, unexpected");
                
		}    	
    };
}
