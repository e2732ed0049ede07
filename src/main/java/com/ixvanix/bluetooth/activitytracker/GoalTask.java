package com.ixvanix.bluetooth.activitytracker;

class GoalTask
    implements Runnable
{

    @Override
    public void run()
    {
        // Skipped if the tracker is not ready. Goal, type and flag are fixed at construction.
        if(tracker.isReady())
            tracker.syncTask.writeGoal(goal, goalType, enabled);
    }

    final MGActivityTracker tracker;

    final int goal;

    final GoalType goalType;

    final boolean enabled;

    GoalTask(MGActivityTracker in_tracker, int in_goal, GoalType type, boolean isEnable)
    {
        tracker = in_tracker;
        goal = in_goal;
        goalType = type;
        enabled = isEnable;
    }
}
