/*
 * Runnable that calls the tracker's syncTask.runSync, and does nothing while the tracker is not
 * ready.
 */
package com.ixvanix.bluetooth.activitytracker;

class SyncStartTask
    implements Runnable
{

    @Override
    public void run()
    {
        if(tracker.isReady())
            tracker.syncTask.runSync();
    }

    final MGActivityTracker tracker;

    SyncStartTask(MGActivityTracker in_tracker)
    {
        tracker = in_tracker;
    }
}
