package com.ixvanix.bluetooth.activitytracker;

import android.os.Handler;
import android.os.Message;

import com.ixvanix.bluetooth.command.activity_tracker.ActivityGoalCommand;
import com.ixvanix.bluetooth.command.activity_tracker.ReadHeartRateCommand;
import com.ixvanix.bluetooth.command.activity_tracker.SetCurrentDateCommand;
import com.ixvanix.bluetooth.util.DateUtil;
import com.ixvanix.bluetooth.util.LogUtil2;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Sync task that walks the hours between two dates and arms a 10 s timeout through a handler. When
 * the timeout fires, slowDownSync runs on this task.
 */
public class HourlyActivitySync extends TrackerSyncTask
{
    private Handler handler;

    public HourlyActivitySync(MGActivityTracker in_tracker)
    {
        super(in_tracker);
    }

    @Override
    public void runSync()
    {
        // The handler is created once and reused, so messages removed or sent later all go to the
        // same queue.
        if(handler == null)
            handler = new TimeoutHandler(this);

        // Drops any pending timeout so only one is ever queued.
        handler.removeMessages(0);

        speedUpSync();

        super.runSync();

        // The timeout is armed after the base sync returns: 10000 ms later, slowDownSync runs
        // unless the message is removed first.
        handler.sendEmptyMessageDelayed(0, 10000);
    }

    @Override
    protected void onSyncStart(Date d)
    {
        new SetCurrentDateCommand(tracker, d).write();
    }

    @Override
    protected boolean syncHourlyRecords(Date fromDate, Date to)
    {
        Date hour = DateUtil.startOfHour(fromDate);
        Date todayStart = DateUtil.startOfDay(to);
        // The loop starts at the start of the hour of fromDate and runs while to is after it. If a
        // check fails, the last-sync date stays at the previous hour.
        while(to.after(hour))
        {
            LogUtil2.debug(String.format("hourly sync date: %s", new Object[] {
                hour
            }));
            // 0x7e900 is 518400 s (6 days). Only hours within that distance of todayStart must pass
            // syncHourlyActivityRecord; others skip the check.
            if(DateUtil.secondsBetween(todayStart, hour) <= 0x7e900L && !syncHourlyActivityRecord(hour))
            {
                LogUtil2.debug("[Alex] syncHourlyActivityRecordWithDate fail");
                return false;
            }
            // 0x2a300 is 172800 s (2 days). Only those hours get the move check and slot reads;
            // older hours just count as done.
            if(DateUtil.secondsBetween(todayStart, hour) <= 0x2a300L)
                if(!syncHourlyMove(hour))
                {
                    LogUtil2.debug("[Alex] syncHourlyMoveWithDate fail");
                    return false;
                } else
                if(!syncHeartRateRecord(hour))
                {
                    LogUtil2.debug("[Alex] syncHeartRateRecordWithDate fail");
                    return false;
                }
            completedTasks += 1;
            tracker.notifySyncProgress(completedTasks, totalTasks);
            // Stored only after the hour succeeds, so a later run resumes after the last hour
            // completed.
            tracker.getDelegate().updateLastHourlySyncDate(tracker.getTargetAddress(), hour);
            hour = DateUtil.addHours(hour, 1);
        }
        return true;
    }

    private boolean requestHeartRateSlot(Date date, int slot)
    {
        return new ActivityGoalCommand(tracker, date, slot).write();
    }

    private boolean readHeartRateSlot(Date date, int slot)
    {
        return new ReadHeartRateCommand(tracker, date, slot).read();
    }

    protected boolean syncHeartRateRecord(Date d)
    {

        // Both commands run per slot, in slot order. The first failure stops the remaining slots.
        for(int slot = 0; slot < TrackerConstants.SLOT_COUNT; slot++)
        {
            if(!requestHeartRateSlot(d, slot))
                return false;
            if(!readHeartRateSlot(d, slot))
                return false;
        }

        return true;
    }

    @Override
    protected void abortSync()
    {
        super.abortSync();

        // An aborted sync still schedules slowDownSync 10 s later.
        handler.sendEmptyMessageDelayed(0, 10000);
    }

    /**
     * The weak reference keeps a queued timeout from holding the sync alive. If the owner was
     * collected, the message is ignored.
     */
    private static class TimeoutHandler extends Handler
    {
        private final WeakReference ownerRef;

        @Override
        public void handleMessage(Message msg)
        {
            HourlyActivitySync owner = (HourlyActivitySync)ownerRef.get();
            if(owner == null)
                return;

            switch(msg.what)
            {
                case 0:
                    owner.slowDownSync();
                    break;
                default:
                    break;
            }
        }

        public TimeoutHandler(HourlyActivitySync owner)
        {
            ownerRef = new WeakReference(owner);
        }
    }
}
