/*
 * Runnable that reports one progress snapshot to every listener in the tracker's listeners through
 * onSyncProgressUpdate. Its current and total values are fixed at construction.
 */
package com.ixvanix.bluetooth.activitytracker;

class SyncProgressNotifier
    implements Runnable
{

    @Override
    public void run()
    {
        for(MGActivityTrackerListener lis : tracker.listeners) {
            lis.onSyncProgressUpdate(current, total);
        }
    }

    final int current;

    final MGActivityTracker tracker;

    final int total;

    SyncProgressNotifier(MGActivityTracker in_tracker, int in_current, int in_total)
    {
        tracker = in_tracker;
        current = in_current;
        total = in_total;
    }
}
