/*
 * Edits the snooze flag and interval on the shared DBTempSleepSetting object through a switch and
 * a 1 to 60 minute picker. readData copies the stored values into the widgets and mInterval, and
 * the picker listener keeps mInterval and its label in step. saveData writes the switch state and
 * mInterval back but does not persist them itself.
 */
package com.ralneza.bodysensor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.ralneza.bodysensor.util.UtilDBG;

public class DFSleepSnooze extends DFBase {
	
	DBTempSleepSetting mDBTempSS;
	
    Switch mSwitch;
    TextView mTextInterval;
    ViewNumberPicker mNP;
    /**
     * Interval in minutes, set from the store in readData and from the picker, and read by
     * saveData and the label.
     */
    int mInterval;
    
	@Override
	void saveData() {
        mDBTempSS.setPersonSnooze(mSwitch.isChecked() ? 1 : 0);
        mDBTempSS.setPersonSnoozeInterval(mInterval);
	}

	@Override
	void readData() {

        // Snooze counts as on only when the stored flag is exactly 1.
        boolean checked = mDBTempSS.getPersonSnooze() == 1;
    	mSwitch.setChecked(checked);
    	
    	mInterval = mDBTempSS.getPersonSnoozeInterval();
    	mTextInterval.setActivated(checked);
    	mNP.setEnabled(checked);
        setTextInterval();
    	mNP.setValue(mInterval);        
	}

	@Override
	void updateView() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		UtilDBG.logMethod();
		
		View view = inflater.inflate(R.layout.df_sleep_snooze, container);
		mDBTempSS = DBTempSleepSetting.getInstance();
		
		mSwitch = (Switch) view.findViewById(R.id.snSwitchSnooze);
		View viewSnooze = view.findViewById( R.id.snSnooze );
		viewSnooze.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                mSwitch.toggle();
            }        	
        });
		
		mTextInterval = (TextView) view.findViewById(R.id.snTextInterval);
		mNP = (ViewNumberPicker) view.findViewById(R.id.snPicker);
		
        mNP.setMinValue( 1 );
        mNP.setMaxValue( 60 );
        // One label per picker value, so value v shows s[v - 1]: value 5 shows "5 " plus
        // snMinutes. NumberPicker needs at least max - min + 1 entries, here 60.
        String s[] = new String[60];
        
        for ( int i = 0; i < 60; i++ ) {
        	s[i] = getIntervalText(i+1);
        }
        mNP.setDisplayedValues( s );
        
        readData();
		
    	// Set after readData so its setChecked does not go through this listener; readData applies
    	// the same enabled and activated states itself.
    	mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

        	@Override
			public void onCheckedChanged(CompoundButton btn, boolean checked) {
        		mTextInterval.setActivated(btn.isChecked());
                mNP.setEnabled(btn.isChecked());
			}
		});
    	
        mNP.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
        	
            @Override
            public void onValueChange( NumberPicker picker, int oldVal, int newVal ) {
                mInterval = picker.getValue();
                setTextInterval();
            }
        });
                
        setupButtons(view);
        		
		return view;
	}

    private void setTextInterval() {
        mTextInterval.setText(getIntervalText(mInterval));
    }

    private String getIntervalText(int i) {
        return new StringBuilder( Integer.toString( i ) ).
                append(" ").
                append(getResources().getString(1 == i ? R.string.snMinute : R.string.snMinutes)).
                toString();

    }
	@Override
	DLGID getDialogId() {
		return DLGID.SLEEP_SNOOZE;
	}

	@Override
	int getDialogTheme() {
		return R.style.MXWThemeDF;
	}

}
