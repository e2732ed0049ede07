/*
 * Runnable that calls the tracker's syncTask.resetDevice, and does nothing while the tracker is
 * not ready.
 */
package com.ixvanix.bluetooth.activitytracker;

class ReadDeviceInfoTask
    implements Runnable
{

    @Override
    public void run()
    {
        if(tracker.isReady())
            tracker.syncTask.resetDevice();
    }

    final MGActivityTracker tracker;

    ReadDeviceInfoTask(MGActivityTracker in_tracker)
    {
        tracker = in_tracker;
    }
}
