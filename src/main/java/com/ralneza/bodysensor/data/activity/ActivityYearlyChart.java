/*
 * Builds the yearly activity chart by summing each daily record's main value into its month's
 * slot, counting days above goal and adding all totals to a fresh ActivityInfo. The best month is
 * found only after every record has been summed, then the chart goes to the trend view.
 * updateStepAndEnergy shows those totals in thousands against the day count of the year, so it
 * must run after a chart update.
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

public class ActivityYearlyChart extends ActivityChartAdapter {

    /**
     * Set required references
     */
    public ActivityYearlyChart(Context context,View viewActivity, ViewTrendChart viewTrendChart, UtilCalendar uCal, OnSwipeTouchListener onSwipeTouchListener)
    {
        super(context, viewActivity, viewTrendChart, uCal, onSwipeTouchListener);
        // Uses the same span rule as the monthly chart: a span of 31,535,999 seconds gives 364 + 1
        // = 365. Here it serves only as the denominator of the goal text.
        mTotalDays = (int) (mCalendar.getLastSecondBYear().getDiffSeconds(mCalendar.getFirstSecondBYear()) / 86400) + 1;
    }

    @Override
    public void updateActivityChartData(List<? extends ActivityRecordData> records, boolean bStepGoal, double dStride, double dWeight) {

        mIsStepGoalType = bStepGoal;

        // There is one slot per month rather than per day, so mTotalDays does not size this chart.
        ViewTrendChart.ViewChartData chartData = new ViewTrendChart.ViewChartData(MONTH_OF_YEAR, true);
        double dMaxVal = -1.0;
        int nMaxMonth = -1;
        int nCountOfGoalHit = 0;
        mActivityInfo = new ActivityInfo();
        mActivityRecords = records;

        for (ActivityRecordData r : records) {
            DailyRecordData dayRecord = (DailyRecordData)r;
            double dValue = getMainValue(dayRecord.mStep, dayRecord.mAppEnergy);
            // Calendar.MONTH is zero-based, so January sums into slot 0 and December into slot 11.
            int nMonth = dayRecord.mTimeStamp.get(Calendar.MONTH);

            // A slot still at -1.0 is treated as having no data and is reset before its first
            // addition; for example, January days of 5000 and 7000 give 12000.
            if (chartData.mValues[nMonth] == -1.0) {
                chartData.mValues[nMonth] = 0.0;
            }

            chartData.mValues[nMonth] += dValue;

            // Goal hits are counted per day, not per month.
            if (dValue > dayRecord.mGoal) {
                nCountOfGoalHit++;
            }

            mActivityInfo.accumulateEnergy(dayRecord.mAppEnergy);
            mActivityInfo.accumulateSteps(dayRecord.mStep);
            mActivityInfo.accumulateCalories(dayRecord.mCalories);
            mActivityInfo.accumulateDistance(dayRecord.mDistance);
        }

        // The strict comparison from -1.0 skips months left at -1.0 and keeps the earliest of
        // equal sums.
        if (records.size() > 0) {
            for (int i = 0; i < MONTH_OF_YEAR; i++) {
                if (dMaxVal < chartData.mValues[i]) {
                    dMaxVal = chartData.mValues[i];
                    nMaxMonth = i;
                    chartData.mIsValid = true;
                }
            }
        } else {
            // With no records the best value is reported as 0 instead of -1, and the chart is not
            // marked valid.
            dMaxVal = 0;
            nMaxMonth = -1;
        }

        mActivityInfo.setMax(dMaxVal);
        mActivityInfo.setCountOfGoalHit(nCountOfGoalHit);
        chartData.mMaxValueIndex = nMaxMonth;

        mViewTrendChart.setChartData(TrendType.Activity, TrendPeriod.Yearly,
                chartData);
    }

    @Override
    public String getStringFormat() {
        return mContext.getString(R.string.faShareYear);
    }

    @Override
    public void updateStepAndEnergy() {
        mTextBest.setText(mContext.getString(R.string.space)
                + mContext.getString(R.string.trend_best_month) + " : "
                + Integer.toString((int) mActivityInfo.getMaxValue()));
        // Shows goal-hit days over days in the span, for example 120/365.
        mTextActivityGoal.setText(String.format("%d/%d",
                mActivityInfo.getCountOfGoalHit(), mTotalDays));

        // The cast happens before the integer division, so 1,234,567 shows as 1234.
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
