/*
 * Builds the weekly activity chart with one slot per weekday. Each daily record is mapped to a
 * Monday-first index, and its main value and goal are stored there. The best day and goal hits are
 * tracked and totals are summed into a fresh ActivityInfo before the chart goes to the trend view.
 * updateStepAndEnergy shows that state as raw, unscaled numbers, so it must follow a chart update.
 */
package com.ralneza.bodysensor.data.activity;

import android.content.Context;
import android.view.View;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.TrendPeriod;
import com.ralneza.bodysensor.data.TrendType;
import com.ralneza.bodysensor.ui.OnSwipeTouchListener;
import com.ralneza.bodysensor.ui.ViewTrendChart;
import com.ralneza.bodysensor.util.UtilCalendar;

import java.util.Calendar;
import java.util.List;

public class ActivityWeeklyChart extends ActivityChartAdapter {

    /**
     * Set required references
     */
    public ActivityWeeklyChart(Context context, View viewActivity, ViewTrendChart viewTrendChart, UtilCalendar uCal, OnSwipeTouchListener onSwipeTouchListener)
    {
        super(context,viewActivity, viewTrendChart, uCal,onSwipeTouchListener);

        // DAY_OF_WEEK from the parent sets both the chart slot count and the denominator of the
        // goal text.
        mTotalDays = DAY_OF_WEEK;
    }

    @Override
    public void updateActivityChartData(List<? extends ActivityRecordData> records, boolean bStepGoal, double dStride, double dWeight) {

        mIsStepGoalType = bStepGoal;
        int i, nMax = -1, nCountOfGoalHit = 0;
        double dMaxVal = -1.0;
        mActivityInfo = new ActivityInfo();
        ViewTrendChart.ViewChartData chartData = new ViewTrendChart.ViewChartData(mTotalDays, true);
        mActivityRecords = records;

        for (ActivityRecordData r : records)
        {
            // Records must be DailyRecordData, or this cast fails.
            DailyRecordData dayRecord = (DailyRecordData)r;

            i = dayRecord.mTimeStamp.get(Calendar.DAY_OF_WEEK);

            double dValue = getMainValue(dayRecord.mStep, dayRecord.mAppEnergy);

            // Monday-first index: Monday = 0 ... Sunday = 6
            if (i == Calendar.SUNDAY) {
                // Calendar numbers Sunday as 1 and Monday as 2, so Monday maps to 0 and Saturday's
                // 7 maps to 5; only Sunday needs this special case.
                i = 6;
            } else {
                i = i - 2;
            }

            // The max uses the mapped index, so the best day is reported Monday-first. With equal
            // values the earlier record wins, and an empty list leaves the index at -1 and the
            // chart not valid.
            if (dMaxVal < dValue) {
                dMaxVal = dValue;
                nMax = i;
                chartData.mIsValid = true;
            }

            if (dValue > dayRecord.mGoal) {
                nCountOfGoalHit++;
            }

            mActivityInfo.accumulateEnergy(dayRecord.mAppEnergy);
            mActivityInfo.accumulateSteps(dayRecord.mStep);
            mActivityInfo.accumulateCalories(dayRecord.mCalories);
            mActivityInfo.accumulateDistance(dayRecord.mDistance);

            // Two records on the same weekday leave only the later one in the slot, though both
            // feed the totals.
            chartData.mValues[i] = dValue;
            chartData.mGoals[i] = dayRecord.mGoal;
        }

        mActivityInfo.setMax(dMaxVal);
        mActivityInfo.setCountOfGoalHit(nCountOfGoalHit);
        chartData.mMaxValueIndex = nMax;

        mViewTrendChart.setChartData(TrendType.Activity, TrendPeriod.Weekly,
                chartData);
    }

    @Override
    public String getStringFormat() {
        return mContext.getString(R.string.faShareWeek);
    }

    @Override
    public void updateStepAndEnergy() {
        mTextBest.setText(mContext.getString(R.string.space)
                + mContext.getString(R.string.trend_best_day) + " : "
                + Integer.toString((int) mActivityInfo.getMaxValue()));
        // Shows goal-hit days over the slot count, for example 3 hits giving "3/" followed by
        // DAY_OF_WEEK.
        mTextActivityGoal.setText(String.format("%d/%d",
                mActivityInfo.getCountOfGoalHit(), mTotalDays));

        // Unlike the monthly and yearly views, values are shown without dividing by 1000.
        mTextActivityMain.setText(Integer.toString((int) mMainValue));
        mTextActivityMinor.setText(Integer.toString((int) mMinorValue));

        if(mIsStepGoalType)
        {
            mTextMainHint.setText(R.string.steps);
            mTextMinorHint.setText(R.string.faEnergy);
        }
        else
        {
            mTextMainHint.setText(R.string.faEnergy);
            mTextMinorHint.setText(R.string.steps);
        }

    }
}
