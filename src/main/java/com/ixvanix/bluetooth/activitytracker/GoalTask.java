package com.ixvanix.bluetooth.activitytracker;

class GoalTask
    implements Runnable
{

    @Override
    public void run()
    {
        // Skipped if the tracker is not ready. Index, type and flag are fixed at construction.
        if(tracker.isReady())
            tracker.syncTask.writeGoal(index, goalType, enabled);
    }

    final MGActivityTracker tracker;

    final int index;

    final GoalType goalType;

    final boolean enabled;

    GoalTask(MGActivityTracker in_tracker, int in_index, GoalType type, boolean isEnable)
    {
        tracker = in_tracker;
        index = in_index;
        goalType = type;
        enabled = isEnable;
    }
}
