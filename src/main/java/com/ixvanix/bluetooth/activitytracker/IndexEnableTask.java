package com.ixvanix.bluetooth.activitytracker;

class IndexEnableTask
    implements Runnable
{

    @Override
    public void run()
    {
        // Skipped if the tracker is not ready. Count and flag are fixed at construction.
        if(tracker.isReady())
            tracker.syncTask.writeMissingCallNumber(count, enabled);
    }

    final MGActivityTracker tracker;

    final int count;

    final boolean enabled;

    IndexEnableTask(MGActivityTracker in_tracker, int in_count, boolean isEnable)
    {
        tracker = in_tracker;
        count = in_count;
        enabled = isEnable;
    }
}
