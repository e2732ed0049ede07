/*
 * Sync task that writes a RequestSyncCommand before the base startSync runs. When a sync starts,
 * it writes the given date as a SetCurrentTimeCommand.
 */
package com.ixvanix.bluetooth.activitytracker;

import com.ixvanix.bluetooth.command.activity_tracker.RequestSyncCommand;
import com.ixvanix.bluetooth.command.activity_tracker.SetCurrentTimeCommand;

import java.util.Date;

public class DailyActivitySync extends TrackerSyncTask
{
    public DailyActivitySync(MGActivityTracker in_tracker)
    {
        super(in_tracker);
    }

    @Override
    public void startSync()
    {
        // This write comes before the base sync logic runs.
        new RequestSyncCommand(tracker).write();
        super.startSync();
    }

    @Override
    protected void onSyncStart(Date d)
    {
        new SetCurrentTimeCommand(tracker, d).write();
    }
}
