/*
 * Runnable that calls the tracker's syncTask.readCurrentHourlyActivity, and does nothing while the
 * tracker is not ready.
 */
package com.ixvanix.bluetooth.activitytracker;

class ReadStatusTask
    implements Runnable
{

    @Override
    public void run()
    {
        if(tracker.isReady())
            tracker.syncTask.readCurrentHourlyActivity();
    }

    final MGActivityTracker tracker;

    ReadStatusTask(MGActivityTracker in_tracker)
    {
        tracker = in_tracker;
    }
}
