/*
 * Runnable that calls the tracker's syncTask.sendImmediateAlert, and does nothing while the
 * tracker is not ready.
 */
package com.ixvanix.bluetooth.activitytracker;

class ReadSleepTask
    implements Runnable
{

    @Override
    public void run()
    {
        if(tracker.isReady())
            tracker.syncTask.sendImmediateAlert();
    }

    final MGActivityTracker tracker;

    ReadSleepTask(MGActivityTracker in_tracker)
    {
        tracker = in_tracker;
    }
}
