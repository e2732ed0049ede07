/*
 * Runnable that sends a stride and a weight, fixed at construction, to the tracker's
 * syncTask.writeUserSetting in that order. Nothing is written while the tracker is not ready.
 */
package com.ixvanix.bluetooth.activitytracker;

class ProgressRangeTask
    implements Runnable
{               

    @Override
    public void run()
    {
        if(tracker.isReady())
            tracker.syncTask.writeUserSetting(stride, weight);
    }

    final int stride;

    final MGActivityTracker tracker;

    final int weight; 

    ProgressRangeTask(MGActivityTracker in_tracker, int stride, int weight)
    {
        tracker = in_tracker;
        this.stride = stride;
        this.weight = weight;
    }
}
