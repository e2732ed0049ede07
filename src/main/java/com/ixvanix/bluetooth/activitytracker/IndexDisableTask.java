package com.ixvanix.bluetooth.activitytracker;

class IndexDisableTask
    implements Runnable
{

    @Override
    public void run()
    {
        // Skipped if the tracker is not ready. Count and flag are fixed at construction.
        if(tracker.isReady())
            tracker.syncTask.writeUnreadMessage(count, enabled);
    }

    final MGActivityTracker tracker;

    final int count;

    final boolean enabled;

    IndexDisableTask(MGActivityTracker in_tracker, int in_count, boolean isEnable)
    {
        tracker = in_tracker;
        count = in_count;
        enabled = isEnable;
    }
}
