/*
 * Runnable that writes a FitnessType, fixed at construction, through the tracker's
 * syncTask.writeFitnessFilter. It does nothing if the tracker is not ready.
 */
package com.ixvanix.bluetooth.activitytracker;

class FitnessTypeTask
    implements Runnable
{

    @Override
    public void run()
    {
        if(tracker.isReady())
            tracker.syncTask.writeFitnessFilter(fitnessType);
    }

    final MGActivityTracker tracker;

    final FitnessType fitnessType;

    FitnessTypeTask(MGActivityTracker in_tracker,FitnessType type)
    {
        tracker = in_tracker;
        fitnessType = type;
    }
}
