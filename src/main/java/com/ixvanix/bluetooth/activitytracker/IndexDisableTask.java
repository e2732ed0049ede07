package com.ixvanix.bluetooth.activitytracker;

class IndexDisableTask
    implements Runnable
{

    @Override
    public void run()
    {
        // Skipped if the tracker is not ready. Index and flag are fixed at construction.
        if(tracker.isReady())
            tracker.syncTask.writeUnreadMessage(index, enabled);
    }

    final MGActivityTracker tracker;

    final int index;

    final boolean enabled;

    IndexDisableTask(MGActivityTracker in_tracker, int idx, boolean isEnable)
    {
        tracker = in_tracker;
        index = idx;
        enabled = isEnable;
    }
}
