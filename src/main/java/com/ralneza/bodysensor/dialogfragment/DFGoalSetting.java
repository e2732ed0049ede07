/*
 * Shows a dialog where the user picks a goal type (step or energy) with a radio group and types a
 * daily goal number. onCreateView loads the stored goal and type into the views. checkData rejects
 * a goal of zero or less with a warning. saveData writes the number to program data and the type
 * to shared preferences, calls the BLE device model, then notifies the listener and the first-run
 * container if one was set. setFCFirst must be called before onCreateView to take effect; when it
 * is, the layout is inflated without a parent, Cancel is hidden and the dialog is not dismissed
 * after OK/Cancel.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.ralneza.bodysensor.BleDeviceModel;
import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.fragment.FContainerFirst;
import com.ralneza.bodysensor.ui.ViewLinearLayout;
import com.ralneza.bodysensor.ui.WarningUtil;
import com.ralneza.bodysensor.util.UtilDBG;
import com.ixvanix.bluetooth.activitytracker.GoalType;

public class DFGoalSetting extends DFBaseFromRight implements
        View.OnClickListener {

    /**
     * Ceiling applied while typing: any larger entry is replaced by this value and a warning is
     * shown.
     */
    private static final int HIGH_BOUND_DAILY_GOAL = 100000;

    private OnGoalChangedListener mListener;
    private SharedPrefWrapper mSharedPref;
    private DBProgramData mPD;

    /**
     * Drives which radio button is checked; getGoalString only returns text for STEP or ENERGY.
     */
    private GoalType mGoalType;

    private ViewLinearLayout mGoalLayout;
    private RadioGroup mRGGoalType;
    private EditText mEditDialyGoal;

    private FContainerFirst mFCFirst = null;

    public interface OnGoalChangedListener {
        public void onGoalChanged();
    }

    public void setOnGoalChangedListener(OnGoalChangedListener listener) {
        mListener = listener;
    }

    @Override
    public String getDialogTag() {
        return "df_goal_setting";
    }

    @Override
    public void saveData() {

        String goalText = getGoalString();
        int goal = 0;
        // An empty field counts as a goal of 0.
        if (goalText.length() > 0)
            goal = Integer.parseInt(goalText);

        // Both the goal and the type are stored before setDailyGoal is called, and that call is
        // given no arguments.
        mPD.setPersonGoal(goal);
        mSharedPref.setDeviceGoalType(mGoalType);
        BleDeviceModel.getInstance().setDailyGoal();

        if (mListener != null)
            mListener.onGoalChanged();

        // Only set when the dialog runs inside the first-run container, which then moves to its
        // next step.
        if (mFCFirst != null)
            mFCFirst.nextStep();
    }

    @Override
    public boolean checkData() {
        boolean bRet = false;
        boolean isError = false;

        String goalText = getGoalString();
        int goal = 0;
        if (goalText.length() > 0)
            goal = Integer.parseInt(goalText);

        // Zero or negative values, including an empty field, show a warning and make checkData
        // return false.
        if (goal <= 0) {
            isError = true;
            WarningUtil.showDFMessageOK(getActivity(), 0,
                    R.string.goal_error_no_value);
        }

        if (!isError)
            bRet = true;

        return bRet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        UtilDBG.logMethod();

        // With a container set, no parent is passed, so the inflated view is not attached to the
        // given container.
        View rootView = inflater.inflate(R.layout.df_goal_setting, (mFCFirst == null) ? container
                : null);

        mSharedPref = SharedPrefWrapper.getInstance();
        mPD = DBProgramData.getInstance();

        mGoalLayout = (ViewLinearLayout) rootView.findViewById(R.id.goal_layout);
        mGoalLayout.setHideInputNonEditing(true, this);

        mRGGoalType = (RadioGroup) rootView.findViewById(R.id.rg_goal_type);
        mEditDialyGoal = (EditText) rootView.findViewById(R.id.edit_daily_goal);

        int goal = mPD.getPersonGoal();
        // Text is set before the TextWatcher is added below, so loading the stored value never
        // triggers the bound check.
        mEditDialyGoal.setText(String.valueOf(goal));

        mGoalType = mSharedPref.getDeviceGoalType();
        // The check listener is registered afterwards, so this initial check does not run the
        // listener.
        updateView();

        mRGGoalType.setOnCheckedChangeListener(mGoalTypeCheckListener);

        setupTitleText(rootView, R.string.profile_daily_goal);
        setupButtons(rootView);
        mDismissAfterOKCancel = (mFCFirst == null);

        if (mFCFirst != null) {
            hideButtonCancel();
        }

        // Puts the cursor after the last digit.
        mEditDialyGoal.setSelection(mEditDialyGoal.getText().toString()
                .length());
        mEditDialyGoal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                String goalText = getGoalString();
                int Goal = 0;
                if (goalText.length() > 0)
                    Goal = Integer.parseInt(goalText);

                // Example: typing 150000 resets the text to 100000 and warns. setText fires
                // onTextChanged again, but 100000 is not above the bound, so it does not repeat.
                if (Goal > HIGH_BOUND_DAILY_GOAL) {
                    mEditDialyGoal.setText(String
                            .valueOf(HIGH_BOUND_DAILY_GOAL));
                    mEditDialyGoal.setSelection(mEditDialyGoal.getText()
                            .toString().length());
                    WarningUtil.showDFMessageOK(
                            getActivity(),
                            null,
                            String.format(
                                    getString(R.string.goal_error_high_bound),
                                    HIGH_BOUND_DAILY_GOAL));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return rootView;
    }

    // ==============================================================
    // listener

    private RadioGroup.OnCheckedChangeListener mGoalTypeCheckListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Any other id leaves the goal type unchanged but still re-syncs the radio group.
            switch (checkedId) {
                case R.id.rb_step_goal:
                    mGoalType = GoalType.STEP;
                    break;
                case R.id.rb_energy_goal:
                    mGoalType = GoalType.ENERGY;
                    break;
            }
            updateView();
        }
    };

    @Override
    public void onClick(View v) {
        if (MXWApp.isClickFast(v))
            return;
    }

    private void updateView() {
        // A type other than STEP or ENERGY leaves the radio group as it is.
        switch (mGoalType) {
            case STEP:
                mRGGoalType.check(R.id.rb_step_goal);
                break;
            case ENERGY:
                mRGGoalType.check(R.id.rb_energy_goal);
                break;
            default:
                break;
        }
    }

    /**
     * Both goal types read the same field. Any other type yields an empty string, which callers
     * treat as 0.
     */
    private String getGoalString() {
        String goalText = "";

        switch (mGoalType) {
            case STEP:
                goalText = mEditDialyGoal.getText().toString();
                break;
            case ENERGY:
                goalText = mEditDialyGoal.getText().toString();
                break;
            default:
                break;
        }
        return goalText;
    }

    /**
     * Must be called before onCreateView, because the inflate parent, the dismiss flag and the
     * Cancel button are decided there.
     */
    public void setFCFirst(FContainerFirst df) {
        mFCFirst = df;
    }
}
