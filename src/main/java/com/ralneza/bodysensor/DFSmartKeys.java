/*
 * Lets the user choose what the Bluetooth device's button does and pick the ringtone for the
 * find-phone action. onCreateView reads the stored function from DBProgramData, checks the
 * matching radio button and runs the radio listener once by hand so the instruction panels match.
 * After that the listener writes every change to DBProgramData at once, which is why saveData,
 * readData and updateView are empty. The ringtone row hands off to MainActivity's picker, updateUI
 * shows the stored ringtone's title, and the back button refreshes MainActivity's configuration
 * screen before dismissing.
 */
package com.ralneza.bodysensor;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

public class DFSmartKeys extends DFBase
{
    private MainActivity mMainActivity;

    private TextView mTxtCurrentRingtone;
    private DBProgramData mPD;
    private LinearLayout mLinLayInstructionFindPhone;
    private LinearLayout mLinLayInstructionOthers;
    private TextView mTxtInstruction;

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        mMainActivity = (MainActivity) getActivity();
        mPD = DBProgramData.getInstance();

        View view = inflater.inflate(R.layout.df_smart_keys, container, false);

        mLinLayInstructionFindPhone = (LinearLayout) view.findViewById(R.id.linLayInstructionFindPhone);
        mLinLayInstructionOthers = (LinearLayout) view.findViewById(R.id.linLayInstructionOthers);
        mTxtInstruction = (TextView) view.findViewById(R.id.txtInstruction);

        RadioGroup radGrpSmartKeyFunction;
        radGrpSmartKeyFunction = (RadioGroup) view.findViewById(R.id.radGrpSmartKeyFunction);

        // check() runs before the listener is attached, so the listener is called directly to set
        // the panels and text, which also writes the same function back to mPD. A stored value
        // without its own case falls back to find phone.
        switch (mPD.getPersonBtDeviceBtnPressedFunc())
        {
            case FIND_PHONE:
                radGrpSmartKeyFunction.check(R.id.radSmartKeyFindPhone);
                radGrpSmartKeyFunctionOnCheckedChange.onCheckedChanged(radGrpSmartKeyFunction, R.id.radSmartKeyFindPhone);
                break;
            case NONE:
                radGrpSmartKeyFunction.check(R.id.radSmartKeyNone);
                radGrpSmartKeyFunctionOnCheckedChange.onCheckedChanged(radGrpSmartKeyFunction, R.id.radSmartKeyNone);
                break;
            case REMOTE_CAMERA:
                radGrpSmartKeyFunction.check(R.id.radSmartKeyCameraRemote);
                radGrpSmartKeyFunctionOnCheckedChange.onCheckedChanged(radGrpSmartKeyFunction, R.id.radSmartKeyCameraRemote);
                break;
            case REMOTE_VIDEO:
                radGrpSmartKeyFunction.check(R.id.radSmartKeyVideoRemote);
                radGrpSmartKeyFunctionOnCheckedChange.onCheckedChanged(radGrpSmartKeyFunction, R.id.radSmartKeyVideoRemote);
                break;
            default:
                radGrpSmartKeyFunction.check(R.id.radSmartKeyFindPhone);
                radGrpSmartKeyFunctionOnCheckedChange.onCheckedChanged(radGrpSmartKeyFunction, R.id.radSmartKeyFindPhone);
                break;
        }

        // Attached only after the initial state is set, so the direct call above is the only run
        // during setup.
        radGrpSmartKeyFunction.setOnCheckedChangeListener(radGrpSmartKeyFunctionOnCheckedChange);

        LinearLayout linLayBtnSelectFindPhoneRingtone;
        linLayBtnSelectFindPhoneRingtone = (LinearLayout) view.findViewById(R.id.linLayBtnSelectFindPhoneRingtone);
        linLayBtnSelectFindPhoneRingtone.setOnClickListener(linLayBtnSelectFindPhoneRingtoneOnClick);

