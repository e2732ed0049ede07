/*
 * Runnable that starts the tracker's sync by calling syncTask.startSync, with no check that the
 * tracker is ready.
 */
package com.ixvanix.bluetooth.activitytracker;

class AbortTask
    implements Runnable
{

    @Override
    public void run()
    {
        tracker.syncTask.startSync();
    }

    final MGActivityTracker tracker;

    AbortTask(MGActivityTracker in_tracker)
    {
        tracker = in_tracker;
    }
}
