/*
 * Runnable that calls the tracker's syncTask.readFitnessFilter, and does nothing while the tracker
 * is not ready.
 */
package com.ixvanix.bluetooth.activitytracker;

class SyncStopTask
    implements Runnable
{

    @Override
    public void run()
    {
        if(tracker.isReady())
            tracker.syncTask.readFitnessFilter();
    }

    final MGActivityTracker tracker;

    SyncStopTask(MGActivityTracker in_tracker)
    {
        tracker = in_tracker;
    }
}
