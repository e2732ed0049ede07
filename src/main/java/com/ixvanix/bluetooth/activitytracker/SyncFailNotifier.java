/*
 * Runnable that calls onSyncFail on every listener in the tracker's listeners collection, in
 * iteration order.
 */
package com.ixvanix.bluetooth.activitytracker;

class SyncFailNotifier
    implements Runnable
{

    @Override
    public void run()
    {
        for(MGActivityTrackerListener lis : theMGATracker.listeners) {
            lis.onSyncFail();
        }
    }

    final MGActivityTracker theMGATracker;

    SyncFailNotifier(MGActivityTracker tracker)
    {
        theMGATracker = tracker;
    }
}
