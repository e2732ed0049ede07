/*
 * Drives the record download for one connection and wraps single device commands in protected
 * helpers that subclasses and queued tasks call. runSync finds where the daily and hourly passes
 * start, from the DB delegate or else the device's own last-sync date cached on the tracker. It
 * then totals the expected steps for progress and walks hour by hour and day by day. Each step
 * pairs a write that selects a time with a read that fetches it, chained with && so the read runs
 * only after the write succeeded. Progress, failure and finish go to the tracker's notify methods.
 */
package com.ixvanix.bluetooth.activitytracker;

import com.ixvanix.bluetooth.command.AlertLevel;
import com.ixvanix.bluetooth.command.activity_tracker.ActivityTrackerAckCommand;
import com.ixvanix.bluetooth.command.activity_tracker.ActivityTrackerNackCommand;
import com.ixvanix.bluetooth.command.activity_tracker.ClearDataCommand;
import com.ixvanix.bluetooth.command.activity_tracker.DisableDisplayCommand;
import com.ixvanix.bluetooth.command.activity_tracker.EnableDisplayCommand;
import com.ixvanix.bluetooth.command.activity_tracker.FitnessModeCommand;
import com.ixvanix.bluetooth.command.activity_tracker.GetHistoryCommand;
import com.ixvanix.bluetooth.command.activity_tracker.MoveRecordNotifyCommand;
import com.ixvanix.bluetooth.command.activity_tracker.ReadDailyEnergyCommand;
import com.ixvanix.bluetooth.command.activity_tracker.ReadFitnessFilterCommand;
import com.ixvanix.bluetooth.command.activity_tracker.ReadHourlyStatsCommand;
import com.ixvanix.bluetooth.command.activity_tracker.ReadLastSyncDateCommand;
import com.ixvanix.bluetooth.command.activity_tracker.RequestStatusCommand;
import com.ixvanix.bluetooth.command.activity_tracker.SetAlertCommand;
import com.ixvanix.bluetooth.command.activity_tracker.SetAlertExtendedCommand;
import com.ixvanix.bluetooth.command.activity_tracker.SetAlertScheduleCommand;
import com.ixvanix.bluetooth.command.activity_tracker.SetDateCommand;
import com.ixvanix.bluetooth.command.activity_tracker.SetDeviceNameCommand;
import com.ixvanix.bluetooth.command.activity_tracker.SetEnergyGoalCommand;
import com.ixvanix.bluetooth.command.activity_tracker.SetFeatureEnabledCommand;
import com.ixvanix.bluetooth.command.activity_tracker.SetMeasureModeCommand;
import com.ixvanix.bluetooth.command.activity_tracker.SetStepThresholdCommand;
import com.ixvanix.bluetooth.command.activity_tracker.SetTimeCommand;
import com.ixvanix.bluetooth.command.activity_tracker.SetUnitLanguageCommand;
import com.ixvanix.bluetooth.command.activity_tracker.TimeFormatCommand;
import com.ixvanix.bluetooth.command.activity_tracker.TriggerNotifyCommand;
import com.ixvanix.bluetooth.command.advertising.AdvertisingDataCommand;
import com.ixvanix.bluetooth.command.immediate_alert.ImmediateAlertCommand;
import com.ixvanix.bluetooth.command.link_loss.LinkLossCommand;
import com.ixvanix.bluetooth.util.DateUtil;
import com.ixvanix.bluetooth.util.LogUtil2;

import java.util.Date;

public abstract class TrackerSyncTask {
	/**
	 * Progress counter shared by both passes; runSync resets it to 0, and it rises once per hour
	 * or day stored.
	 */
	protected int completedTasks;
	/**
	 * Sum of the daily and hourly estimates set by runSync; used only in progress reports, never
	 * to stop a loop.
	 */
	protected int totalTasks;
	protected MGActivityTracker tracker;

	public TrackerSyncTask(MGActivityTracker tracker) {
		this.tracker = tracker;
	}

	protected boolean readFitnessFilter() {
		// The read runs only if the ClearDataCommand write succeeded; false from either ends the
		// chain.
		return requestFitnessFilter() && readFitnessFilterValue();
	}

	/**
	 * Runs the onSyncStart hook, registers TriggerNotifyCommand and turns on the tracker's
	 * one-minute battery timer, whose first read happens immediately.
	 */
	protected void startSync() {
		onSyncStart(new Date());
		new TriggerNotifyCommand(tracker).register();
		tracker.setBatteryTimerEnabled(true);
	}

