package com.ixvanix.bluetooth.activitytracker;

import java.util.Set;

class SmartKeyNotifier
    implements Runnable
{

    @Override
    public void run()
    {
        // Each element is cast to MGActivityTrackerListener. Any other element type throws
        // ClassCastException.
        for(MGActivityTrackerListener lis : (Set<MGActivityTrackerListener>) theMGATracker.listeners) {
            lis.onSmartKeyTrigger();
        }
    }

    final MGActivityTracker theMGATracker;

    SmartKeyNotifier(MGActivityTracker tracker)
    {
        theMGATracker = tracker;
    }
}
