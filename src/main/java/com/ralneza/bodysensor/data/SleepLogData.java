/*
 * Holds one sleep-log entry: its id, the date it is filed under, and its start and stop times, all
 * set by the constructor.
 */
package com.ralneza.bodysensor.data;

import com.ralneza.bodysensor.util.UtilCalendar;

public class SleepLogData {
    public long _Id;
    public UtilCalendar mDate;
    public UtilCalendar mStartTime;
    public UtilCalendar mStopTime;

    public SleepLogData(long _id, UtilCalendar cal, UtilCalendar startTime,
            UtilCalendar stopTime) {
        _Id = _id;
        mDate = cal;
        mStartTime = startTime;
        mStopTime = stopTime;
    }
}
