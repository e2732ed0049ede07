/*
 * Edits the automatic sleep-monitor setting: an on/off flag and a begin and end time, stored in
 * DBTempSleepSetting as "HH MM" strings. readData parses these into hour and minute fields,
 * saveData writes them back, and setupTimeText redraws the labels whenever a field or the switch
 * changes. Tapping a time label slides up a time-picker panel and records in mSetMode which time
 * is being edited. OK or Cancel slides the panel down, and only OK copies the picker value into
 * that time's fields.
 */
package com.ralneza.bodysensor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.ralneza.bodysensor.util.UtilDBG;
import com.ralneza.bodysensor.util.UtilCVT;

import java.util.Calendar;

public class DFSleepAutoMonitor extends DFBase {

    @Override DLGID getDialogId() { return DLGID.SLEEP_MONITOR; }
    @Override int getDialogTheme() { return R.style.MXWThemeDF; }
    @Override void updateView() {}

    int                mBeginH;
    int                mBeginM;
    int                mEndH;
    int                mEndM;
    DBTempSleepSetting mDBTempSS;
    ViewTimePicker     mTP;

    Switch             mSwitchOnOff;
    TextView           mTextBeginDay;
    TextView           mTextEndDay;
    TextView           mTextBeginTime;
    TextView           mTextEndTime;
    View               mViewSetTime;
    Button             mBtnSetTimeCancel;
    Button             mBtnSetTimeOK;

    @Override void readData() {
        int iOnOff = mDBTempSS.getPersonSM();
        // Only a stored value of exactly 1 turns the switch on; any other value reads as off.
        mSwitchOnOff.setChecked(iOnOff == 1);

        String strBegin = mDBTempSS.getPersonSMBegin();
        String strEnd   = mDBTempSS.getPersonSMEnd();

        // For example "23 30" splits into 23 and 30. Any string that does not split into exactly
        // two parts falls back to a 23:00 begin, or a 07:00 end below. Two parts that are not
        // numbers make parseInt throw NumberFormatException.
        String splitsBegin[] = strBegin.split(" ");
        if(splitsBegin.length == 2) {
            mBeginH = Integer.parseInt(splitsBegin[0]);
            mBeginM = Integer.parseInt(splitsBegin[1]);
        } else {
            UtilDBG.e("unexpected, strBegin");
            mBeginH = 23;
            mBeginM = 0;
        }

        String splitsEnd[] = strEnd.split(" ");
        if(splitsEnd.length == 2) {
            mEndH = Integer.parseInt(splitsEnd[0]);
            mEndM = Integer.parseInt(splitsEnd[1]);
        } else {
            UtilDBG.e("unexpected, strEnd");
            mEndH = 7;
            mEndM = 0;
        }
        setupTimeText();
    }

