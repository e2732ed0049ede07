/*
 * Edits the personal sleep-alarm hour and minute held in the DBTempSleepSetting singleton.
 * readData copies the stored time into the fields, the label and the time picker. The picker's
 * listener keeps the fields and the label in step as the user scrolls. saveData writes the fields
 * back, so the stored setting changes only when that is called.
 */
package com.ralneza.bodysensor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralneza.bodysensor.util.UtilDBG;

import java.util.Calendar;

public class DFSleepAlarm extends DFBase {

    @Override DLGID getDialogId() { return DLGID.SLEEP_ALARM; }
    @Override int getDialogTheme() { return R.style.MXWThemeDF; }
    @Override void updateView() {}

    TextView           mTextTime;
    ViewTimePicker     mTP;
    int                mHour;
    int                mMinute;
    DBTempSleepSetting mDBTempSS;

    @Override void readData() {
        mHour   = mDBTempSS.getPersonAlarmTimeH();
        mMinute = mDBTempSS.getPersonAlarmTimeM();
        setTextTime();
        mTP.setCurrentHour(mHour);
        mTP.setCurrentMinute(mMinute);
    }

    @Override void saveData() {
        mDBTempSS.setPersonAlarmTime(mHour, mMinute);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UtilDBG.logMethod();

        View v = inflater.inflate(R.layout.df_sleep_alarm, container);
        // The singleton must be fetched before readData, which reads the alarm time from it.
        mDBTempSS = DBTempSleepSetting.getInstance();

        mTextTime = (TextView) v.findViewById(R.id.saText);
        mTP       = (ViewTimePicker) v.findViewById(R.id.saPicker);

        // readData sets the picker before the listener below is attached, so the initial values do
        // not trigger a listener call.
        readData();

        mTP.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override public void onTimeChanged(TimePicker v, int h, int m) {
                // The values are read back from the picker instead of using the h and m arguments;
                // the fields end up with the same hour and minute either way.
                mHour   = v.getCurrentHour();
                mMinute = v.getCurrentMinute();
                setTextTime();
            }
        });

        setupButtons(v);
        return v;
    }

    /**
     * Uses a temporary calendar with just the hour and minute set, so the label follows the
     * display format of getDisplayTimeHMa.
     */
    private void setTextTime() {
        UtilCalendar tmpCal = new UtilCalendar(null);
        tmpCal.set(Calendar.HOUR_OF_DAY, mHour);
        tmpCal.set(Calendar.MINUTE, mMinute);
        mTextTime.setText(tmpCal.getDisplayTimeHMa());
    }
}
