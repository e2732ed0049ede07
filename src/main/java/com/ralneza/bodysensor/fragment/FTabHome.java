/*
 * Home tab that shows today's activity for the target device: step and energy totals summed from
 * hourly records, calories and distance derived from them, a goal progress ring, an hourly chart,
 * and connection and sync indicators. In onActivityCreated the fragment registers with
 * MainActivity for both the connection listener and the sync listener, and onDestroyView removes
 * both registrations; the activity relays device and sync events into the callbacks at the bottom.
 * updateView reloads everything from DBProgramData and runs at creation, after a sync ends, and
 * after a goal or device change. The goal type in shared preferences decides whether steps or
 * energy is the main score measured against the goal. Sync progress is stored in the activity, so
 * a recreated view picks it up again.
 */
package com.ralneza.bodysensor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.SyncActivityTracker;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.activity.HourlyRecordData;
import com.ralneza.bodysensor.dialogfragment.DFGoalSetting;
import com.ralneza.bodysensor.dialogfragment.dialog.DlgHomeSwitch;
import com.ralneza.bodysensor.dialogfragment.dialog.DlgSwitchDevices;
import com.ralneza.bodysensor.listener.OnSyncDeviceListener;
import com.ralneza.bodysensor.ui.OnSwipeTouchListener;
import com.ralneza.bodysensor.ui.ViewCircleProgress;
import com.ralneza.bodysensor.ui.ViewHomeChart;
import com.ralneza.bodysensor.ui.WarningUtil;
import com.ralneza.bodysensor.util.UtilCVT;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilDBG;
import com.ralneza.bodysensor.util.UtilFormula;
import com.ralneza.bodysensor.util.UtilLocale;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.GoalType;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerApi;
import com.ixvanix.bluetooth.activitytracker.UnitType;

import java.util.Date;
import java.util.List;