        mTxtCurrentRingtone = (TextView)view.findViewById(R.id.txtCurrentRingtone);

        ImageButton imgBtnBack = (ImageButton) view.findViewById(R.id.imgBtnBack);
        imgBtnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The choices are already in mPD through the radio listener, so closing needs no
                // save step.
                mMainActivity.updateFConfUI();
                getDialog().dismiss();
            }
        });

        updateUI();

        return view;
    }

    private View.OnClickListener linLayBtnSelectFindPhoneRingtoneOnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The picker is opened by MainActivity with the find-phone target; this dialog only
            // reads the stored URI back in updateUI.
            mMainActivity.showRingtonePickerDlg(MainActivity.RINGTONE_APPLY_TO.BT_DEVICE_BUTTON_PRESSED_FIND_PHONE);
        }
    };
    /**
     * Reads the stored URI each time it runs, so calling it again shows whatever choice is stored
     * by then.
     */
    public void updateUI()
    {
        Uri uriRingtone = Uri.parse(mPD.getPersonBtDeviceBtnPressedFindPhoneRingtoneUri());
        Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), uriRingtone);
        mTxtCurrentRingtone.setText(ringtone.getTitle(getActivity()));
    }

    private RadioGroup.OnCheckedChangeListener radGrpSmartKeyFunctionOnCheckedChange = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            // The default label sits in the middle, but Java still tries every case first; only
            // ids with no case, including the find-phone button, reach it. That branch shows the
            // find-phone panel and leaves mTxtInstruction unchanged.
            switch (checkedId)
            {
                case R.id.radSmartKeyCameraRemote:
                    mPD.setPersonBtDeviceBtnPressedFunction(MainActivity.BT_DEVICE_BUTTON_PRESSED_FUNCTION.REMOTE_CAMERA);
                    // INVISIBLE hides a panel but keeps its space, so switching options does not
                    // shift the layout.
                    mLinLayInstructionFindPhone.setVisibility(View.INVISIBLE);
                    mLinLayInstructionOthers.setVisibility(View.VISIBLE);
                    mTxtInstruction.setText(R.string.df_smart_keys_instruction_remote_camera);
                    break;
                default:
                    mPD.setPersonBtDeviceBtnPressedFunction(MainActivity.BT_DEVICE_BUTTON_PRESSED_FUNCTION.FIND_PHONE);
                    mLinLayInstructionFindPhone.setVisibility(View.VISIBLE);
                    mLinLayInstructionOthers.setVisibility(View.INVISIBLE);
                    break;
                case R.id.radSmartKeyNone:
                    mPD.setPersonBtDeviceBtnPressedFunction(MainActivity.BT_DEVICE_BUTTON_PRESSED_FUNCTION.NONE);
                    mLinLayInstructionFindPhone.setVisibility(View.INVISIBLE);
                    mLinLayInstructionOthers.setVisibility(View.VISIBLE);
                    mTxtInstruction.setText(R.string.df_smart_keys_instruction_none);
                    break;
                case R.id.radSmartKeyVideoRemote:
                    mPD.setPersonBtDeviceBtnPressedFunction(MainActivity.BT_DEVICE_BUTTON_PRESSED_FUNCTION.REMOTE_VIDEO);
                    mLinLayInstructionFindPhone.setVisibility(View.INVISIBLE);
                    mLinLayInstructionOthers.setVisibility(View.VISIBLE);
                    mTxtInstruction.setText(R.string.df_smart_keys_instruction_remote_video);
                    break;
            }
        }
    };

    @Override
    DLGID getDialogId()
    {
        return DLGID.SMART_KEYS;
    }

    @Override
    int getDialogTheme()
    {
        return R.style.MXWThemeDF;
    }

    @Override
    void saveData()
    {

    }

    @Override
    void readData()
    {

    }

    @Override
    void updateView()
    {

    }
}
