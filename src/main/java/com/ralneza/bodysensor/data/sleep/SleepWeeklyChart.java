/*
 * Weekly sleep chart: seven slots ordered Monday to Sunday, each holding the sleep score recorded
 * on that weekday, sent to the chart as the Weekly sleep trend.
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

public class SleepWeeklyChart extends SleepChartAdapter {

	public SleepWeeklyChart(Context context, ViewTrendChart trendChart,
			UtilCalendar calendar) {
		super(context, trendChart, calendar);
	}

	@Override
	public void updateSleepChartData(List<DSleepData> mDSleepDatas) {
		final int iDays = 7;
		ViewTrendChart.ViewChartData mChartData = new ViewTrendChart.ViewChartData(iDays, false);
		
		for (DSleepData sleepData : mDSleepDatas) {
			//aggregate daily data
			mSleepQuality.gatherDailySleepData(sleepData);
			
			//ViewChartData: mValues - 0 based, mDate.get: Sunday to Saturday: (1 to 7)
			int iWeekIndex = sleepData.mDate.get(Calendar.DAY_OF_WEEK);
			// Shifts to a Monday-first order: Monday (2) becomes 0, Saturday (7) becomes 5, and
			// Sunday (1) wraps to 6.
			iWeekIndex = iWeekIndex != 1 ? iWeekIndex - 2 : 6;
			// Records on the same weekday overwrite one another, so the last one in the list wins.
			mChartData.mValues[iWeekIndex] = sleepData.mScore;
			mChartData.mIsValid = true;			
		}
		mViewTrendChart.setChartData(TrendType.Sleep, TrendPeriod.Weekly, mChartData);
	}

	@Override
	public String getStringFormat() {
		return mContext.getString(R.string.fsShareWeek);
	}

}
