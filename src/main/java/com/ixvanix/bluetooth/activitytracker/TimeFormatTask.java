/*
 * Runnable that writes a TimeFormatType, fixed at construction, through the tracker's
 * syncTask.writeTimeFormat. It does nothing if the tracker is not ready.
 */
package com.ixvanix.bluetooth.activitytracker;

class TimeFormatTask
    implements Runnable
{

    @Override
    public void run()
    {
        if(tracker.isReady())
            tracker.syncTask.writeTimeFormat(format);
    }

    final MGActivityTracker tracker;

    final TimeFormatType format;

    TimeFormatTask(MGActivityTracker in_tracker, TimeFormatType type)
    {
        tracker = in_tracker;
        format = type;
    }
}
