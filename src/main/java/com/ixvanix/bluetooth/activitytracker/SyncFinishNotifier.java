/*
 * Runnable that calls onSyncFinish on every listener in the tracker's listeners collection, in
 * iteration order.
 */
package com.ixvanix.bluetooth.activitytracker;

class SyncFinishNotifier
    implements Runnable
{

    @Override
    public void run()
    {
        for(MGActivityTrackerListener lis : theMGATracker.listeners) {
            lis.onSyncFinish();
        }
    }

    final MGActivityTracker theMGATracker;

    SyncFinishNotifier(MGActivityTracker tracker)
    {
        theMGATracker = tracker;
    }
}
