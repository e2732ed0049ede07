/*
 * Builds the settings screen for incoming call and SMS notifications and for a no-disturbing time
 * window, inside a dialog fragment. onCreateView reads the current values from the shared
 * DBProgramData instance, sets the switches and the two time buttons from them, and wires
 * listeners that write each change straight back to that instance. Tapping a time button calls
 * showDlgTimePicker, whose OK handler stores the picked time and relabels the matching button. The
 * back button and the hardware back key both refresh the main activity's config UI and then
 * dismiss the dialog.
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
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DecimalFormat;
import java.util.Calendar;

public class DFIncomingCallSmsNoti extends DFBase {
    /**
     * Tells showDlgTimePicker which of the two stored times the picker edits and which button it
     * relabels.
     */
    private enum TIME_APPLY_TO {NO_DISTURBING_TIME_START, NO_DISTURBING_TIME_END}
    private MainActivity mMainActivity;
    /**
     * Shared settings store taken in onCreateView; every control here reads its value from it and
     * writes changes to it at once, with no separate save step.
     */
    private DBProgramData mPD;

    private TextView mTxtIncomingCallSmsInstruction;
    private LinearLayout mLinLayNoDisturbingRegion;
    private Button mBtnNoDisturbingTimeStart, mBtnNoDisturbingTimeEnd;
    private ImageButton mImgBtnBack;

    /**
     * Pads minutes to two digits, so 7 becomes "07" and a time reads "9:07" rather than "9:7".
     */
    private DecimalFormat mDfTwoIntDigit = new DecimalFormat("00");

    /**
     * 返回对话框的ID
     */
    @Override
    DLGID getDialogId() {
        return DLGID.INCOMING_CALL_SMS_NOTIFICATION;
    }

    /**
     * 选择对话框主题
     * @return  对话框主题
     */
    @Override
    int getDialogTheme() {
        return R.style.MXWThemeDF;
    }

    /**
     * 重载方法，创建对话框的内容
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The cast requires the host activity to be MainActivity; it is used for updateFConfUI and
        // as the context of the time picker dialog.
        mMainActivity = (MainActivity)getActivity();

        mPD = DBProgramData.getInstance();

        View v = inflater.inflate(R.layout.df_incoming_call_sms_notication, container, false);

        mLinLayNoDisturbingRegion = (LinearLayout)v.findViewById(R.id.linLayNoDisturbingRegion);
        mTxtIncomingCallSmsInstruction = (TextView)v.findViewById(R.id.txtIncomingCallSmsInstruction);

        //来电短信通知开关状态改变时的响应方法，包括显示或隐藏通知时间段设定区域
        CompoundButton.OnCheckedChangeListener swtIncomingCallSmsNotiOnCheckedChange = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPD.setIncomingCallSmsNotificationOn(isChecked);

                if (isChecked) {
                    mTxtIncomingCallSmsInstruction.setText(R.string.df_incoming_call_sms_notification_instruction_on);
                    mLinLayNoDisturbingRegion.setVisibility(View.VISIBLE);
                } else {
                    mTxtIncomingCallSmsInstruction.setText(R.string.df_incoming_call_sms_notification_instruction_off);
                    // INVISIBLE hides the time-window controls but keeps their space, so the
                    // layout does not shift when the switch flips.
                    mLinLayNoDisturbingRegion.setVisibility(View.INVISIBLE);
                }
            }
        };

        //来电短信通知开关的状态设定
        Switch swtIncomingCallSmsNoti = (Switch)v.findViewById(R.id.swtIncomingCallSmsNoti);
        swtIncomingCallSmsNoti.setChecked(mPD.isIncomingCallSmsNotificationOn());
        // The listener is attached after setChecked, so setting the initial state does not fire
        // it.
        swtIncomingCallSmsNoti.setOnCheckedChangeListener(swtIncomingCallSmsNotiOnCheckedChange);
        // Calling the listener by hand syncs the instruction text and the region's visibility with
        // the stored value. It also writes that same value back to mPD.
        swtIncomingCallSmsNotiOnCheckedChange.onCheckedChanged(swtIncomingCallSmsNoti, mPD.isIncomingCallSmsNotificationOn());

        //通知时间段开关状态改变时相应的动作
        CompoundButton.OnCheckedChangeListener swrNoDisturbingOnCheckedChange = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPD.setNoDisturbingOn(isChecked);
            }
        };

        //通知时间段开关的状态设定
        Switch swrNoDisturbing = (Switch)v.findViewById(R.id.swtNoDisturbing);
        swrNoDisturbing.setChecked(mPD.isNoDisturbingOn());
        swrNoDisturbing.setOnCheckedChangeListener(swrNoDisturbingOnCheckedChange);
        // Same pattern as the notification switch; here the call only rewrites the stored value.
        swrNoDisturbingOnCheckedChange.onCheckedChanged(swrNoDisturbing, mPD.isNoDisturbingOn());

        //开始通知设定时刻按钮的动作、出始显示
        mBtnNoDisturbingTimeStart = (Button)v.findViewById(R.id.btnNoDisturbingTimeStart);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mPD.getNoDisturbingTimeStart());
        // HOUR is the 12-hour field (0–11, 0 shown as 12) and AM_PM picks the suffix. For example,
        // 21:07 is shown as "9:07" plus the PM string. Only the hour and minute of the stored
        // millis are used; the date part is ignored.
        String sTime = String.valueOf(calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR)) + ":" + mDfTwoIntDigit.format(calendar.get(Calendar.MINUTE));
        // Any AM_PM value other than AM falls through to the PM label.
        switch (calendar.get(Calendar.AM_PM)) {
            case Calendar.AM:
                sTime += " " + getString(R.string.strAM);
                break;
            case Calendar.PM:
            default:
                sTime += " " + getString(R.string.strPM);
                break;
        }

        mBtnNoDisturbingTimeStart.setText(sTime);
        mBtnNoDisturbingTimeStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDlgTimePicker(TIME_APPLY_TO.NO_DISTURBING_TIME_START);
            }
        });

        //结束通知设定时刻按钮的动作、初始显示
        mBtnNoDisturbingTimeEnd = (Button)v.findViewById(R.id.btnNoDisturbingTimeEnd);
        // Reuses the same Calendar and the same 12-hour formatting as the start button, applied to
        // the stored end time.
        calendar.setTimeInMillis(mPD.getNoDisturbingTimeEnd());
        sTime = String.valueOf(calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR)) + ":" + mDfTwoIntDigit.format(calendar.get(Calendar.MINUTE));
        switch (calendar.get(Calendar.AM_PM)) {
            case Calendar.AM:
                sTime += " " + getString(R.string.strAM);
                break;
            case Calendar.PM:
            default:
                sTime += " " + getString(R.string.strPM);
        }

        mBtnNoDisturbingTimeEnd.setText(sTime);
        mBtnNoDisturbingTimeEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDlgTimePicker(TIME_APPLY_TO.NO_DISTURBING_TIME_END);
            }
        });

        //返回按钮的响应
        mImgBtnBack = (ImageButton)v.findViewById(R.id.imgBtnBack);
        mImgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main activity refreshes first, so its config view reflects any setting
                // changed here before this dialog closes.
                mMainActivity.updateFConfUI();
                getDialog().dismiss();
            }
        });

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting only on the key's release, and only when the event was not canceled,
                // makes one press close the dialog once. Returning true consumes the event, so the
                // dialog's default back handling does not also run.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && !event.isCanceled()) {
                    mImgBtnBack.performClick();
                    return true;
                }
                return false;
            }
        });


        return v;
    }

    /**
     * 显示时间选择对话框
     * @param timeApplyTo   设置的时间的类型，包括开始和结束时间
     */
    private void showDlgTimePicker(final TIME_APPLY_TO timeApplyTo) {
        final Dialog dlg = new Dialog(mMainActivity);
        // Back and outside touches do not close the picker; only OK or Cancel does, so each close
        // goes through one of those two handlers.
        dlg.setCancelable(false);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dlg.setContentView(R.layout.dlg_time_picker);

        final TimePicker timePicker = (TimePicker)dlg.findViewById(R.id.timePicker);
        Calendar calendar = Calendar.getInstance();
        switch (timeApplyTo) {
            case NO_DISTURBING_TIME_START:
                calendar.setTimeInMillis(mPD.getNoDisturbingTimeStart());
                break;
            case NO_DISTURBING_TIME_END:
            default:
                calendar.setTimeInMillis(mPD.getNoDisturbingTimeEnd());
                break;
        }
        // The picker gets the 24-hour HOUR_OF_DAY of the stored time, while the buttons show
        // 12-hour text.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        Button btnOK = (Button)dlg.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus makes the picker commit a value still being typed into its fields
                // before the hour and minute are read.
                timePicker.clearFocus();
                int iHour = timePicker.getCurrentHour();
                int iMinute = timePicker.getCurrentMinute();

                // The new Calendar starts from the current moment, so the stored millis carry
                // today's date. Only its hour and minute are read back when the time is displayed.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, iHour);
                calendar.set(Calendar.MINUTE, iMinute);
                calendar.set(Calendar.SECOND, 0);

                // For example, iHour 0 gives HOUR 0, shown as "12:30" with AM, and iHour 13 gives
                // "1:30" with PM.
                String sTime = String.valueOf(calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR)) + ":" + mDfTwoIntDigit.format(iMinute);
                switch (calendar.get(Calendar.AM_PM)) {
                    case Calendar.AM:
                        sTime += " " + getString(R.string.strAM);
                        break;
                    case Calendar.PM:
                    default:
                        sTime += " " + getString(R.string.strPM);
                        break;

                }
                // The enum picks which stored time and which button are updated; any other value
                // falls through to the end time.
                switch (timeApplyTo) {
                    case NO_DISTURBING_TIME_START:
                        mPD.setNoDisturbingTimeStart(calendar.getTimeInMillis());
                        mBtnNoDisturbingTimeStart.setText(sTime);
                        break;
                    case NO_DISTURBING_TIME_END:
                    default:
                        mPD.setNoDisturbingTimeEnd(calendar.getTimeInMillis());
                        mBtnNoDisturbingTimeEnd.setText(sTime);
                        break;
                }
                dlg.dismiss();
            }
        });

        Button btnCancel = (Button)dlg.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        mMainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window dlgWindow = dlg.getWindow();
        // Multiplying before dividing keeps integer precision. On a 1080-pixel-wide screen, 6 *
        // 1080 / 7 gives 925 pixels.
        dlgWindow.setLayout(6 * dm.widthPixels / 7, ViewGroup.LayoutParams.WRAP_CONTENT);
        dlgWindow.setWindowAnimations(R.style.dialog_animation);

        // A transparent window background lets only the layout's own background show around the
        // picker.
        dlgWindow.setBackgroundDrawableResource(android.R.color.transparent);

        dlg.show();
    }

    /**
     * Left empty because the controls above write each change to mPD as it happens.
     */
    @Override
    void readData() {

    }

    /**
     * Empty for the same reason: there is nothing pending to save when the dialog closes.
     */
    @Override
    void saveData() {

    }

    /**
     * Empty; onCreateView sets all views from mPD when the dialog is built.
     */
    @Override
    void updateView() {

    }
}
