package com.ralneza.bodysensor.data;

import com.ralneza.bodysensor.util.UtilCalendar;

/**
 * The summary of one night: mDate is the local midnight of the day the night ends, mDuration the
 * minutes of its longest sleep log, mScore 0 to 100 and mTimesWoke the awake hours.
 */
public class DSleepData {
	public UtilCalendar mDate;
	public int mDuration;
	public double mScore;
	public int mTimesWoke;

	public DSleepData(UtilCalendar date, int duration, double score, int timesWoke) {
		mDate = date;
		mDuration = duration;
		mScore = score;
		mTimesWoke = timesWoke;
	}
}
