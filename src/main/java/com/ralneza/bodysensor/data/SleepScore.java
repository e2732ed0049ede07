/*
 * One night's score record. The constructor sets the date and start/stop times; the duration,
 * score, wake count and movement list stay 0 or null until assigned.
 */
package com.ralneza.bodysensor.data;

import com.ralneza.bodysensor.util.UtilCalendar;

import java.util.List;

public class SleepScore {
    public SleepScore(UtilCalendar cal, UtilCalendar start, UtilCalendar stop) {
        mDate = cal;
        mStartTime = start;
        mStopTime = stop;
    }

    public UtilCalendar mDate;
    public UtilCalendar mStartTime;
    public UtilCalendar mStopTime;
    public int mDiffMinute;
    public double mSleepScore;
    public int mTimesWoke;
    public List<SleepMoveData> mListSleepMove;
}