    @Override void saveData() {
        mDBTempSS.setPersonSM(mSwitchOnOff.isChecked() ? 1 : 0);
        // Pads each part to two digits, so 7 and 5 become "07 05", which is the space-separated
        // form readData splits.
        mDBTempSS.setPersonSMBegin(UtilCVT.intToStringLeadingZero(mBeginH, 2) + " " + UtilCVT.intToStringLeadingZero(mBeginM, 2));
        mDBTempSS.setPersonSMEnd(UtilCVT.intToStringLeadingZero(mEndH, 2) + " " + UtilCVT.intToStringLeadingZero(mEndM, 2));
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UtilDBG.logMethod();

        View v = inflater.inflate(R.layout.df_sleep_auto_monitor, container);
        mDBTempSS = DBTempSleepSetting.getInstance();

        mSwitchOnOff = (Switch) v.findViewById(R.id.smSwitchAuto);
        // Toggling the switch redraws the labels so their enabled state follows the switch right
        // away, before anything is saved.
        mSwitchOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { setupTimeText(); }
        });

        mTextBeginDay  = (TextView) v.findViewById(R.id.smBeginDay);
        mTextEndDay    = (TextView) v.findViewById(R.id.smEndDay);
        mTextBeginTime = (TextView) v.findViewById(R.id.smBeginTime);
        mTextEndTime   = (TextView) v.findViewById(R.id.smEndTime);
        mTextBeginTime.setOnClickListener(mShowSetTime);
        mTextEndTime.setOnClickListener(mShowSetTime);

        mViewSetTime = v.findViewById(R.id.smSetTime);
        mBtnSetTimeCancel = (Button) v.findViewById(R.id.smSetTimeCancel);
        mBtnSetTimeOK = (Button) v.findViewById(R.id.smSetTimeOK);
        mBtnSetTimeCancel.setOnClickListener(mHideSetTime);
        mBtnSetTimeOK.setOnClickListener(mHideSetTime);

        mTP = (ViewTimePicker) v.findViewById(R.id.smTimePicker);

        // readData runs only after every view is found, because setupTimeText updates the
        // switch-dependent labels and the day labels.
        readData();
        setupButtons(v);
        return v;
    }

    /**
     * Both times are compared as minutes since midnight. For 23:00 to 07:00, 1380 is greater than
     * 420, so the begin is labelled last night. Equal times, or a begin earlier than the end, are
     * both labelled today.
     */
    private void setupTimeText() {
        boolean bBeginIsYesterday = false;
        int iBegin = mBeginH * 60 + mBeginM;
        int iEnd = mEndH * 60 + mEndM;
        if(iBegin > iEnd) { bBeginIsYesterday = true; }

        if(bBeginIsYesterday) { mTextBeginDay.setText(getResources().getString(R.string.smLastNight)); }
        else { mTextBeginDay.setText(getResources().getString(R.string.smToday)); }
        mTextEndDay.setText(getResources().getString(R.string.smToday));

        UtilCalendar tmpCalBegin = new UtilCalendar(null);
        tmpCalBegin.set(Calendar.HOUR_OF_DAY, mBeginH);
        tmpCalBegin.set(Calendar.MINUTE, mBeginM);
        mTextBeginTime.setText(tmpCalBegin.getDisplayTimeHMa());

        UtilCalendar tmpCalEnd = new UtilCalendar(null);
        tmpCalEnd.set(Calendar.HOUR_OF_DAY, mEndH);
        tmpCalEnd.set(Calendar.MINUTE, mEndM);
        mTextEndTime.setText(tmpCalEnd.getDisplayTimeHMa());

        // The time labels are disabled while monitoring is off, so they show as inactive until the
        // switch is turned on.
        mTextBeginTime.setEnabled(mSwitchOnOff.isChecked());
        mTextEndTime.setEnabled(mSwitchOnOff.isChecked());
    }

    private void setupPicker(int iH, int iM) {
        mTP.setCurrentHour(iH);
        mTP.setCurrentMinute(iM);
    }

    /**
     * Packs the picker into minutes since midnight. Callers split it back with /60 and %60, so
     * 22:45 gives 1365, then 22 and 45.
     */
    private int getTimeFromPicker() {
        return mTP.getCurrentHour() * 60 + mTP.getCurrentMinute();
    }

    private static final int MODE_NONE  = 0;
    private static final int MODE_BEGIN = 1;
    private static final int MODE_END   = 2;
    /**
     * MODE_NONE means the picker panel is hidden or closing; the other two modes name the time the
     * panel is editing.
     */
    int mSetMode = MODE_NONE;

    /**
     * The activated state highlights the label whose time the picker is editing; MODE_NONE clears
     * both highlights.
     */
    private void setMode(int m) {
        mSetMode = m;
        mTextBeginTime.setActivated(mSetMode == MODE_BEGIN);
        mTextEndTime.setActivated(mSetMode == MODE_END);
    }

    View.OnClickListener mShowSetTime = new View.OnClickListener() {
        @Override public void onClick(View v) {
            UtilDBG.logMethod();

            // The panel slides up only when no edit is in progress. Tapping the other label while
            // it is open just loads that time into the picker and switches the mode.
            if((v == mTextBeginTime || v == mTextEndTime) && mSetMode == MODE_NONE) {
                // The panel starts 1000 pixels below its place and slides into position over 333
                // ms, becoming visible as the animation starts.
                Animation slideup = new TranslateAnimation(0, 0, 1000, 0);
                slideup.setDuration(333);
                slideup.setAnimationListener( new Animation.AnimationListener(){
                    @Override public void onAnimationEnd(Animation arg0)    {}
                    @Override public void onAnimationRepeat(Animation arg0) {}
                    @Override public void onAnimationStart(Animation arg0)  { mViewSetTime.setVisibility(View.VISIBLE); }
                } );
                mViewSetTime.startAnimation(slideup);
            }

            if(v == mTextBeginTime) {
                setupPicker(mBeginH, mBeginM);
                setMode(MODE_BEGIN);
            } else if(v == mTextEndTime) {
                setupPicker(mEndH, mEndM);
                setMode(MODE_END);
            }
        }
    };

    View.OnClickListener mHideSetTime =new View.OnClickListener() {
        @Override public void onClick(View v) {
            UtilDBG.logMethod();

            int iMode = mSetMode;

            // The slide-down runs only while an edit is in progress, so a second tap after the
            // mode is reset does not animate again.
            if((v == mBtnSetTimeCancel || v == mBtnSetTimeOK) && mSetMode != MODE_NONE) {
                Animation slidedown = new TranslateAnimation(0, 0, 0, 1000);
                slidedown.setDuration(333);
                slidedown.setAnimationListener( new Animation.AnimationListener(){
                    // INVISIBLE rather than GONE keeps the panel's space in the layout once it has
                    // slid away.
                    @Override public void onAnimationEnd(Animation arg0)    { mViewSetTime.setVisibility(View.INVISIBLE); }
                    @Override public void onAnimationRepeat(Animation arg0) {}
                    @Override public void onAnimationStart(Animation arg0)  {}
                } );
                mViewSetTime.startAnimation(slidedown);
            }

            // Cancel discards the picker value. OK updates only the fields and labels; the stored
            // setting still changes only through saveData.
            if(v == mBtnSetTimeOK) {
                if(iMode == MODE_BEGIN) {
                    int t = getTimeFromPicker();
                    mBeginH = t / 60;
                    mBeginM = t % 60;
                    setupTimeText();
                } else if(iMode == MODE_END) {
                    int t = getTimeFromPicker();
                    mEndH = t / 60;
                    mEndM = t % 60;
                    setupTimeText();
                }
            }
            // The mode is reset for both buttons, so the next tap on a label slides the panel up
            // again.
            setMode(MODE_NONE);
        }
    };
}
