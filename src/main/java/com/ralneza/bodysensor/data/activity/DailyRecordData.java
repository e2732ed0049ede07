/*
 * One day's activity totals plus its goal; the chart classes count the day only when its main
 * value exceeds mGoal.
 */
package com.ralneza.bodysensor.data.activity;

import com.ralneza.bodysensor.util.UtilCalendar;

public class DailyRecordData extends ActivityRecordData {
    public int mGoal;

    public DailyRecordData(UtilCalendar timeStamp,int steps,double appEnergy,double cal,double dis,int goal)
    {
        super(timeStamp,steps,appEnergy,cal,dis);
        mGoal = goal;
    }
}
