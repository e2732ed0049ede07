package com.ixvanix.bluetooth.activitytracker;

import java.util.Set;

class SyncFailNotifier
    implements Runnable
{

    @Override
    public void run()
    {
        // Every element of listeners must be an MGActivityTrackerListener, or the cast fails.
        for(MGActivityTrackerListener lis : (Set<MGActivityTrackerListener>) theMGATracker.listeners) {
            lis.onSyncFail();
        }
    }

    final MGActivityTracker theMGATracker;

    SyncFailNotifier(MGActivityTracker tracker)
    {
        theMGATracker = tracker;
    }
}
