package com.ixvanix.bluetooth.activitytracker;

import java.util.Set;

class SyncFinishNotifier
    implements Runnable
{

    @Override
    public void run()
    {
        // Each element is cast to MGActivityTrackerListener. Any other element type throws
        // ClassCastException.
        for(MGActivityTrackerListener lis : (Set<MGActivityTrackerListener>) theMGATracker.listeners) {
            lis.onSyncFinish();
        }
    }

    final MGActivityTracker theMGATracker;

    SyncFinishNotifier(MGActivityTracker tracker)
    {
        theMGATracker = tracker;
    }
}
