package com.ralneza.bodysensor.data.heart;

/**
 * The maximum, minimum and average heart rate of one chart column. Made without values, it marks
 * a column with no readings.
 */
public class HeartRateTrendData {
	private final boolean mIsValid;
	private int mMax;
	private int mMin;
	private int mAvg;

	public HeartRateTrendData() {
		mIsValid = false;
	}

	public HeartRateTrendData(int max, int min, int avg) {
		mIsValid = true;
		mMax = max;
		mMin = min;
		mAvg = avg;
	}

	public boolean isValid() {
		return mIsValid;
	}

	public int getMax() {
		return mMax;
	}

	public int getMin() {
		return mMin;
	}

	public int getAvg() {
		return mAvg;
	}
}
