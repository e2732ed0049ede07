/*
 * Runnable that calls onSOSTrigger on every listener in the tracker's listeners collection, in
 * iteration order.
 */
package com.ixvanix.bluetooth.activitytracker;

class SosNotifier
    implements Runnable
{

    @Override
    public void run()
    {
        for(MGActivityTrackerListener lis : theMGATracker.listeners) {
            lis.onSOSTrigger();
        }
    }

    final MGActivityTracker theMGATracker;

    SosNotifier(MGActivityTracker tracker)
    {
        theMGATracker = tracker;
    }
}
