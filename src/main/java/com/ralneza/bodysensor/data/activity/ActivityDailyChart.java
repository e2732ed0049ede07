/*
 * Shows one day of activity as 24 hourly bars with the day's totals. The constructor spans the
 * time hint from the calendar day's first to last second and registers itself as the hint
 * listener. updateActivityChartData places each record in the slot for its hour, tracks the peak
 * hour, and derives calories and distance from total steps with the stride and weight. When the
 * user moves the time hint, the panel texts are recomputed from the stored records up to that
 * hour. A hint of -1 restores the whole-day totals.
 */
package com.ralneza.bodysensor.data.activity;

import android.content.Context;
import android.view.View;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.TrendPeriod;
import com.ralneza.bodysensor.data.TrendType;
import com.ralneza.bodysensor.ui.OnSwipeTouchListener;
import com.ralneza.bodysensor.ui.ViewTrendChart;
import com.ralneza.bodysensor.util.UtilCVT;
import com.ralneza.bodysensor.util.UtilCalendar;

import java.util.Calendar;
import java.util.List;

public class ActivityDailyChart extends ActivityChartAdapter implements ViewTrendChart.OnTimeHintListener {
	/**
	 * -1 means the whole day is shown. Otherwise it holds the last hour included in the partial
	 * totals.
	 */
	private int mEndOfTimeHint = -1;
	/**
	 * Stays 0 until setDailyGoal is called, and the goal percentage then shows 0% rather than
	 * dividing by zero.
	 */
	private int mDailyGoal;
	
	public ActivityDailyChart(Context context, View rootView, ViewTrendChart trendChart, UtilCalendar cal, OnSwipeTouchListener listener) {
		super(context, rootView, trendChart, cal, listener);
		mTotalDays = 1;
		mMainValue = 0;
		mMinorValue = 0;
		mViewTrendChart.drawTimeHint(mCalendar.getFirstSecondBDay().getUnixTime(), mCalendar.getLastSecondBDay().getUnixTime());
		mViewTrendChart.setOnTimeHintListener(this);
	}
	
	public void setDailyGoal(int goal) {
		mDailyGoal = goal;
	}
	
	@Override
	public void updateActivityChartData(List<? extends ActivityRecordData> records, boolean isStepGoalType, double stride, double weight) {
		mIsStepGoalType = isStepGoalType;
		// max starts at -1, so the first record wins even with a value of 0 and marks the chart
		// valid. With no records, the chart stays invalid and the max index stays -1.
		double max = -1;
		int maxHourIndex = -1;
		mActivityInfo = new ActivityInfo();
		final int VALUE_COUNT = 24;
		ViewTrendChart.ViewChartData chartData = new ViewTrendChart.ViewChartData(VALUE_COUNT, true);
		mActivityRecords = records;
		for (ActivityRecordData record : records) {
			int hour = record.mTimeStamp.get(Calendar.HOUR_OF_DAY);
			mActivityInfo.accumulateEnergy(record.mAppEnergy);
			mActivityInfo.accumulateSteps(record.mStep);
			double mainValue = getMainValue(record.mStep, record.mAppEnergy);
			if(max < mainValue) {
				max = mainValue;
				maxHourIndex = hour;
				chartData.mIsValid = true;
			}
			// If two records share an hour, the slot keeps only the later record's value, while
			// the totals above include both.
			chartData.mValues[hour] = mainValue;
		}
		mActivityInfo.setMax(max);
		// Only energy and steps were accumulated above. Calories and distance come from the step
		// total through the stride and weight formulas.
		mActivityInfo.calculateCalories(stride, weight);
		mActivityInfo.calculateDistance(stride);
		chartData.mMaxValueIndex = maxHourIndex;
		mViewTrendChart.setChartData(TrendType.Activity, TrendPeriod.Daily, chartData);
	}

	@Override
	public String getStringFormat() {
		return mContext.getString(R.string.faShareDay);
	}

	@Override
	public void updateStepAndEnergy() {
		mTextBest.setText(mContext.getString(R.string.space)+ mContext.getString(R.string.trend_best_hour) + " : " + Integer.toString((int)mActivityInfo.getMaxValue()));
		// Percentage of the daily goal from the main sum, e.g. 5000 steps against a 10000 goal
		// gives 50%.
		double goal = mDailyGoal>0?(mMainValue/mDailyGoal*100):0;
		mTextActivityGoal.setText(String.valueOf((int)(goal))+"%");
		mTextActivityMain.setText(Integer.toString((int)mMainValue));
		mTextActivityMinor.setText(Integer.toString((int)mMinorValue));
		if(mIsStepGoalType) {
			mTextMainHint.setText(R.string.steps);
			mTextMinorHint.setText(R.string.faEnergy);
		}else {
			mTextMainHint.setText(R.string.faEnergy);
			mTextMinorHint.setText(R.string.steps);
		}
	}

	@Override
	public void onTimeHintUpdated(float timeHint) {
		//Show All
		if(timeHint == -1){
			mEndOfTimeHint = -1;
			updateTotalDetails();
		}else {
			int offset=0;
			// timeHint is a fraction of the day, so 0.5 gives hour 12. The details then sum the
			// records of the hours up to that one.
			offset = (int)(timeHint*24);
			// Recomputes only when the hour changes, so small drags within one hour do no work. A
			// hint of 1.0 gives 24, which includes hours 0–23.
			if(mEndOfTimeHint != offset) {
				mEndOfTimeHint = offset;
				updateDetailsByTime();
			}
		}
	}
	
	//Update the details up to the selected hour since the size of the list is limited and small
	private void updateDetailsByTime() {
		int totalSteps=0;
		double totalEnergy=0;
		double totalCalories=0;
		double totalDistance=0;
		// Inclusive bound: a record of the selected hour counts.
		for(ActivityRecordData data : mActivityRecords) {
			if(data.mTimeStamp.get(Calendar.HOUR_OF_DAY) > mEndOfTimeHint)
				continue;
			totalSteps+=data.mStep;
			totalEnergy+=data.mAppEnergy;
			// These partial sums use each record's own calories and distance, not the stride
			// formula behind the whole-day totals. Even a full range can therefore show different
			// figures.
			totalCalories+=data.mCalories;
			totalDistance+=data.mDistance;
		}
		double mainValue;
		if(mIsStepGoalType) {
			mainValue = totalSteps;
			mTextActivityMain.setText(Integer.toString(totalSteps));
			mTextActivityMinor.setText(Integer.toString((int)totalEnergy));
		}else {
			mainValue = totalEnergy;
			mTextActivityMain.setText(Integer.toString((int)totalEnergy));
			mTextActivityMinor.setText(Integer.toString(totalSteps));
		}
		
		// The same goal formula as the whole-day view, applied to the partial main value, with 0%
		// when no goal is set.
		double goal = mDailyGoal>0?(mainValue/mDailyGoal*100):0;
		mTextActivityGoal.setText(String.valueOf((int)(goal))+"%");		
        mTextActivityCalories.setText(Integer.toString((int)totalCalories));
        String strDistance;
		if(mIsMetric){
			strDistance =  getDistanceString(totalDistance);
			mTextActivityDistance.setText(strDistance);
		}else{
			strDistance = getDistanceString(UtilCVT.kmToMile(totalDistance));
			mTextActivityDistance.setText(strDistance);
		}
	}
}
