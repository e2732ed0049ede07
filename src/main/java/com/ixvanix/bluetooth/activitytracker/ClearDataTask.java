/*
 * Runnable that calls the tracker's syncTask.sendAck when run, and does nothing if the tracker is
 * not ready.
 */
package com.ixvanix.bluetooth.activitytracker;

class ClearDataTask
    implements Runnable
{

    @Override
    public void run()
    {
        if(tracker.isReady())
            tracker.syncTask.sendAck();
    }

    final MGActivityTracker tracker;

    ClearDataTask(MGActivityTracker in_tracker)
    {
        tracker = in_tracker;
    }
}
