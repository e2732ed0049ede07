/*
 * Yes/no dialog whose wording and OK action depend on a DLGTYPE chosen with setDialogMode before
 * the view is built. onCreateView fills the title, description and button labels through
 * updateDialogMode. saveData runs the chosen action on MainActivity or on every FSleep fragment
 * and records that OK was used. onDismiss reads that flag, so an alarm dialog closed any other way
 * goes into snooze.
 */
package com.ralneza.bodysensor;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralneza.bodysensor.util.UtilDBG;

import java.util.List;

public class DlgMessage extends DFBase {

    /**
     * UNKNOWN is the default and has no text or action; each YN_ type selects its own wording and
     * OK behaviour.
     */
    public enum DLGTYPE {
        UNKNOWN,
        YN_RESET,
        YN_DELETE_ALARM,
        YN_ALARM
    }

    private DLGTYPE mDlgType = DLGTYPE.UNKNOWN;
    private Boolean mPressOK = false; //check if the dialog is removed by OK button or cancel button
    private DBProgramData mPD;

    private TextView mTextTitle;
    private TextView mTextDes;

    @Override
    DLGID getDialogId() {
        return DLGID.MESSAGE;
    }

    @Override
    void updateView() {

    }

    @Override
    void readData() {
    }

    @Override
    void saveData() {

        Activity activity = getActivity();
        // Each action runs only when the host is MainActivity; any other host gets no action, yet
        // OK is still marked as pressed below.
        switch(mDlgType) {
            case YN_RESET:
                if( activity instanceof MainActivity ) {
                    MainActivity ma = (MainActivity)activity;
                    ma.bleResetStart();
                }
                break;
            case YN_DELETE_ALARM:
                if( activity instanceof MainActivity ) {
                    MainActivity ma = (MainActivity)activity;
                    // Every FSleep among the activity's fragments receives removeSD, not just the
                    // first one found.
                    List<Fragment> fragments = ma.getSupportFragmentManager().getFragments();
                    for(Fragment f : fragments){
                        if(f instanceof FSleep) {
                            ((FSleep) f).removeSD();
                        }
                    }
                }
                break;
            case YN_ALARM:
                if( activity instanceof MainActivity ) {
                    MainActivity ma = (MainActivity)activity;
                    List<Fragment> fragments = ma.getSupportFragmentManager().getFragments();
                    for(Fragment f : fragments){
                        if(f instanceof FSleep) {
                            ((FSleep) f).stopAlarm();
                        }
                    }
                }
                break;
            default:
                UtilDBG.e("DlgMessage, saveData, not expected");
                break;
        }

        // Set after the action so that onDismiss sees it and skips the snooze path.
        mPressOK = true;
    }

    @Override
    int getDialogTheme() {
        return R.style.MXWThemeDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UtilDBG.logMethod();

        View v = inflater.inflate(R.layout.dlg_message, container);

        mPD = DBProgramData.getInstance();

        mTextTitle = (TextView)v.findViewById(R.id.ynTitle);
        mTextDes = (TextView)v.findViewById(R.id.ynDescription);

        setupButtons(v);

        // Needs the text views found above; calling it before they are looked up would touch null
        // views.
        updateDialogMode(mDlgType);

        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        Activity activity = getActivity();
        // Only YN_ALARM reacts to a dismissal without OK; the other types simply close.
        if( mPressOK == false ) {
            switch (mDlgType) {
                case YN_ALARM:
                    // if user doesn't press OK button, go into snooze status after pop up dialog is removed.
                    if( activity instanceof MainActivity ) {
                        MainActivity ma = (MainActivity)activity;
                        ma.setAlarmTimer(true, true);
                    }
                    break;
                default:
                    break;
            }
        }

        super.onDismiss(dialog);
    }

    /**
     * Must be called before the view is created, since onCreateView reads this value. Later calls
     * change what saveData and onDismiss do, but not the shown text unless updateDialogMode is
     * called as well.
     */
    public void setDialogMode(DLGTYPE type) {

        mDlgType = type;
    }

    public void updateDialogMode(DLGTYPE type) {

        switch (type) {
            case YN_RESET:
                mTextTitle.setText(R.string.fcResetDevice);
                mTextDes.setText(R.string.ynResetDeviceDes);
                break;
            case YN_DELETE_ALARM:
                mTextTitle.setText(R.string.ynDeleteAlarmTitle);
                mTextDes.setText(R.string.ynDeleteAlarmDes);
                break;
            case YN_ALARM:
                mTextTitle.setText(R.string.ynAlarmTitle);
                mTextDes.setText(R.string.ynAlarmDes);
                // mBtnOK and mBtnCancel are inherited; for alarms OK is relabelled as stop and
                // cancel as snooze.
                mBtnOK.setText(R.string.ynAlarmStop);
                mBtnCancel.setText(R.string.ynAlarmSnooze);
                // A snooze setting of zero disables the snooze button, so the alarm cannot be
                // snoozed from it.
                if( mPD.getPersonSnooze() == 0 ) {
                    mBtnCancel.setEnabled(false);
                }
                break;
            default:
                UtilDBG.e("updateDialogMode, type undefine");
                break;
        }
    }
}
