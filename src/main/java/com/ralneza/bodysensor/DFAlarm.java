/*
 * Dialog for choosing the weekly alert's time of day and the days it repeats, both held in
 * DBProgramData. The time is written to storage as soon as it is confirmed in a separate
 * time-picker dialog, while the day check boxes are turned into a day code and saved only when the
 * back button or hardware back key closes this dialog. On close, if isECConnceted reports a
 * connection, MainActivity fills a 20-byte settings payload that is sent through BleWrapper, and
 * the configuration screen is refreshed.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TimePicker;

import java.text.DecimalFormat;
import java.util.Calendar;

public class DFAlarm extends DFBase{
    private MainActivity mMainActivity;
    private DBProgramData mPD;

    private Button mBtnAlarmTime;
    private CheckBox mChkBoxEverySunday;
    private CheckBox mChkBoxEveryMonday;
    private CheckBox mChkBoxEveryTuesday;
    private CheckBox mChkBoxEveryWednesday;
    private CheckBox mChkBoxEveryThursday;
    private CheckBox mChkBoxEveryFriday;
    private CheckBox mChkBoxEverySaturday;

    private ImageButton mImgBtnBack;

    private DecimalFormat mDfTwoIntDigit = new DecimalFormat("00");

    @Override
    DLGID getDialogId() {
        return DLGID.ALARM;
    }

    @Override
    int getDialogTheme() {
        return R.style.MXWThemeDF;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The activity and DBProgramData are fetched here; the click handlers below depend on
        // both.
        mMainActivity = (MainActivity)getActivity();
        mPD = DBProgramData.getInstance();

        View view = inflater.inflate(R.layout.df_alarm, container, false);

        mBtnAlarmTime = (Button)view.findViewById(R.id.btnAlarmTime);
        Calendar cal = Calendar.getInstance();
        // The stored value is epoch milliseconds; only its hour and minute are shown, in the
        // device's local time zone.
        cal.setTimeInMillis(mPD.getWeeklyAlertTimeOfDay());
        // 12-hour clock shows 12 instead of 0
        int iHour12 = cal.get(Calendar.HOUR);
        if (iHour12 == 0) {
            iHour12 = 12;
        }
        // Minutes are padded to two digits, so 13:05 shows as "1:05" followed by the PM string and
        // 00:30 as "12:30" with the AM string.
        String sTime = String.valueOf(iHour12) + ":" + mDfTwoIntDigit.format(cal.get(Calendar.MINUTE));
        switch (cal.get(Calendar.AM_PM)) {
            case Calendar.AM:
                sTime += " " + getString(R.string.strAM);
                break;
            default:
                sTime += " " + getString(R.string.strPM);
                break;
        }
        mBtnAlarmTime.setText(sTime);
        // Opens the time picker; this label is refreshed by the picker's OK handler.
        mBtnAlarmTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDlgTimePicker();
            }
        });

        mChkBoxEverySunday = (CheckBox)view.findViewById(R.id.chkBoxEverySunday);
        mChkBoxEveryMonday = (CheckBox)view.findViewById(R.id.chkBoxEveryMonday);
        mChkBoxEveryTuesday = (CheckBox)view.findViewById(R.id.chkBoxEveryTuesday);
        mChkBoxEveryWednesday = (CheckBox)view.findViewById(R.id.chkBoxEveryWednesday);
        mChkBoxEveryThursday = (CheckBox)view.findViewById(R.id.chkBoxEveryThursday);
        mChkBoxEveryFriday = (CheckBox)view.findViewById(R.id.chkBoxEveryFriday);
        mChkBoxEverySaturday = (CheckBox)view.findViewById(R.id.chkBoxEverySaturday);
        // Boxes are set only after all seven views are found, since setWeeklyAlertDay touches each
        // one.
        setWeeklyAlertDay();

        mImgBtnBack = (ImageButton)view.findViewById(R.id.imgBtnBack);
        mImgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The day code is saved before the payload is built and before the configuration
                // screen is refreshed.
                mPD.setWeeklyAlertDay(getWeeklyAlertDayCode());
                BleWrapper bleWrapper = BleWrapper.getInstance();
                if (bleWrapper.isECConnceted()) {
                    // The payload is built and sent only while connected; otherwise the change
                    // stays in storage alone.
                    byte[] byteArrValue = new byte[20];
                    mMainActivity.setupDataForWeeklyAlertTaskAlertMovementAlert(byteArrValue);
                    bleWrapper.setBleDeviceMaxwellPrivateSetting(byteArrValue);
                }
                mMainActivity.updateFConfUI();
                // Dismissed last, after storage, device and screen are updated.
                getDialog().dismiss();
            }
        });
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting only on an uncanceled release fires once per press, and returning true
                // keeps the dialog's own back handling from closing it without saving.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    mImgBtnBack.performClick();
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    void readData() {
        //Not used
    }

    @Override
    void saveData() {
        //Not used
    }

    @Override
    void updateView() {
        //Not used
    }

    private void showDlgTimePicker() {
        // Shown as a plain Dialog over the activity, separate from this fragment's own dialog.
        final Dialog dlg = new Dialog(mMainActivity);
        // Not cancelable, so only OK or Cancel closes the picker.
        dlg.setCancelable(false);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.dlg_time_picker);
        final TimePicker timePicker = (TimePicker)dlg.findViewById(R.id.timePicker);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mPD.getWeeklyAlertTimeOfDay());
        // The picker starts at the stored time, using HOUR_OF_DAY in the range 0 to 23.
        timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

        Button btnOK = (Button)dlg.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus makes the picker commit a value still being typed before it is
                // read.
                timePicker.clearFocus();
                int iHour = timePicker.getCurrentHour();
                int iMinute = timePicker.getCurrentMinute();
                // Built from the current moment, so the stored millis carry today's date; seconds
                // are zeroed, and this file reads back only the time of day.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, iHour);
                cal.set(Calendar.MINUTE, iMinute);
                cal.set(Calendar.SECOND, 0);
                // 12-hour clock shows 12 instead of 0
                int iHour12 = cal.get(Calendar.HOUR);
                if (iHour12 == 0) {
                    iHour12 = 12;
                }
                // Formatted the same way as in onCreateView, so 0:00 becomes "12:00" with the AM
                // string.
                String sTime = String.valueOf(iHour12) + ":" + mDfTwoIntDigit.format(iMinute);
                switch (cal.get(Calendar.AM_PM)) {
                    case Calendar.AM:
                        sTime += " " + getString(R.string.strAM);
                        break;
                    default:
                        sTime += " " + getString(R.string.strPM);
                        break;
                }
                // Saved at once, independent of the day boxes, which wait for the back button.
                mPD.setWeeklyAlertTimeOfDay(cal.getTimeInMillis());
                mBtnAlarmTime.setText(sTime);
                dlg.dismiss();
            }
        });

        Button btnCancel = (Button)dlg.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves both the stored time and the button label unchanged.
                dlg.dismiss();
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        mMainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window dlgWindow = dlg.getWindow();
        // Width is six sevenths of the screen: 1080 px gives 6480 / 7 = 925 px after integer
        // division.
        dlgWindow.setLayout(dm.widthPixels * 6 / 7, WindowManager.LayoutParams.WRAP_CONTENT);
        dlgWindow.setWindowAnimations(R.style.dialog_animation);
        dlgWindow.setBackgroundDrawableResource(android.R.color.transparent);

        dlg.show();
    }

    private void setWeeklyAlertDay() {
        // Each box is checked when all bits of its day's value are set in the stored code, so a
        // code of 0 clears all seven.
        int iDayCombination = mPD.getWeeklyAlertDay();

        if ((MainActivity.DAYS_OF_WEEK.SUNDAY.getValue() & iDayCombination) == MainActivity.DAYS_OF_WEEK.SUNDAY.getValue()) {
            mChkBoxEverySunday.setChecked(true);
        }
        else {
            mChkBoxEverySunday.setChecked(false);
        }

        if ((MainActivity.DAYS_OF_WEEK.MONDAY.getValue() & iDayCombination) == MainActivity.DAYS_OF_WEEK.MONDAY.getValue()) {
            mChkBoxEveryMonday.setChecked(true);
        }
        else {
            mChkBoxEveryMonday.setChecked(false);
        }

        if ((MainActivity.DAYS_OF_WEEK.TUESDAY.getValue() & iDayCombination) == MainActivity.DAYS_OF_WEEK.TUESDAY.getValue()) {
            mChkBoxEveryTuesday.setChecked(true);
        }
        else {
            mChkBoxEveryTuesday.setChecked(false);
        }

        if ((MainActivity.DAYS_OF_WEEK.WEDNESDAY.getValue() & iDayCombination) == MainActivity.DAYS_OF_WEEK.WEDNESDAY.getValue()) {
            mChkBoxEveryWednesday.setChecked(true);
        }
        else {
            mChkBoxEveryWednesday.setChecked(false);
        }

        if ((MainActivity.DAYS_OF_WEEK.THURSDAY.getValue() & iDayCombination) == MainActivity.DAYS_OF_WEEK.THURSDAY.getValue()) {
            mChkBoxEveryThursday.setChecked(true);
        }
        else {
            mChkBoxEveryThursday.setChecked(false);
        }

        if ((MainActivity.DAYS_OF_WEEK.FRIDAY.getValue() & iDayCombination) == MainActivity.DAYS_OF_WEEK.FRIDAY.getValue()) {
            mChkBoxEveryFriday.setChecked(true);
        }
        else {
            mChkBoxEveryFriday.setChecked(false);
        }

        if ((MainActivity.DAYS_OF_WEEK.SATURDAY.getValue() & iDayCombination) == MainActivity.DAYS_OF_WEEK.SATURDAY.getValue()) {
            mChkBoxEverySaturday.setChecked(true);
        }
        else {
            mChkBoxEverySaturday.setChecked(false);
        }
    }

    private int getWeeklyAlertDayCode() {
        // Adds each checked day's value to a running code, giving 0 if none is checked; read back
        // by setWeeklyAlertDay, this round-trips when the day values are distinct bits.
        int iDayCombination = 0;
        if (mChkBoxEverySunday.isChecked()) {
            iDayCombination += MainActivity.DAYS_OF_WEEK.SUNDAY.getValue();
        }
        if (mChkBoxEveryMonday.isChecked()) {
            iDayCombination += MainActivity.DAYS_OF_WEEK.MONDAY.getValue();
        }
        if (mChkBoxEveryTuesday.isChecked()) {
            iDayCombination += MainActivity.DAYS_OF_WEEK.TUESDAY.getValue();
        }
        if (mChkBoxEveryWednesday.isChecked()) {
            iDayCombination += MainActivity.DAYS_OF_WEEK.WEDNESDAY.getValue();
        }
        if (mChkBoxEveryThursday.isChecked()) {
            iDayCombination += MainActivity.DAYS_OF_WEEK.THURSDAY.getValue();
        }
        if (mChkBoxEveryFriday.isChecked()) {
            iDayCombination += MainActivity.DAYS_OF_WEEK.FRIDAY.getValue();
        }
        if (mChkBoxEverySaturday.isChecked()) {
            iDayCombination += MainActivity.DAYS_OF_WEEK.SATURDAY.getValue();
        }

        return iDayCombination;
    }
}
