/*
 * Runnable that passes a flag, fixed at construction, to the tracker's syncTask.setLinkLoss. It
 * does nothing when the tracker is not ready.
 */
package com.ixvanix.bluetooth.activitytracker;

class BooleanEnableTask
    implements Runnable
{

    @Override
    public void run()
    {
        if(tracker.isReady())
            tracker.syncTask.setLinkLoss(enabled);
    }

    final MGActivityTracker tracker;

    final boolean enabled;

    BooleanEnableTask(MGActivityTracker in_tracker,boolean isEnable)
    {
        tracker = in_tracker;
        enabled = isEnable;
    }
}
