/*
 * Base class for the activity trend views, which turns record lists into a chart plus a panel of
 * total texts. A subclass's updateActivityChartData fills mActivityInfo and feeds each record
 * through getMainValue, which adds to the main and minor running sums. updateTotalDetails then
 * binds the TextViews, writes calories and distance, and calls the subclass's updateStepAndEnergy.
 * getShareString reads mActivityInfo and the distance text, so it needs data loaded and the
 * distance text written first. Without that, it throws on a null mActivityInfo or shares an empty
 * distance.
 */
package com.ralneza.bodysensor.data.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.ui.OnSwipeTouchListener;
import com.ralneza.bodysensor.ui.ViewTrendChart;
import com.ralneza.bodysensor.util.UtilCVT;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilFormula;
import com.ixvanix.bluetooth.activitytracker.UnitType;

import java.util.List;

public abstract class ActivityChartAdapter {
	/**
	 * A non-static inner class, so each instance belongs to an adapter. Energy and steps are
	 * summed record by record. The calculate methods then derive calories and distance from the
	 * step total, replacing whatever those totals held.
	 */
	public class ActivityInfo {
		/**
		 * the max value in the specific period
		 */
		private double maxValue = 0;
		private int countOfGoalHit = 0;
		private double totalDistance = 0;
		private double totalCalories = 0;
		private double totalSteps = 0;
		private double totalEnergy = 0;
		
		public void setMax(double value) {
			this.maxValue = value;
		}
		
		public void setCountOfGoalHit(int value) {
			this.countOfGoalHit = value;
		}
		
		public void accumulateEnergy(double value) {
			totalEnergy += value;
		}
		
		public void accumulateSteps(double value) {
			totalSteps += value;
		}
		
		public void accumulateCalories(double value) {
			totalCalories += value;
		}
		
		public void accumulateDistance(double value) {
			totalDistance += value;
		}
		
		public void calculateCalories(double strideLength, double currentWeightKg) {
			// Steps are truncated to int before the formula, so a total of 1234.9 is computed as
			// 1234. Any calories accumulated earlier are overwritten, not added to.
			totalCalories = UtilFormula.calculateCalories((int)totalSteps, strideLength, currentWeightKg);
		}
		
		public void calculateDistance(double strideLength) {
			totalDistance = UtilFormula.calculateDistanceInKM((int)totalSteps, strideLength);
		}

		public double getMaxValue() {
			return maxValue;
		}

		public int getCountOfGoalHit() {
			return countOfGoalHit;
		}

		public double getTotalEnergy() {
			return totalEnergy;
		}
		
		public double getTotalSteps() {
			return totalSteps;
		}

		public double getTotalCalories() {
			return totalCalories;
		}

		public double getTotalDistance() {
			return totalDistance;
		}
	}
	
	public static final int DAY_OF_WEEK = 7;
	public static final int MONTH_OF_YEAR = 12;
	
	protected Context mContext;
	protected ViewTrendChart mViewTrendChart;
	/**
	 * Set to true here but always replaced in the constructor by the profile unit from shared
	 * preferences.
	 */
	protected boolean mIsMetric = true;
	
	protected int mTotalDays;
	protected boolean mIsStepGoalType;
	protected List<? extends ActivityRecordData> mActivityRecords;
	protected UtilCalendar mCalendar;
	/**
	 * Running sums that getMainValue adds to. Nothing in this class resets them, so a subclass
	 * must zero them before a fresh pass.
	 */
	protected double mMainValue;
	protected double mMinorValue;
	protected ActivityInfo mActivityInfo;
	
	/**
	 * Stays empty until updateDistance runs. getShareString inserts it as is.
	 */
	private String mStrDistance = "";
	private View mRootView;

	protected TextView mTextActivityMain,
						mTextActivityMinor,
						mTextActivityGoal,
						mTextActivityCalories,
						mTextActivityDistance,
						mTextBest,
						mTextMainHint,
						mTextMinorHint;
	
