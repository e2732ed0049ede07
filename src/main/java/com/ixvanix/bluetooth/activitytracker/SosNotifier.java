package com.ixvanix.bluetooth.activitytracker;

import java.util.Set;

class SosNotifier
    implements Runnable
{

    @Override
    public void run()
    {
        // Every element of listeners must be an MGActivityTrackerListener, or the cast fails.
        for(MGActivityTrackerListener lis : (Set<MGActivityTrackerListener>) theMGATracker.listeners) {
            lis.onSOSTrigger();
        }
    }

    final MGActivityTracker theMGATracker;

    SosNotifier(MGActivityTracker tracker)
    {
        theMGATracker = tracker;
    }
}
