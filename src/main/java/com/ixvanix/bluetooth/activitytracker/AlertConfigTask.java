package com.ixvanix.bluetooth.activitytracker;

import java.util.Date;

class AlertConfigTask
    implements Runnable
{

    @Override
    public void run()
    {
        // Skipped if the tracker is not ready. Fields are passed in the same order as the
        // constructor arguments, not their declaration order.
        if(tracker.isReady())
            tracker.syncTask.writeAlertSetting(index, primaryAlert, startDate, endDate, limitDate, enabled, secondaryAlert, tertiaryAlert);
    }

    final MGActivityTracker tracker;

    final int index;

    final AlertTime primaryAlert;

    final AlertTime secondaryAlert;

    final Date startDate;

    final Date endDate;

    final Date limitDate;

    final AlertTime tertiaryAlert;

    final boolean enabled;
    
    AlertConfigTask(MGActivityTracker in_tracker, int idx, AlertTime primary, Date start, Date finish, Date limit, boolean isEnable, AlertTime secondary, AlertTime tertiary)
    {
        tracker = in_tracker;
        index = idx;
        primaryAlert = primary;
        startDate = start;
        endDate = finish;
        limitDate = limit;
        enabled = isEnable;
        secondaryAlert = secondary;
        tertiaryAlert = tertiary;
    }
}
