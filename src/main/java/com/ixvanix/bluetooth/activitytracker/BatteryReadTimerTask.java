/*
 * TimerTask that calls the tracker's readBatteryLevel each time a Timer runs it, with no readiness
 * check.
 */
package com.ixvanix.bluetooth.activitytracker;

import java.util.TimerTask;

class BatteryReadTimerTask extends TimerTask
{

    @Override
    public void run()
    {
        tracker.readBatteryLevel();
    }

    final MGActivityTracker tracker;

    BatteryReadTimerTask(MGActivityTracker in_tracker)
    {
        tracker = in_tracker;
    }
}