	public ActivityChartAdapter(Context context, View rootView, ViewTrendChart trendChart, UtilCalendar cal, OnSwipeTouchListener listener) {
		mContext = context;
		mRootView = rootView;
		mViewTrendChart = trendChart;
		mCalendar = cal;
		SharedPrefWrapper pref = SharedPrefWrapper.getInstance();
		// The unit is read once here, so a later change of the preference is not seen by this
		// adapter.
		mIsMetric = (pref.getProfileUnit()==UnitType.METRIC);
        mViewTrendChart.setOnTouchListener(listener);
	}
	
	abstract public void updateActivityChartData(List<? extends ActivityRecordData> records, boolean isStepGoalType, double stride, double weight);
	abstract protected String getStringFormat() ;
	abstract protected void updateStepAndEnergy();
	
	/**
	 * Routes the two values by goal type. For step=500, energy=20 with a step goal, main grows by
	 * 500, minor by 20, and 500 is returned. With an energy goal, main grows by 20, minor by 500,
	 * and 20 is returned.
	 */
	protected double getMainValue(double step, double energy) {
		double value = 0;
		if(mIsStepGoalType) {
			mMainValue += step;
			mMinorValue += energy;
			value = step;
		}else {
			mMainValue += energy;
			mMinorValue += step;
			value = energy;
		}
		return value;
	}
	
	public void updateTotalDetails() {
		// initView must come first: the next two calls write to TextViews that stay null until it
		// looks them up.
		initView(mRootView);
		updateCaloriesAndDistance();
		updateStepAndEnergy();
	}
	
	protected void initView(View rootView) {
		mTextBest = (TextView) rootView
				.findViewById(R.id.text_trend_best);
		mTextActivityGoal = (TextView) rootView
				.findViewById(R.id.text_trend_activity_goal);
		mTextActivityMain = (TextView) rootView
				.findViewById(R.id.text_trend_activity_main);
		mTextMainHint = (TextView) rootView
				.findViewById(R.id.text_trend_main_hint);
		mTextActivityMinor = (TextView) rootView
				.findViewById(R.id.text_trend_activity_minor);
		mTextMinorHint = (TextView) rootView
				.findViewById(R.id.text_trend_minor_hint);
		mTextActivityCalories = (TextView) rootView
				.findViewById(R.id.text_trend_activity_calories);
		mTextActivityDistance = (TextView) rootView
				.findViewById(R.id.text_trend_activity_distance);
	}
	
	public String getShareString() {
		// Arguments go in the order energy, steps, distance text, calories. A subclass's format
		// string must consume them in that order with matching types, and the numbers are
		// truncated to int.
		return String.format(getStringFormat(), (int)mActivityInfo.getTotalEnergy(), (int)mActivityInfo.getTotalSteps(), mStrDistance, (int)mActivityInfo.getTotalCalories());
	}
	
	public void updateCaloriesAndDistance() {
		mTextActivityCalories.setText(Integer.toString((int)mActivityInfo.getTotalCalories()));
		updateDistance();
	}
	
	/**
	 * The distance total is in kilometres. In imperial mode it goes through UtilCVT.kmToMile
	 * first, and the unit label follows the mode.
	 */
	private void updateDistance() {
		String strDistance;
		String strUnit;
		if(mIsMetric){
			strDistance = getDistanceString(mActivityInfo.getTotalDistance());
			strUnit = mContext.getString(R.string.km);
			mTextActivityDistance.setText(strDistance);
		}else{
			strDistance = getDistanceString(UtilCVT.kmToMile(mActivityInfo.getTotalDistance()));
			strUnit = mContext.getString(R.string.miles);
			mTextActivityDistance.setText(strDistance);
		}
		// Keeps the number and unit together for sharing, e.g. "3.25 km".
		mStrDistance = String.format("%s %s", strDistance, strUnit);
	}
	
	protected String getDistanceString(double distance) {
    	// UtilCVT.doubleToString gets 1 for distances above 100 and 2 otherwise. Exactly 100
    	// therefore takes the 2 branch.
    	if(distance > 100){
    		return UtilCVT.doubleToString(distance, 1);
    	}else {
    		return UtilCVT.doubleToString(distance, 2);
    	}
    }
}
