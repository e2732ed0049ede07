/*
 * Yearly sleep chart: sums the scores of each calendar month, counts the records per month, then
 * replaces each sum with its average, so the twelve slots hold monthly mean scores for the Yearly
 * sleep trend.
 */
package com.ralneza.bodysensor.data.sleep;

import android.content.Context;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DSleepData;
import com.ralneza.bodysensor.data.TrendPeriod;
import com.ralneza.bodysensor.data.TrendType;
import com.ralneza.bodysensor.ui.ViewTrendChart;
import com.ralneza.bodysensor.util.UtilCalendar;

import java.util.Calendar;
import java.util.List;

public class SleepYearlyChart extends SleepChartAdapter {

	public SleepYearlyChart(Context context, ViewTrendChart trendChart,
			UtilCalendar calendar) {
		super(context, trendChart, calendar);
	}

	@Override
	public void updateSleepChartData(List<DSleepData> mDSleepDatas) {
		ViewTrendChart.ViewChartData mChartData = new ViewTrendChart.ViewChartData(12, false);
		int iDataEachMonth[] = new int[12];
		for(int i=0; i<12; i++) {
			iDataEachMonth[i] = 0;
		}
		for (DSleepData sleepData : mDSleepDatas) {
			//aggregate daily data
			mSleepQuality.gatherDailySleepData(sleepData);
			
			// Calendar.MONTH is 0-based, so January is slot 0 and December slot 11.
			int iMonthIndex = sleepData.mDate.get(Calendar.MONTH);
			// -1 marks a month without data
			if (mChartData.mValues[iMonthIndex] == -1.0) {
				mChartData.mValues[iMonthIndex] = 0.0;
			}
			mChartData.mValues[iMonthIndex] = sleepData.mScore + mChartData.mValues[iMonthIndex];
			++iDataEachMonth[iMonthIndex];
		}
		for(int i=0; i<12; i++) {
			if(iDataEachMonth[i] > 0) {
				// Example: March records scoring 80 and 90 give slot 2 a sum of 170 and a count of
				// 2, averaged to 85; months with no records keep their starting value and leave
				// mIsValid untouched.
				mChartData.mValues[i] = mChartData.mValues[i] / (double) iDataEachMonth[i];
				mChartData.mIsValid = true;
			}
		}
		mViewTrendChart.setChartData(TrendType.Sleep, TrendPeriod.Yearly, mChartData);
	}

	@Override
	public String getStringFormat() {
		return mContext.getString(R.string.fsShareYear);
	}

}
