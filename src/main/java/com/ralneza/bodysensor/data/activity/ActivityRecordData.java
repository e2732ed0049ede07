/*
 * Base type holding the timestamp and the step, energy, calorie and distance totals shared by
 * daily and hourly records.
 */
package com.ralneza.bodysensor.data.activity;

import com.ralneza.bodysensor.util.UtilCalendar;

public abstract class ActivityRecordData {
  public UtilCalendar mTimeStamp;
  public int mStep;
  public double  mAppEnergy;
  public double  mCalories;
  public double  mDistance;

  public ActivityRecordData(UtilCalendar timeStamp,int steps,double appEnergy,double cal,double dis){
    mTimeStamp=timeStamp;
    mStep=steps;
    mAppEnergy=appEnergy;
    mCalories=cal;
    mDistance=dis;
  }
}
