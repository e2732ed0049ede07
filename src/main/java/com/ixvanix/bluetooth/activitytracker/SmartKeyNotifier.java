/*
 * Runnable that calls onSmartKeyTrigger on every listener in the tracker's listeners collection,
 * in iteration order.
 */
package com.ixvanix.bluetooth.activitytracker;

class SmartKeyNotifier
    implements Runnable
{

    @Override
    public void run()
    {
        for(MGActivityTrackerListener lis : theMGATracker.listeners) {
            lis.onSmartKeyTrigger();
        }
    }

    final MGActivityTracker theMGATracker;

    SmartKeyNotifier(MGActivityTracker tracker)
    {
        theMGATracker = tracker;
    }
}
