package com.ixvanix.bluetooth.activitytracker;

class ProgressRangeTask
    implements Runnable
{               

    @Override
    public void run()
    {
        // Skipped if the tracker is not ready. Both values are passed in constructor order.
        if(tracker.isReady())
            tracker.syncTask.writeUserSetting(first, second);
    }

    final int first;

    final MGActivityTracker tracker;

    final int second; 

    ProgressRangeTask(MGActivityTracker in_tracker, int value1, int value2)
    {
        tracker = in_tracker;
        first = value1;
        second = value2;
    }
}
