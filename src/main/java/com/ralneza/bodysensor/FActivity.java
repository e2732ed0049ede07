/*
 * Shows activity totals (calories, steps, distance, goal progress and energy) and a chart for a
 * day, week, month or year chosen with radio buttons, for the person whose focus value in
 * DBProgramData is non-empty. A date cursor, mLocalTime, and the UTC date derived from it,
 * mUTCDate, are reset by calCurrentTime and moved by the previous and next buttons through
 * adjustDate. Every such change ends in updateView, which queries the rows for the period, sums
 * them, fills the text views and passes the rows to ViewChart. updateView and updateDistance also
 * keep the last shown totals in fields. The swipe-up share handler formats those fields into a
 * message and sends it with a bitmap of the whole layout.
 */
package com.ralneza.bodysensor;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralneza.bodysensor.util.UtilDBG;
import com.ralneza.bodysensor.util.UtilCVT;
import com.ralneza.bodysensor.ui.OnSwipeTouchListener;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * mLocalTime stays null until calCurrentTime runs, so onResume must run before the previous and
 * next buttons can reach adjustDate.
 */
public class FActivity extends Fragment {
    /**
     * Shared instance fetched in onCreateView; it supplies the person's settings, the focus value
     * and every query used here.
     */
    DBProgramData mPD;
    /**
     * Cursor in the default time zone that the previous and next buttons move; day mode takes its
     * first and last second as the query range.
     */
    UtilCalendar mLocalTime;
    /**
     * Re-derived from mLocalTime after each change; week, month and year modes take their bounds
     * from it, and day mode shows its date as the heading.
     */
    UtilCalendar mUTCDate;
    /**
     * Set once in onCreateView and passed unchanged to every queryDayData call; onResume does not
     * refresh it.
     */
    UtilCalendar mTodayUTCDate;
    // 10: day, 11: week, 12: month, 13: year
    int mCurrentMode;

    TextView mViewDuration;
    TextView mViewCalories;
    TextView mViewCaloriesHint;
    TextView mViewSteps;
    TextView mViewStepsHint;
    TextView mViewKilometers;
    TextView mViewKilometersHint;
    TextView mViewGoal;
    TextView mViewGoalHint;
    TextView mViewEnergy;
    TextView mViewEnergyHint;

    ImageView mShare;
    View mViewTotal;

    ImageButton mBtnPrevious;
    ImageButton mBtnNext;
    RadioGroup mRGMode;

    ViewChart mChart;

    /**
     * Last totals written by updateView and updateDistance, kept so the share handler can format
     * them without reading the views back.
     */
    int mCalories;
    int mSteps;
    int mEnergy;
    String mStrDistance;

