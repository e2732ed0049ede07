/*
 * Builds the monthly activity chart. updateActivityChartData puts one value per day of the month
 * into a chart data object, tracks the best day and goal hits, and sums totals into a fresh
 * ActivityInfo before handing the chart to the trend view. updateStepAndEnergy renders text from
 * that state, so it must run after a chart update.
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

public class ActivityMonthlyChart extends ActivityChartAdapter {

    /**
     * Set required references
     */
    public ActivityMonthlyChart(Context context, View viewActivity, ViewTrendChart viewTrendChart, UtilCalendar uCal, OnSwipeTouchListener onSwipeTouchListener) {
        super(context, viewActivity, viewTrendChart, uCal, onSwipeTouchListener);

        // The day count is the second difference between the month bounds, integer-divided by
        // 86400, plus one; a span of 2,591,999 seconds gives 29 + 1 = 30 slots.
        mTotalDays = (int) (mCalendar.getLastSecondBMonth().getDiffSeconds(mCalendar.getFirstSecondBMonth()) / 86400) + 1;
    }

    @Override
    public void updateActivityChartData(List<? extends ActivityRecordData> records, boolean bStepGoal, double dStride, double dWeight) {
        mIsStepGoalType = bStepGoal;
        int i, nMax = -1, nCountOfGoalHit = 0;
        double dMaxVal = -1.0;
        ViewTrendChart.ViewChartData chartData = new ViewTrendChart.ViewChartData(mTotalDays, true);
        mActivityInfo = new ActivityInfo();
        mActivityRecords = records;

        for (ActivityRecordData r : records) {
            // Every record must be a DailyRecordData, or this cast fails.
            DailyRecordData dayRecord = (DailyRecordData)r;

            // Day of month is 1-based, so the 15th lands in slot 14.
            i = dayRecord.mTimeStamp.get(Calendar.DAY_OF_MONTH) - 1;

            double dValue = getMainValue(dayRecord.mStep, dayRecord.mAppEnergy);

            // The comparison is strict and starts from -1.0, so the first of equal values keeps
            // the max index. With an empty list the index stays -1 and the chart is never marked
            // valid.
            if (dMaxVal < dValue) {
                dMaxVal = dValue;
                nMax = i;
                chartData.mIsValid = true;
            }

            // A day counts only when its value is strictly above its goal.
            if (dValue > dayRecord.mGoal) {
                nCountOfGoalHit++;
            }

            mActivityInfo.accumulateEnergy(dayRecord.mAppEnergy);
            mActivityInfo.accumulateSteps(dayRecord.mStep);
            mActivityInfo.accumulateCalories(dayRecord.mCalories);
            mActivityInfo.accumulateDistance(dayRecord.mDistance);

            // A second record for the same day overwrites this slot, yet it is still added to the
            // totals above.
            chartData.mValues[i] = dValue;
            chartData.mGoals[i] = dayRecord.mGoal;
        }

        mActivityInfo.setMax(dMaxVal);
        mActivityInfo.setCountOfGoalHit(nCountOfGoalHit);
        chartData.mMaxValueIndex = nMax;

        mViewTrendChart.setChartData(TrendType.Activity, TrendPeriod.Monthly, chartData);
    }

    @Override
    public String getStringFormat() {
        return mContext.getString(R.string.faShareMonth);
    }

    @Override
    public void updateStepAndEnergy() {
        mTextBest.setText(mContext.getString(R.string.space)
                + mContext.getString(R.string.trend_best_day) + " : "
                + Integer.toString((int) mActivityInfo.getMaxValue()));
        mTextActivityGoal.setText(String.format("%d/%d",
                mActivityInfo.getCountOfGoalHit(), mTotalDays));

        // The cast applies before the integer division, so 12,345 shows as 12.
        mTextActivityMain.setText(Integer.toString((int) mMainValue/1000));
        mTextActivityMinor.setText(Integer.toString((int)mMinorValue/1000));

        if(mIsStepGoalType)
        {
            mTextMainHint.setText(R.string.steps_k);
            mTextMinorHint.setText(R.string.fa_energy_k);
        }
        else
        {
            mTextMainHint.setText(R.string.fa_energy_k);
            mTextMinorHint.setText(R.string.steps_k);
        }
    }
}
