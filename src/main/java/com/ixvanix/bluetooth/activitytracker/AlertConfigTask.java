/*
 * Runnable that carries one set of alert settings and passes them to the tracker's
 * syncTask.writeAlertSetting when run. The settings are a weekly alarm mask and time, three task
 * dates, and a move-alert window with its enabled flag.
 */
package com.ixvanix.bluetooth.activitytracker;

import java.util.Date;

class AlertConfigTask
    implements Runnable
{

    @Override
    public void run()
    {
        // Nothing is written while the tracker is not ready. The arguments follow the
        // constructor's order, not the order the fields are declared in.
        if(tracker.isReady())
            tracker.syncTask.writeAlertSetting(weeklyAlarmMask, weeklyAlarmTime, task1Date, task2Date, task3Date, moveAlertEnabled, moveAlertStart, moveAlertEnd);
    }

    final MGActivityTracker tracker;

    final int weeklyAlarmMask;

    final AlertTime weeklyAlarmTime;

    final AlertTime moveAlertStart;

    final Date task1Date;

    final Date task2Date;

    final Date task3Date;

    final AlertTime moveAlertEnd;

    final boolean moveAlertEnabled;
    
    AlertConfigTask(MGActivityTracker in_tracker, int weeklyAlarmMask, AlertTime weeklyAlarmTime, Date task1Date, Date task2Date, Date task3Date, boolean moveAlertEnabled, AlertTime moveAlertStart, AlertTime moveAlertEnd)
    {
        tracker = in_tracker;
        this.weeklyAlarmMask = weeklyAlarmMask;
        this.weeklyAlarmTime = weeklyAlarmTime;
        this.task1Date = task1Date;
        this.task2Date = task2Date;
        this.task3Date = task3Date;
        this.moveAlertEnabled = moveAlertEnabled;
        this.moveAlertStart = moveAlertStart;
        this.moveAlertEnd = moveAlertEnd;
    }
}
