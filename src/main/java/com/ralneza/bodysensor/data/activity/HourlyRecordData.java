/*
 * One hour's activity totals, using only the shared fields, with no goal of its own.
 */
package com.ralneza.bodysensor.data.activity;

import com.ralneza.bodysensor.util.UtilCalendar;

public class HourlyRecordData extends ActivityRecordData {

    public HourlyRecordData(UtilCalendar timeStamp,int steps,double appEnergy,double cal,double dis)
    {
        super(timeStamp,steps,appEnergy,cal,dis);

    }
}
