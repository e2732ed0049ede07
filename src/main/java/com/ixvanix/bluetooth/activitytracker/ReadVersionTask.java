/*
 * Runnable that calls the tracker's syncTask.findDevice, and does nothing while the tracker is not
 * ready.
 */
package com.ixvanix.bluetooth.activitytracker;

class ReadVersionTask
    implements Runnable
{

    @Override
    public void run()
    {
        if(tracker.isReady())
            tracker.syncTask.findDevice();
    }

    final MGActivityTracker tracker;

    ReadVersionTask(MGActivityTracker in_tracker)
    {
        tracker = in_tracker;
    }
}
