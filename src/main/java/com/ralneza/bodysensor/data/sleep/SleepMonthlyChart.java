/*
 * Monthly sleep chart: one slot per day of the current month, each holding that day's sleep score,
 * sent to the chart as the Monthly sleep trend.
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

public class SleepMonthlyChart extends SleepChartAdapter {

	public SleepMonthlyChart(Context context, ViewTrendChart trendChart,
			UtilCalendar calendar) {
		super(context, trendChart, calendar);
	}

	@Override
	public void updateSleepChartData(List<DSleepData> mDSleepDatas) {
		// Day count from the month's first to last second: for a 30-day month a gap of 2591999
		// seconds, divided by 86400 in integer math, gives 29, plus 1 gives 30 slots.
		int iDays = mCalendar.getLastSecondBMonth().getDiffSeconds(mCalendar.getFirstSecondBMonth()) / 86400 + 1;
		ViewTrendChart.ViewChartData mChartData = new ViewTrendChart.ViewChartData(iDays, false);
		for (DSleepData sleepData : mDSleepDatas) {
			//aggregate daily data
			mSleepQuality.gatherDailySleepData(sleepData);
			
			//ViewChartData: mValues - 0 based, one entry per day of the month
			int iDayIndex = sleepData.mDate.get(Calendar.DAY_OF_MONTH) - 1;
			// Day 1 goes to slot 0 and day 31 to slot 30; a second record for the same day
			// overwrites the first.
			mChartData.mValues[iDayIndex] = sleepData.mScore;
			mChartData.mIsValid = true;
		}
		mViewTrendChart.setChartData(TrendType.Sleep, TrendPeriod.Monthly, mChartData);
	}

	@Override
	public String getStringFormat() {
		return mContext.getString(R.string.fsShareMonth);
	}

}