	/**
	 * Hook called with the sync's start time; it is empty here, and DefaultSyncTask writes that
	 * time to the device.
	 */
	protected void onSyncStart(Date now) {
	}

	// sends the current hour and, when that succeeded, reads its stats into the current-hour
	// attributes
	protected void readCurrentHourlyActivity() {
		Date currentHourStart = DateUtil.currentHourStart();

		boolean hourPrepared = prepareHourRecord(currentHourStart);
		if (hourPrepared) {
			// Passing false reads without storing, whereas syncHourlyActivityRecord passes true to
			// store the record.
			readHourlyStats(false);
		}
	}

	protected void sendImmediateAlert() {
		new ImmediateAlertCommand(tracker, AlertLevel.HIGH_ALERT).write();
	}

	protected void findDevice() {
		new RequestStatusCommand(tracker).write();
	}

	protected void abortSync() {
		// Base failure handling only notifies listeners; DefaultSyncTask adds a delayed device
		// reset.
		tracker.notifySyncFail();
	}

	protected void setLinkLoss(boolean enabled) {
		// Enabled maps to MILD_ALERT and disabled maps to NO_ALERT.
		LinkLossCommand command = enabled? new LinkLossCommand(tracker, AlertLevel.MILD_ALERT) : new LinkLossCommand(tracker, AlertLevel.NO_ALERT);
		command.write();
	}

	/* activity-tracker related methods start */

	protected void writeStartSync() {
		new SetMeasureModeCommand(tracker).write();
	}

	protected void speedUpSync() {
		// DefaultSyncTask calls this before runSync; slowDownSync sends the matching
		// EnableDisplayCommand.
		new DisableDisplayCommand(tracker).write();
	}

	protected void slowDownSync() {
		new EnableDisplayCommand(tracker).write();
	}

	protected void resetDevice() {
		new ActivityTrackerNackCommand(tracker).write();
	}

	protected void sendAck() {
		new ActivityTrackerAckCommand(tracker).write();
	}

	protected void writeAdvertisingData(byte[]data) {
		new AdvertisingDataCommand(tracker, data).write();
	}

	protected void writeUserSetting(int stride, int weight) {
		new SetStepThresholdCommand(tracker, stride, weight).write();
	}

	protected void writeAlertSetting(int weeklyAlarmMask, AlertTime weeklyAlarmTime, Date task1Date, Date task2Date, Date task3Date,
			boolean moveAlertEnabled, AlertTime moveAlertStart, AlertTime moveAlertEnd) {
		new SetAlertScheduleCommand(tracker, weeklyAlarmMask, weeklyAlarmTime, task1Date, task2Date, task3Date, moveAlertEnabled, moveAlertStart, moveAlertEnd).write();
	}

	protected void writeMissingCallNumber(int number, boolean enabled) {
		new SetAlertCommand(tracker, number, enabled).write();
	}

	protected void writeUnreadMessage(int number, boolean enabled) {
		new SetAlertExtendedCommand(tracker, number, enabled).write();
	}

	protected void writeSOSEnable(boolean enabled) {
		new SetFeatureEnabledCommand(tracker, enabled).write();
	}

	protected void writeGoal(int value, GoalType goalType, boolean enabled) {
		new SetEnergyGoalCommand(tracker, value, goalType, enabled).write();
	}

	protected void writeFitnessFilter(FitnessType fitnessType) {
		new FitnessModeCommand(tracker, fitnessType).write();
	}

	protected void writeTimeFormat(TimeFormatType timeFormatType) {
		new TimeFormatCommand(tracker, timeFormatType).write();
	}

	protected void writeSystemSetting(UnitType unitType, LanguageType languageType, boolean vibration) {
		new SetUnitLanguageCommand(tracker, unitType, languageType, vibration).write();
	}

	protected void writePhoneNotification(String text) {
		new SetDeviceNameCommand(tracker, text).write();
	}

	/**
	 * These private helpers return each command's write or read result unchanged, and the sync
	 * methods chain those results.
	 */
	private boolean readHourlyStats(boolean storeRecord) {
		return new ReadHourlyStatsCommand(tracker, storeRecord).read();
	}