    /**
     * Starts the share values at zero and an empty distance string, so they hold defined values
     * before the first updateView.
     */
    public FActivity() {
        mCalories = 0;
        mSteps = 0;
        mEnergy = 0;
        mStrDistance = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UtilDBG.logMethod();
        View rootView = inflater.inflate(R.layout.fragment_activity, container, false);
        mPD = DBProgramData.getInstance();
        mViewTotal = (View) rootView.findViewById(R.id.fragment_activity);
        mRGMode = (RadioGroup) rootView.findViewById(R.id.faRGMode);
        mChart = (ViewChart) rootView.findViewById(R.id.faChart);

        mBtnPrevious = (ImageButton) rootView.findViewById(R.id.faBtnPrevious);
        mViewDuration = (TextView) rootView.findViewById(R.id.faTextDuration);
        mBtnNext = (ImageButton) rootView.findViewById(R.id.faBtnNext);

        mViewCalories = (TextView) rootView.findViewById(R.id.faTextCalories);
        mViewCaloriesHint = (TextView) rootView.findViewById(R.id.faTextCaloriesHint);
        mViewSteps = (TextView) rootView.findViewById(R.id.faTextSteps);
        mViewStepsHint = (TextView) rootView.findViewById(R.id.faTextStepsHint);
        mViewKilometers = (TextView) rootView.findViewById(R.id.faTextDistance);
        mViewKilometersHint = (TextView) rootView.findViewById(R.id.faTextDistanceHint);

        mViewGoal = (TextView) rootView.findViewById(R.id.faTextGoal);
        mViewGoalHint = (TextView) rootView.findViewById(R.id.faTextGoalHint);
        mViewEnergy = (TextView) rootView.findViewById(R.id.faTextEnergy);
        mViewEnergyHint = (TextView) rootView.findViewById(R.id.faTextEnergyHint);

        mShare = (ImageView) rootView.findViewById(R.id.faShare);

        // Day mode is the initial mode here; onResume sets it again on every resume.
        mCurrentMode = ViewChart.AD;
        // Today's UTC date is captured when the view is created, not on each resume.
        UtilCalendar calTemp = new UtilCalendar(UtilTZ.getDefaultTZ());
        mTodayUTCDate = calTemp.getUTCDate();

        // Each known button sets the mode and resets the cursor to now, so switching modes returns
        // to the current period and drops any previous/next offset. An unknown id leaves the mode
        // and cursor as they were but still redraws.
        mRGMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rgMode, int iID) {
                switch(iID) {
                    case R.id.faBtnDay:
                        mCurrentMode = ViewChart.AD;
                        calCurrentTime();
                        break;
                    case R.id.faBtnWeek:
                        mCurrentMode = ViewChart.AW;
                        calCurrentTime();
                        break;
                    case R.id.faBtnMonth:
                        mCurrentMode = ViewChart.AM;
                        calCurrentTime();
                        break;
                    case R.id.faBtnYear:
                        mCurrentMode = ViewChart.AY;
                        calCurrentTime();
                        break;
                }
                updateView();
            }
        });
        // Both buttons share one listener, which tells them apart by view id.
        mBtnPrevious.setOnClickListener(clickImgBtn);
        mBtnNext.setOnClickListener(clickImgBtn);

        // Sharing starts on an upward swipe over the share image, not on a tap.
        mShare.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            @Override
            public void onSwipeTop() {
                // With no focused person there are no totals to share, so nothing is shown.
                if (mPD.getPersonFocusEC().equals("")) {
                    return;
                }
                // One template per mode; it receives energy, steps, the distance string and
                // calories, in that order.
                String strFormat = null;
                switch (mCurrentMode) {
                    case ViewChart.AD:
                        strFormat = getResources().getString(R.string.faShareDay);
                        break;
                    case ViewChart.AW:
                        strFormat = getResources().getString(R.string.faShareWeek);
                        break;
                    case ViewChart.AM:
                        strFormat = getResources().getString(R.string.faShareMonth);
                        break;
                    case ViewChart.AY:
                        strFormat = getResources().getString(R.string.faShareYear);
                        break;
                }
                // The cache is enabled before it is read and disabled right after the bitmap is
                // made, so the image shows the layout as currently drawn, with the totals from the
                // last updateView.
                mViewTotal.setDrawingCacheEnabled(true);
                String string = String.format(strFormat,mEnergy, mSteps, mStrDistance, mCalories);
                Bitmap image = Bitmap.createBitmap(mViewTotal.getDrawingCache());
                mViewTotal.setDrawingCacheEnabled(false);
                DFShareType dlg =  new DFShareType(image, (string!=null)?string:"");
                dlg.showHelper(getActivity(), true);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume returns to day mode at the current time. check() fires the change listener
        // when the checked id changes, so if another mode was checked the listener has already
        // recomputed and redrawn, and the next two calls repeat that work.
        mCurrentMode = ViewChart.AD;
        mRGMode.check(R.id.faBtnDay);
        calCurrentTime();
        updateView();
    }

    private void updateView() {
        // With an empty focus value no query runs; the views keep their previous text and the
        // chart is not updated.
        if (mPD.getPersonFocusEC().equals("")) {
            return;
        }

        switch(mCurrentMode) {
            case ViewChart.AD:{
                // The day's range comes from the local-time cursor, while the heading shows the
                // date of mUTCDate.
                UtilCalendar firstTime = mLocalTime.getFirstSecondBDay();
                UtilCalendar lastTime = mLocalTime.getLastSecondBDay();
                int totalSteps = 0;
                double totalEnergy = 0.0;
                double goalPercentage = 0.0;
                ArrayList<DBProgramData.RecordData> aPedo = mPD.queryRecordData(firstTime, lastTime, mPD.getPersonFocusEC());
                mViewDuration.setText(mUTCDate.getDisplayTimeYMD());
                for (DBProgramData.RecordData recordData : aPedo) {
                    totalSteps = totalSteps+recordData.mPedo;
                    totalEnergy += recordData.mAppEnergy;
                }

                double personWeight = mPD.getPersonWeight();
                double personStride = mPD.getPersonStride();
                // unit in stride is cm (centimeter)
                Double dKm = totalSteps  * personStride / 100.0 / 1000.0;

                // Day calories come from distance and weight, not from stored values: 7.0 km at
                // weight 60 gives 7.0 * 60 * 0.75 = 315.0, and the cast truncates it to an int.
                mCalories		= (int) (dKm * personWeight * 0.75);
                mViewCalories.setText(Integer.toString(mCalories));

                mSteps = totalSteps;
                mViewSteps.setText(Integer.toString(mSteps));

                updateDistance(dKm);

                MainActivity.PERSONAL_GOAL_TYPE goalType = mPD.getPersonGoalType();
                // Uses the person's current goal type, and any type other than ENERGY is measured
                // by steps. Example: 7500 steps against a step goal of 10000 gives 75.0%.
                switch (goalType) {
                    case ENERGY:
                        goalPercentage = totalEnergy/ mPD.getPersonEnergyGoal() * 100.0;
                        break;
                    case STEP:
                    default:
                        goalPercentage = totalSteps/ (double)mPD.getPersonStepGoal() * 100.0;
                        break;
                }
                mViewGoal.setText(UtilCVT.doubleToString(goalPercentage,1)+"%");
                mViewGoalHint.setText(getResources().getString(R.string.faGoal));

                mEnergy = UtilCVT.doubletoInt(totalEnergy);
                mViewEnergy.setText(Integer.toString(mEnergy));

                if (mChart != null) {
                    mChart.setAD(aPedo, firstTime, goalType);
                }
            }
            break;
            case ViewChart.AW:{
                // A week always shows 7 as the denominator, however many day rows come back.
                final int TOTAL_GOALS = 7;

                UtilCalendar firstTime = mUTCDate.getFirstSecondBWeek();
                UtilCalendar lastTime = mUTCDate.getLastSecondBWeek();
                int totalGoals = 0;
                int totalSteps = 0;
                double totalEnergy = 0.0;
                double totalCalories = 0.0;
                double totalDistance = 0.0;
                // Week, month and year modes read day-level rows that carry their own calories,
                // distance and goal type. Day mode instead derives calories and distance from
                // steps.
                ArrayList<DBProgramData.DayData> aDay = mPD.queryDayData(firstTime, lastTime, mTodayUTCDate, mPD.getPersonFocusEC());
                mViewDuration.setText(firstTime.getDisplayTimeYMD()+" ~ "+lastTime.getDisplayTimeYMD());

                for (DBProgramData.DayData dayData : aDay) {
                    totalSteps = totalSteps+dayData.mPedo;
                    totalEnergy += dayData.mAppEnergy;
                    totalCalories += dayData.mCalories;
                    totalDistance += dayData.mDistance;
                    // A day counts as a hit only when it is strictly above its own goal: 10000
                    // steps against a step goal of 10000 is not counted. Each row keeps its own
                    // goal type, so one period can mix energy and step goals.
                    switch (dayData.mGoalType) {
                        case ENERGY:
                            if (dayData.mAppEnergy > dayData.mEnergyGoal) {
                                totalGoals++;
                            }
                            break;
                        case STEP:
                        default:
                            if (dayData.mPedo > dayData.mStepGoal) {
                                totalGoals++;
                            }
                            break;
                    }
                }

                mCalories			= UtilCVT.doubletoInt (totalCalories);
                mViewCalories.setText(Integer.toString(mCalories));

                mSteps = totalSteps;
                mViewSteps.setText(Integer.toString(mSteps));

                updateDistance(totalDistance);

                // Shown as hits over possible days, for example "3/7".
                String strGoal = Integer.toString(totalGoals) + "/" + Integer.toString(TOTAL_GOALS);
                mViewGoal.setText(strGoal);
                mViewGoalHint.setText(getResources().getString(R.string.faGoalsHit));

                mEnergy = UtilCVT.doubletoInt (totalEnergy);
                mViewEnergy.setText(Integer.toString(mEnergy));

                if (mChart != null) {
                    mChart.setAW(aDay, firstTime);
                }

            }
            break;
            case ViewChart.AM:{
                UtilCalendar firstTime = mUTCDate.getFirstSecondBMonth();
                UtilCalendar lastTime = mUTCDate.getLastSecondBMonth();
                int totalGoals = 0;
                // The denominator is the number of days between the month bounds, as counted by
                // UtilCalendar.getNumberDays.
                final int TOTAL_GOALS =UtilCalendar.getNumberDays(firstTime, lastTime);

                int totalSteps = 0;
                double totalEnergy = 0.0;
                double totalCalories = 0.0;
                double totalDistance = 0.0;
                ArrayList<DBProgramData.DayData> aDay = mPD.queryDayData(firstTime, lastTime, mTodayUTCDate, mPD.getPersonFocusEC());
                // The month heading shows only year and month.
                mViewDuration.setText(firstTime.getDisplayTimeYM());

                for (DBProgramData.DayData dayData : aDay) {
                    totalSteps = totalSteps+dayData.mPedo;
                    totalEnergy += dayData.mAppEnergy;
                    totalCalories += dayData.mCalories;
                    totalDistance += dayData.mDistance;
                    switch (dayData.mGoalType) {
                        case ENERGY:
                            if (dayData.mAppEnergy > dayData.mEnergyGoal) {
                                totalGoals++;
                            }
                            break;
                        case STEP:
                        default:
                            if (dayData.mPedo > dayData.mStepGoal) {
                                totalGoals++;
                            }
                            break;
                    }
                }

                mCalories			= UtilCVT.doubletoInt (totalCalories);
                mViewCalories.setText(Integer.toString(mCalories));

                mSteps = totalSteps;
                mViewSteps.setText(Integer.toString(mSteps));

                updateDistance (totalDistance);

                String strGoal = Integer.toString(totalGoals) + "/" + Integer.toString(TOTAL_GOALS);
                mViewGoal.setText(strGoal);
                mViewGoalHint.setText(getResources().getString(R.string.faGoalsHit));

                mEnergy = UtilCVT.doubletoInt (totalEnergy);
                mViewEnergy.setText(Integer.toString(mEnergy));

                if (mChart != null) {
                    mChart.setAM(aDay, firstTime);
                }
            }
            break;
            case ViewChart.AY:{
                UtilCalendar firstTime = mUTCDate.getFirstSecondBYear();
                UtilCalendar lastTime = mUTCDate.getLastSecondBYear();
                int totalGoals = 0;
                // As in month mode, the denominator is the day count that
                // UtilCalendar.getNumberDays gives for the year bounds.
                final int TOTAL_GOALS =UtilCalendar.getNumberDays(firstTime, lastTime);
                int totalSteps = 0;
                double totalEnergy = 0.0;
                double totalCalories = 0.0;
                double totalDistance = 0.0;
                ArrayList<DBProgramData.DayData> aDay = mPD.queryDayData(firstTime, lastTime, mTodayUTCDate, mPD.getPersonFocusEC());
                // The year heading is just the year number of the first second of the range.
                mViewDuration.setText(Integer.toString(firstTime.get(Calendar.YEAR)));

                for (DBProgramData.DayData dayData : aDay) {
                    totalSteps = totalSteps+dayData.mPedo;
                    totalEnergy += dayData.mAppEnergy;
                    totalCalories += dayData.mCalories;
                    totalDistance += dayData.mDistance;
                    switch (dayData.mGoalType) {
                        case ENERGY:
                            if (dayData.mAppEnergy > dayData.mEnergyGoal) {
                                totalGoals++;
                            }
                            break;
                        case STEP:
                        default:
                            if (dayData.mPedo > dayData.mStepGoal) {
                                totalGoals++;
                            }
                            break;

                    }
                }

                mCalories			= UtilCVT.doubletoInt (totalCalories);
                mViewCalories.setText(Integer.toString(mCalories));

                mSteps = totalSteps;
                mViewSteps.setText(Integer.toString(mSteps));

                updateDistance (totalDistance);

                String strGoal = Integer.toString(totalGoals) + "/" + Integer.toString(TOTAL_GOALS);
                mViewGoal.setText(strGoal);
                mViewGoalHint.setText(getResources().getString(R.string.faGoalsHit));

                mEnergy = UtilCVT.doubletoInt (totalEnergy);
                mViewEnergy.setText(Integer.toString(mEnergy));

                if (mChart != null) {
                    mChart.setAY(aDay, firstTime);
                }
            }
            break;
            default:
                // For an unknown mode no view or field changes.
                UtilDBG.e("unexpected mode");
                break;
        }
    }

    /**
     * Writes the distance view, its unit label and mStrDistance, which the share message uses.
     * Unit 0 shows kilometres; any other value converts to miles with UtilCVT.kmToMile.
     * RoundingMode.DOWN truncates instead of rounding, and the "#0.00" pattern always keeps two
     * decimals and one integer digit: 1.239 gives "1.23" and 0.5 gives "0.50".
     */
    void updateDistance(double dDistanceInKm) {
        String strDistance = "";
        String strUnit = "";
        DecimalFormat dfTwoDecimalDigitNoRounding = new DecimalFormat("#0.00");
        dfTwoDecimalDigitNoRounding.setRoundingMode(RoundingMode.DOWN);
        if (mPD.getPersonUnit() == 0) {
            strDistance = dfTwoDecimalDigitNoRounding.format(dDistanceInKm);
            strUnit = getResources().getString(R.string.strKilometers);
        } else {
            double dMile = UtilCVT.kmToMile(dDistanceInKm); // convert km to mile
            strDistance = dfTwoDecimalDigitNoRounding.format(dMile);
            strUnit = getResources().getString(R.string.strMiles);
        }

        mViewKilometers.setText(strDistance);
        mViewKilometersHint.setText(strUnit);
        mStrDistance = strDistance+" "+strUnit;
    }

    /**
     * Previous maps to -1 and next to +1. An unknown id leaves 0, so adjustDate redraws the same
     * period.
     */
    View.OnClickListener clickImgBtn = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int addWhat = 0;
            switch (view.getId()) {
                case R.id.faBtnPrevious:
                    addWhat = -1;
                    break;
                case R.id.faBtnNext:
                    addWhat = 1;
                    break;
                default:
                    UtilDBG.e("unexpected in onclick()    1 ");
                    break;
            }
            adjustDate(addWhat);

        }
    };

    /**
     * Moves the cursor by iValue units of the current mode's calendar field, re-derives mUTCDate,
     * then redraws. It needs mLocalTime already set by calCurrentTime.
     */
    public void adjustDate(int iValue) {
        switch (mCurrentMode) {
            case ViewChart.AD:
                mLocalTime.add(Calendar.DAY_OF_MONTH, iValue);
                mUTCDate = mLocalTime.getUTCDate();
                break;
            case ViewChart.AW:
                mLocalTime.add(Calendar.WEEK_OF_YEAR, iValue);
                mUTCDate = mLocalTime.getUTCDate();
                break;
            case ViewChart.AM:
                mLocalTime.add(Calendar.MONTH, iValue);
                mUTCDate = mLocalTime.getUTCDate();
                break;
            case ViewChart.AY:
                mLocalTime.add(Calendar.YEAR, iValue);
                mUTCDate = mLocalTime.getUTCDate();
                break;
            default:
                UtilDBG.e("unexpected in onclick()    2 ");
                break;
        }

        updateView();
    }

    /**
     * Builds a new calendar at the current time in the default zone instead of changing the old
     * one, which drops any offset made by the previous and next buttons.
     */
    private void calCurrentTime() {
        mLocalTime = new UtilCalendar(UtilTZ.getDefaultTZ());
        mUTCDate = mLocalTime.getUTCDate();
    }
}
