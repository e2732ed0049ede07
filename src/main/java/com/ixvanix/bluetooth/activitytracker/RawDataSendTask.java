/*
 * Runnable that passes its byte array to syncTask.writeAdvertisingData when the tracker is ready.
 * The array is held by reference, not copied.
 */
package com.ixvanix.bluetooth.activitytracker;

class RawDataSendTask
    implements Runnable
{

    @Override
    public void run()
    {
        if(tracker.isReady())
            tracker.syncTask.writeAdvertisingData(data);
    }

    final MGActivityTracker tracker;

    final byte data[];

    RawDataSendTask(MGActivityTracker in_tracker, byte in_data[])
    {
        tracker = in_tracker;
        data = in_data;
    }
}