public class FTabHome extends Fragment
        implements View.OnClickListener, SyncActivityTracker.OnDeviceSyncListener, OnSyncDeviceListener {

    private DBProgramData mPD;
    private SharedPrefWrapper mSharedPref;
    private MainActivity mActivity;

    /**
     * Tracker singleton, queried only for its connection state to choose the logo image.
     */
    private MGActivityTrackerApi mMaxwellBLE;
    private ImageButton mBtnLogo;
    private ImageButton mBtnDeviceSync;
    private ViewCircleProgress mEnergyProgress;
    private ViewCircleProgress mSyncProgress;
    private ViewHomeChart mHomeChart;
    private Button mBtnGoal = null;
    private TextView mTextProfileName;

    /**
     * The main score is the value of the current goal type (steps or energy) and drives the big
     * number and the ring; the minor score is the other value.
     */
    private double mMainScore;
    private double mMinorScore;

    private TextView mViewUserEnergy = null;
    private View mViewCapsule;
    private TextView mViewGoalType = null;
    private TextView mViewCalories = null;
    private TextView mViewSteps = null;
    private TextView mViewDistance = null;
    private TextView mViewDistanceHint = null;
    private TextView mTextStepUnit = null;
    private View mViewSyncArea;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UtilDBG.logMethod();
        UtilDBG.i("[DEV] TabHome > onCreateView ");
        // Only inflation happens here; wiring waits for onActivityCreated because it needs the
        // host as MainActivity.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        UtilDBG.i("[DEV] TabHome > onActivityCreated ");
        mActivity = (MainActivity) getActivity();
        mPD = DBProgramData.getInstance();
        mMaxwellBLE = MGActivityTracker.getInstance(mActivity);

        mSharedPref = SharedPrefWrapper.getInstance();
        // Registers for relayed device and sync events; onDestroyView clears both so callbacks do
        // not reach a destroyed view.
        mActivity.setOnSyncDeviceListener(this);
        mActivity.setOnDeviceSyncListener(this);

        View rootView = getView();

        // Profile name
        mTextProfileName = (TextView) rootView.findViewById(R.id.home_profile_name);

        // Trigger device connection menu
        mBtnLogo = (ImageButton) rootView.findViewById(R.id.button_home_logo);
        mBtnLogo.setOnClickListener(this);
        // Trigger device sync.
        mBtnDeviceSync = (ImageButton) rootView.findViewById(R.id.button_home_sync);
        mBtnDeviceSync.setOnClickListener(this);

        // Trigger device sync. at swipe down
        mViewSyncArea = rootView.findViewById(R.id.home_sync_area);
        // A downward swipe on the sync area starts the same sync as the sync button.
        mViewSyncArea.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            @Override
            public void onSwipeBottom() {
                mActivity.triggerDeviceSync();
            }
        });

        mEnergyProgress = (ViewCircleProgress) rootView.findViewById(R.id.home_energy_progress);
        mSyncProgress = (ViewCircleProgress) rootView.findViewById(R.id.home_sync_progress);
        mHomeChart = (ViewHomeChart) rootView.findViewById(R.id.home_chart);
        mBtnGoal = (Button) rootView.findViewById(R.id.btn_home_use_goal);
        mBtnGoal.setOnClickListener(this);
        TextView tvToday = (TextView) rootView.findViewById(R.id.home_text_today);
        UtilCalendar now = new UtilCalendar(new Date());

        // Date
        tvToday.setText(UtilLocale.calToString(now, UtilLocale.DateFmt.YMDWeek));

        // Score
        mViewUserEnergy = (TextView) rootView.findViewById(R.id.fhTextUserEnergy);

        mViewCapsule = rootView.findViewById(R.id.fhCapsule);
        mViewGoalType = (TextView) rootView.findViewById(R.id.text_goal_type);
        mViewCalories = (TextView) rootView.findViewById(R.id.fhTextCalories);
        mViewSteps = (TextView) rootView.findViewById(R.id.fhTextSteps);
        mViewDistance = (TextView) rootView.findViewById(R.id.fhTextDistance);
        mViewDistanceHint = (TextView) rootView.findViewById(R.id.fhTextDistanceHint);
        mTextStepUnit = (TextView) rootView.findViewById(R.id.text_step_unit);

        // All views must be looked up before updateView, which writes to each of them.
        updateView();

        // If a sync is already running when the view is recreated, the capsule starts pulsing
        // again.
        updateConnectionImageForSync(mActivity.isSyncing());

    }

    @Override
    public void onDestroyView() {
        mActivity.setOnSyncDeviceListener(null);
        mActivity.setOnDeviceSyncListener(null);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Releases resources held by the custom views; nulling them makes the null-checked
        // callbacks skip them afterwards.
        if(mEnergyProgress != null) {
            mEnergyProgress.releaseResource();
            mEnergyProgress = null;
        }
        if(mSyncProgress != null) {
            mSyncProgress.releaseResource();
            mSyncProgress = null;
        }
        if(mHomeChart != null) {
            mHomeChart.releaseResource();
            mHomeChart = null;
        }
        super.onDetach();
    }

    private void updateView() {

        UtilCalendar now = new UtilCalendar(new Date());
        // All of today's data is scoped to this target device address.
        String strAddress = mPD.getTargetDeviceMac();

        // Profile name
        mTextProfileName.setText(mPD.getPersonName());

        // Progress of 100 or more hides the sync ring; below that, the ring shows the progress
        // stored in the activity.
        if (mActivity.getSyncProgress() >= 100 && null != mSyncProgress) {
            mSyncProgress.setVisibility(View.INVISIBLE);
        } else {
            mSyncProgress.setProgress(mActivity.getSyncProgress());
        }
        boolean isStepGoalType = false;
        if (mSharedPref.getDeviceGoalType() == GoalType.STEP) {
            isStepGoalType = true;
        }

        // Bar chart
        List<HourlyRecordData> HourlyData = mPD.queryHourlyData(  now.getFirstSecondBDay(), now.getLastSecondBDay(),strAddress);

        // Parse data of bar chart to get step and energy
        int step = 0;
        double dEnergy = 0;

        // Sums steps and energy over the hours; an empty result leaves both at zero.
        for(HourlyRecordData data : HourlyData) {
            step += data.mStep;
            dEnergy += data.mAppEnergy;
        }

        // Stride
        double dStride = mPD.getPersonStride();

        // Weight
        double dWeight = mPD.getPersonWeight();
        // Calories
        double dCalories = UtilFormula.calculateCalories(step, dStride, dWeight);
        // Distance
        double dDistance = UtilFormula.calculateDistanceInKM(step, dStride);

        // Example: with goal type STEP, 6000 steps and 120.5 energy, the main score is 6000 and
        // the minor score is 120.5; with energy as the goal, they swap.
        if (isStepGoalType) {
            mMainScore= step;
            mMinorScore = dEnergy;
        } else {
            mMainScore = dEnergy;
            mMinorScore = step;
        }

        mHomeChart.setHourlyDatas(HourlyData);

        // goal
        mBtnGoal.setText(Integer.toString(mPD.getPersonGoal()));

        // Score progress
        float percentage = (float) (mMainScore / mPD.getPersonGoal());
        mEnergyProgress.animationProgress(100 * percentage);

        mViewUserEnergy.setText(Integer.toString(UtilCVT.doubleToInt(mMainScore)));
        mViewCalories.setText(Integer.toString(UtilCVT.doubleToInt(dCalories)));
        // This field shows the minor score, which is energy when steps is the goal; the labels set
        // just below name the right unit.
        mViewSteps.setText(Integer.toString(UtilCVT.doubleToInt(mMinorScore)));
        // Labels follow the goal type: the main score's unit, then the minor score's.
        if (isStepGoalType) {
            mViewGoalType.setText(R.string.steps);
            mTextStepUnit.setText(R.string.faEnergy);
        } else {
            mViewGoalType.setText(R.string.faEnergy);
            mTextStepUnit.setText(R.string.steps);
        }

        // Distance
        UnitType unitType = mSharedPref.getProfileUnit();
        // Metric shows kilometres with two decimals via UtilCVT; any other unit converts the
        // kilometres to miles first.
        if (unitType == UnitType.METRIC) {
            // Unit type: metric
            mViewDistance.setText(UtilCVT.doubleToString(dDistance, 2));
            mViewDistanceHint.setText( getResources().getString(R.string.kilometers));
        } else {
            // Unit type: imperial
            double dMile = UtilCVT.kmToMile(dDistance);
            mViewDistance.setText(UtilCVT.doubleToString(dMile, 2));
            mViewDistanceHint.setText(getResources().getString(R.string.miles));
        }

        // The logo reflects the live connection state each time the view refreshes.
        updateBtnLogo(mMaxwellBLE.isConnected());

        UtilDBG.i("[DEV] TabHome > updateView > is connected : " + mMaxwellBLE.isConnected());
    }

    /**
     * The null check covers calls made before the views are looked up.
     */
    private void updateBtnLogo(boolean isConnected) {
        // Bluetooth state
       if (null != mBtnLogo) {
           if (isConnected) {
               mBtnLogo.setImageResource(R.drawable.device_connected);
           }else {
               mBtnLogo.setImageResource(R.drawable.device_disconnected);
           }
       }
    }

    /**
     * Stops the capsule pulse, hides and resets the sync ring, then reloads the data so the newly
     * synced records show.
     */
    private void finisSyncActivity(){
        updateConnectionImageForSync(false);
        mSyncProgress.setVisibility(View.INVISIBLE);
        mSyncProgress.setProgress(0);
        updateView();
    }

    private void switchDeviceAndMode() {
        // Device and mode switching is ignored while a sync runs; the group-mode flag picks the
        // combined dialog over the plain device list.
        if (!mActivity.isSyncing()) {
            if (MXWApp.ENABLE_GROUP_MODE) {
                showDlgSwitchDeviceAndMode();
            } else {
                showDlgSwitchDevice();
            }
        }
    }

    private void showDlgSwitchDeviceAndMode() {
        DlgHomeSwitch dlg = new DlgHomeSwitch();
        dlg.showHelper(getActivity());

        dlg.setSwitchDeviceButton(new DlgHomeSwitch.btnHandler() {
            @Override
            public boolean onBtnHandler() {
                showDlgSwitchDevice();
                return true;
            }
        });

        dlg.setSwitchModeButton(getString(R.string.switch_group_mode), new DlgHomeSwitch.btnHandler() {
            @Override
            public boolean onBtnHandler() {
                mActivity.switchToGroupMode();
                return true;
            }
        });
    }

    private void showDlgSwitchDevice() {
        DlgSwitchDevices dlg = new DlgSwitchDevices();
        dlg.showHelper(getActivity());
        // Switching devices changes the target mac, so the view is reloaded for the new device's
        // data.
        dlg.setPositiveButton(null, new DlgSwitchDevices.btnHandler() {
            @Override
            public boolean onBtnHandler() {
                updateView();
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // isClickFast filters out rapid repeated taps on the same view.
        if (MXWApp.isClickFast(v) || null == v) {
            return;
        }

        if (v == mBtnLogo) {
            // Trigger device connection menu
            switchDeviceAndMode();
        }else if (v == mBtnDeviceSync) {
            // Trigger device sync.
            mActivity.triggerDeviceSync();
            // [Flurry] trigger sync
            FlurryAgent.logEvent("Trigger device sync");
        }else if (v == mBtnGoal) {
            DFGoalSetting dlg = new DFGoalSetting();
            dlg.showHelper(getActivity());
            // The ring and the goal show the saved goal.
            dlg.setOnGoalChangedListener(new DFGoalSetting.OnGoalChangedListener() {
                @Override
                public void onGoalChanged() {
                    updateView();
                }
            });
        }

    }

    @Override
    public void updateConnectionImageForSync(boolean syncing) {
        UtilDBG.i("[DEV] TabHome > updateConnectionImageForSync : " + syncing);
        if (null != mViewCapsule) {
            if (syncing) {
                Animation myFadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.tween);
                mViewCapsule.startAnimation(myFadeInAnimation);
            }else {
                mViewCapsule.clearAnimation();
            }
        }
    }

    @Override
    public void updateSyncProgress(float progress) {
        UtilDBG.i("[DEV] TabHome > updateSyncProgress : " + progress);

        mActivity.setSyncProgress(progress);

        if (null != mSyncProgress) {
            mSyncProgress.setProgress(mActivity.getSyncProgress());
        }

        if (View.VISIBLE != mSyncProgress.getVisibility()) {
            mSyncProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDeviceConnect(MGPeripheral sender) {
        UtilDBG.i("[DEV] TabHome > onDeviceConnect 222 ");
        // Bluetooth state
        if (null != mBtnLogo) {
            mBtnLogo.setImageResource(R.drawable.device_connected);
        }

        if (null != mViewCapsule) {
            Animation myFadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.tween);
            mViewCapsule.startAnimation(myFadeInAnimation);
        }

    }

    @Override
    public void onDeviceDisconnect(MGPeripheral sender) {
        UtilDBG.i("[DEV] TabHome > onDeviceDisconnect > auto connect : ");
        updateBtnLogo(false);
        if (null != mBtnLogo) {
            mBtnLogo.setImageResource(R.drawable.device_disconnected);
        }
        if (null != mViewCapsule) {
            mViewCapsule.clearAnimation();
        }
    }

    @Override
    public void onConnectTimeOut(MGPeripheral sender) {

    }

    @Override
    public void onDeviceReady(MGPeripheral sender) {
        UtilDBG.i("[DEV] TabHome > onDeviceReady ");
        mActivity.setOnDeviceSyncListener(this);
        updateBtnLogo(true);
    }

    @Override
    public void onSyncProgressUpdate(float progress) {
        if (null != mSyncProgress) {
            mSyncProgress.animationProgress(progress);
        }
    }

    @Override
    public void onSyncFinish() {
        mSyncProgress.setOnAnimationListener(new ViewCircleProgress.OnAnimationListener() {
            @Override
            public void onAnimationFinish() {
                mSyncProgress.setOnAnimationListener(null);
                finisSyncActivity();
            }
        });
    }

    @Override
    public void onSyncFail() {
        // On failure the indicators reset at once, without waiting for the animation, and a long
        // toast reports it.
        finisSyncActivity();
        WarningUtil.showToastLong(getActivity(), R.string.device_connection_failed);
    }
}