	private boolean requestFitnessFilter() {
		return new ClearDataCommand(tracker).write();
	}

	private boolean readFitnessFilterValue() {
		return new ReadFitnessFilterCommand(tracker).read();
	}

	private boolean readDailyEnergy() {
		return new ReadDailyEnergyCommand(tracker).read();
	}
	private boolean prepareDayRecord(Date date) {
		return new SetDateCommand(tracker, date).write();
	}

	private boolean readMoveRecord() {
		return new MoveRecordNotifyCommand(tracker).read();
	}
	private boolean prepareHourRecord(Date date) {
		return new SetTimeCommand(tracker, date).write();
	}

	private boolean prepareMoveRecord(Date date) {
		return new GetHistoryCommand(tracker, date).write();
	}

	protected boolean syncHourlyActivityRecord(Date date) {
		// Short-circuits: the hour's stats are read and stored only after the hour was sent
		// successfully.
		return prepareHourRecord(date) && readHourlyStats(true);
	}

	protected boolean syncHourlyMove(Date date) {
		// Same chaining as the hourly record: GetHistoryCommand selects the hour, then
		// MoveRecordNotifyCommand reads it.
		return prepareMoveRecord(date) && readMoveRecord();
	}

	protected boolean syncDailyActivityRecord(Date date) {
		// SetDateCommand selects the day; ReadDailyEnergyCommand runs only if that write
		// succeeded.
		return prepareDayRecord(date) && readDailyEnergy();
	}

	/**
	 * @param fromDate the last hourly sync date
	 * @param to the end of the sync
	 * @return whether every hour was synced
	 */
	protected boolean syncHourlyRecords(Date fromDate, Date to) {
		boolean succeeded = true;

		Date todayStart = DateUtil.startOfDay(to);
		// Starts at the top of fromDate's hour and includes the partial current hour: from 10:20
		// with to at 13:05, the loop visits 10:00, 11:00, 12:00 and 13:00.
		Date roundedHour = DateUtil.startOfHour(fromDate);

		while (to.after(roundedHour)) {
			LogUtil2.debug(String.format("hourly sync date: %s", roundedHour));

			// Measured from the start of to's day, as DateUtil.secondsBetween computes it; this
			// distance decides which records each hour gets.
			long intervalSeconds = DateUtil.secondsBetween(todayStart, roundedHour);

			boolean hourSynced = true;
			// 6 * 24 * 60 * 60 = 518400 seconds, or six days. Hours outside this window send no
			// command and count as synced.
			if (intervalSeconds <= 6 * 24 * 60 * 60) {
				hourSynced = syncHourlyActivityRecord(roundedHour);
			}

			boolean isMoveRecordReady = true;
			// 2 * 24 * 60 * 60 = 172800 seconds; move records are fetched only for hours inside
			// this narrower window whose activity record succeeded.
			if (hourSynced && intervalSeconds <= 2 * 24 * 60 * 60) {
				isMoveRecordReady = syncHourlyMove(roundedHour);
			}

			if (hourSynced && isMoveRecordReady) {
				completedTasks++;
				tracker.notifySyncProgress(completedTasks, totalTasks);
				// Stores the hour just finished, and the next run starts from that stored hour, so
				// this hour, including a partial current hour, is fetched again then.
				tracker.getDelegate().updateLastHourlySyncDate(tracker.getTargetAddress(), roundedHour);

			} else {
				succeeded = false;
				// Stops at the first failed hour; earlier hours stay stored, so the next run
				// resumes from the last stored one.
				break;
			}

			roundedHour = DateUtil.addHours(roundedHour, 1);
		}

		return succeeded;
	}

	/**
	 * @param fromDate the last daily sync date
	 * @param to Now
	 * @return whether every day was synced
	 */
	protected boolean syncDailyRecords(Date fromDate, Date to) {
		boolean succeeded = true;

		to = DateUtil.startOfDay(to); // to starts today at 00:00:00

		Date date = DateUtil.startOfDay(fromDate);

		// Today is never synced because the loop ends at today's midnight: starting three days ago
		// at 15:00, it visits the starts of the three days before today.
		while (to.after(date)) {
			LogUtil2.debug(String.format("daily sync date: %s", date));

			if (syncDailyActivityRecord(date)) {
				completedTasks++;
				tracker.notifySyncProgress(completedTasks, totalTasks);
				// As with hours, the stored day becomes the next run's start, so it is fetched
				// again; a failure breaks the loop with earlier days kept.
				tracker.getDelegate().updateLastDailySyncDate(tracker.getTargetAddress(), date);

			} else {
				succeeded = false;
				break;
			}

			date = DateUtil.addDays(date, 1);
		}

		return succeeded;
	}

