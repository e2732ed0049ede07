/*
 * Base for sleep trend charts: subclasses turn a list of daily sleep records into ViewTrendChart
 * data for one period and push it to the chart. Every record is also added into the shared
 * SleepQuality totals, which callers read through getSleepQuality and can average with divide.
 */
package com.ralneza.bodysensor.data.sleep;

import android.content.Context;

import com.ralneza.bodysensor.data.DSleepData;
import com.ralneza.bodysensor.ui.ViewTrendChart;
import com.ralneza.bodysensor.util.UtilCalendar;

import java.util.List;

public abstract class SleepChartAdapter {
	protected Context mContext;
	protected ViewTrendChart mViewTrendChart;
	protected UtilCalendar mCalendar;
	protected SleepQuality mSleepQuality;
	
	public SleepChartAdapter(Context context, ViewTrendChart trendChart, UtilCalendar calendar) {
		mContext = context;
		mViewTrendChart = trendChart;
		mCalendar = calendar;
		// Created once per adapter, so each updateSleepChartData call adds into the same running
		// totals.
		mSleepQuality = new SleepQuality();
	}
	
	public abstract void updateSleepChartData(List<DSleepData> sleepDatas);
	public SleepQuality getSleepQuality() {
		return mSleepQuality;
	}
	
	public abstract String getStringFormat();

	public class SleepQuality {
		private double duration = 0, efficiency = 0, awake = 0;
		
		public void gatherDailySleepData(DSleepData sleepData) {
			//aggregate daily data
			duration += sleepData.mDuration;
			efficiency += sleepData.mScore;
			awake += sleepData.mTimesWoke;
		}
		
		/**
		 * Turns the sums into per-record averages when given the record count; a count of 0 makes
		 * each total NaN or infinite under double division.
		 */
		public void divide(int number) {
			duration /= number;
			efficiency /= number;
			awake /= number;
		}
		
		public double getDuration() {
			return duration;
		}
		
		public double getEfficiency() {
			return efficiency;
		}
		
		public double getAwake() {
			return awake;
		}
	}
}
