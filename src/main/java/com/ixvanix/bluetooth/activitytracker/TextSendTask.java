/*
 * Runnable that sends a text string, fixed at construction, to the tracker's
 * syncTask.writePhoneNotification. The call is skipped while the tracker is not ready.
 */
package com.ixvanix.bluetooth.activitytracker;

class TextSendTask
    implements Runnable
{

    @Override
    public void run()
    {
        if(tracker.isReady())
            tracker.syncTask.writePhoneNotification(text);
    }

    final MGActivityTracker tracker;

    final String text;

    TextSendTask(MGActivityTracker in_tracker, String in_text)
    {
        tracker = in_tracker;
        text = in_text;
    }
}