	/* activity-tracker related methods end */

	protected Date resolveEarliestDate() {
		// Cached on the tracker for the current connection. If getDate() gives null, nothing
		// is cached and the next call asks the device again.
		if (tracker.earliestDate != null) {
			return tracker.earliestDate;
		}

		ReadLastSyncDateCommand command = new ReadLastSyncDateCommand(tracker);
		// The read's return value is not checked; a null from getDate() is what makes runSync
		// abort.
		command.read();
		tracker.earliestDate = command.getDate();
		return tracker.earliestDate;
	}
	/**
	 * Prefers the delegate's stored hour for this device address and falls back to the
	 * device-reported earliest date, which it shares with resolveDailySyncDate.
	 */
	protected Date resolveHourlySyncDate() {
		Date lastHourlySyncDate = tracker.getDelegate().getLastHourlySyncDate(tracker.getTargetAddress());
		if (lastHourlySyncDate != null) {
			return lastHourlySyncDate;
		} else {
			return resolveEarliestDate();
		}
	}
	protected Date resolveDailySyncDate() {
		Date lastDailySyncDate = tracker.getDelegate().getLastDailySyncDate(tracker.getTargetAddress());
		if (lastDailySyncDate != null) {
			LogUtil2.debug("lastDailySyncDate(): " + lastDailySyncDate);
			return lastDailySyncDate;
		} else {
			Date earliestDate = resolveEarliestDate();
			LogUtil2.debug("getEarliestDate(): " + earliestDate);
			return earliestDate;
		}
	}
	/**
	 * The daily start is resolved before the hourly one, but hourly records are synced first. Any
	 * failure ends in abortSync, and notifySyncFinish is not reached.
	 */
	protected void runSync() {
		Date now = new Date();
		// One now bounds both passes and both task estimates, so they agree on the end point.
		onSyncStart(now);
		// SetMeasureModeCommand is written before any date is resolved; its result is not checked.
		writeStartSync();

		completedTasks = 0;

		Date dailySyncFromDate = resolveDailySyncDate();
		// Null means neither the delegate nor the device supplied a start, so nothing is synced
		// and the failure is reported through abortSync.
		if (dailySyncFromDate == null) {
			abortSync();
			LogUtil2.error("sync fail, no dailySyncFromDate");
			return;
		}
		Date hourlySyncFromDate = resolveHourlySyncDate();
		if (hourlySyncFromDate == null) {
			abortSync();
			LogUtil2.error("sync fail, no hourlySyncFromDate");
			return;
		}

		// Casts truncate toward zero, but the hour count is rounded up first, so a fractional
		// count such as 2.25 hours becomes 3 steps.
		int dailySyncTaskCount = (int) DateUtil.daysElapsed(dailySyncFromDate, now);
		int hourlySyncTaskCount = (int) Math.ceil(DateUtil.hoursUntil(hourlySyncFromDate, now));
		LogUtil2.debug(String.format("hourlySyncTaskCount: %d", hourlySyncTaskCount));
		LogUtil2.debug(String.format("dailySyncTaskCount: %d", dailySyncTaskCount));

		totalTasks = dailySyncTaskCount + hourlySyncTaskCount;
		// Reports 0 of totalTasks before the first record, so listeners learn the range up front.
		tracker.notifySyncProgress(0, totalTasks);

		LogUtil2.debug(String.format("===== hourly sync from %s to %s", hourlySyncFromDate, now));
		boolean syncSucceeded = syncHourlyRecords(hourlySyncFromDate, now);
		if (!syncSucceeded) {
			LogUtil2.error("sync fail, hourly sync fail");
			abortSync();
			return;
		}

		LogUtil2.debug(String.format("===== daily sync from %s to %s", dailySyncFromDate, now));
		syncSucceeded = syncDailyRecords(dailySyncFromDate, now);
		if (!syncSucceeded) {
			LogUtil2.error("sync fail, daily sync fail");
			abortSync();
			return;
		}

		tracker.notifySyncFinish();
	}
}
