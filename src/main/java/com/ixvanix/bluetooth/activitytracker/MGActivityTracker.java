/*
 * Process-wide tracker peripheral that picks a model-specific TrackerSyncTask on each GATT
 * connection and turns the public API into Runnables queued on the inherited handlers. Commands
 * run later on shortTaskHandler, sync runs on longTaskHandler, and listener notifications run on
 * handler, so callers never block on the device. State is shared through syncTask and the cached
 * earliestDate, both reset on connect, and through a battery-read Timer that sync starts and
 * disconnection stops.
 */
package com.ixvanix.bluetooth.activitytracker;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.battery_service.BatteryStatus;
import com.ixvanix.bluetooth.dao.Device;
import com.ixvanix.bluetooth.util.LogUtil2;

import java.util.Collections;
import java.util.Date;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MGActivityTracker extends MGPeripheral implements MGActivityTrackerApi {
	private static MGActivityTracker instance;
	/**
	 * Non-null only while battery polling is on; a cancelled Timer cannot be reused, so it is
	 * dropped and recreated.
	 */
	private Timer timer;

	/**
	 * Backed by ConcurrentHashMap so listeners can be added or removed while notifiers iterate;
	 * duplicates are ignored, and a null listener throws NullPointerException.
	 */
	Set<MGActivityTrackerListener> listeners = Collections.newSetFromMap(new ConcurrentHashMap<MGActivityTrackerListener, Boolean>());

	TrackerSyncTask syncTask; // the sync task created based on the connected device
	public Date earliestDate; // cached result of ReadLastSyncDateCommand, cleared on every connection

	/**
	 * True after a reported level below 20, for example 19, and false at 20 or more.
	 */
	private boolean batteryLow;
	private MGActivityTrackerDBDelegate dbDelegate;

	/**
	 * The context only matters on the first call; later calls return the existing instance and
	 * ignore it.
	 */
	public static MGActivityTrackerApi getInstance(Context context) {
		if (instance == null) {
			instance = new MGActivityTracker(context);
		}
		return instance;
	}
	
	private MGActivityTracker(Context context) {
		super(context);
		serviceUuids = new UUID[]{powerWatch1a2bUuid, powerWatch3a4bUuid, energyCapsule4c2dUuid};
	}

	@Override
	protected void onGattConnected(BluetoothGatt gatt) {
		super.onGattConnected(gatt);
		// Cleared so that resolveEarliestDate asks the newly connected device instead of reusing
		// the previous connection's value.
		earliestDate = null; // initialize it

		// get the model ID of the stored device
		String macAddr = gatt.getDevice().getAddress();
		LogUtil2.debug(String.format("onPeripheralConnect get device by address: %s", macAddr));

		// A device missing from the database is treated as model id 0 below.
		Device device = dbManager.getDevice(macAddr);
		LogUtil2.debug("Device: " + device);

		int modelId = device != null ? device.getModel() : 0;
		LogUtil2.debug("Device model: " + modelId);

		// Replaces syncTask on every connection; POWER_WATCH_1A2B and the default case both get
		// DefaultSyncTask.
		switch (MGPeripheral.DeviceModel.getDeviceModel(modelId)) {
			case POWER_WATCH_1A2B:
				syncTask = new DefaultSyncTask(this);
				break;
			case POWER_WATCH_3A4B:
				syncTask = new HourlyActivitySync(this);
				break;
			case ENERGY_CAPSULE_4C2D:
				syncTask = new DailyActivitySync(this);
				break;
			default:
				syncTask = new DefaultSyncTask(this);
				break;
		}
	}

	@Override
	protected void onGattDisconnected(BluetoothGatt gatt, int status) {
		super.onGattDisconnected(gatt, status);
		// Stops the one-minute battery polling that TrackerSyncTask.startSync turns on.
		setBatteryTimerEnabled(false);
	}

	@Override
	protected void markDeviceReady() {
		// Queues the sync start on shortTaskHandler before the inherited ready handling; the
		// queued task runs later on that handler's thread.
		startSync();
		super.markDeviceReady();
	}
	
	@Override
	public void resetDevice() {
		shortTaskHandler.post(new ReadDeviceInfoTask(this));
	}
	
	@Override
	public void sync() {
		// The only call queued on longTaskHandler, which keeps the record-by-record sync off the
		// queue that short commands use.
		longTaskHandler.post(new SyncStartTask(this));
	}
	
	/**
	 * Like the other config and notification methods, this captures its arguments in a Runnable
	 * and returns at once, so no error reaches the caller.
	 */
	@Override
	public void configUserSetting(int stride, int weight) {
		shortTaskHandler.post(new ProgressRangeTask(this, stride, weight));
	}

	@Override
	public void configAlertSetting(int weeklyAlarmMask, AlertTime weeklyAlarmTime, Date task1Date, Date task2Date,
			Date task3Date, boolean moveAlertEnabled, AlertTime moveAlertStart, AlertTime moveAlertEnd) {
		shortTaskHandler.post(new AlertConfigTask(this, weeklyAlarmMask, weeklyAlarmTime, task1Date, task2Date, task3Date, moveAlertEnabled, moveAlertStart, moveAlertEnd));
	}

	@Override
	public void configFitnessFilter(FitnessType fitnessType) {
		shortTaskHandler.post(new FitnessTypeTask(this, fitnessType));
	}

	@Override
	public void configTimeFormat(TimeFormatType timeFormatType) {
		shortTaskHandler.post(new TimeFormatTask(this, timeFormatType));
	}

	@Override
	public void configSystemSetting(UnitType unitType, LanguageType languageType, boolean vibration) {
		shortTaskHandler.post(new SystemSettingTask(this, unitType, languageType, vibration));
	}
	
	@Override
	public void phoneNotification(String notification) {
		shortTaskHandler.post(new TextSendTask(this, notification));
	}

	@Override
	public void setLinkLossIndicator(boolean enabled) {
		shortTaskHandler.post(new BooleanEnableTask(this, enabled));
	}

	@Override
	public void setAdvertisingAdditionalData(byte[] data) {
		shortTaskHandler.post(new RawDataSendTask(this, data));
	}
	
	@Override
	public void notifyOutOfRange() {
		shortTaskHandler.post(new ReadSleepTask(this));
	}
	
	@Override
	public void readCurrentHourlyActivityData() {
		shortTaskHandler.post(new ReadStatusTask(this));
	}
	
	@Override
	public void setMissingCallNumber(int number, boolean enabled) {
		shortTaskHandler.post(new IndexEnableTask(this, number, enabled));
		
	}
	
	@Override
	public void setUnreadMessageNumber(int number, boolean enabled) {
		shortTaskHandler.post(new IndexDisableTask(this, number, enabled));
	}
	
	@Override
	public void enableSOS(boolean enabled) {
		shortTaskHandler.post(new EnableFlagTask(this, enabled));
	}
	
	@Override
	public void findDevice() {
		shortTaskHandler.post(new ReadVersionTask(this));
	}
	
	@Override
	public void stopNotifyingSOS() {
		shortTaskHandler.post(new ClearDataTask(this));
	}
	
	@Override
	public void setGoal(int value, GoalType type, boolean enabled) {
		shortTaskHandler.post(new GoalTask(this, value, type, enabled));
	}

	@Override
	public void readFitnessFilter() {
		shortTaskHandler.post(new SyncStopTask(this));
	}

	@Override
	public void registerActivityTrackerListener(MGActivityTrackerListener listener) {
		// Adding the same listener twice keeps one entry.
		listeners.add(listener);
	}

	@Override
	public void unregisterActivityTrackerListener(MGActivityTrackerListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Returns null until setDBDelegate is called; TrackerSyncTask dereferences it directly.
	 */
	public MGActivityTrackerDBDelegate getDelegate() {
		return dbDelegate;
	}
	
	@Override
	public void setDBDelegate(MGActivityTrackerDBDelegate delegate) {
		this.dbDelegate = delegate;
	}

	public void onBatteryLevelUpdate(int level) {
		updateBatteryState(level);
		if (level < 20) {
			batteryLow = true;
		} else {
			batteryLow = false;
		}
	}

	private void updateBatteryState(int batteryValue) {
		BatteryStatus batteryStatus = BatteryStatus.UNKNOWN;

		if (batteryValue < 0) {
			batteryStatus = BatteryStatus.UNKNOWN;
		} else if (batteryValue < 101) {
			batteryStatus = BatteryStatus.NORMAL;
		} else if (batteryValue == 101) { // charging
			batteryStatus = BatteryStatus.CHARGING;
		} else if (batteryValue == 102) {
			// no status change for 102
		} else {
			batteryStatus = BatteryStatus.UNKNOWN;
		}
	}

	/**
	 * Called only from markDeviceReady; it queues an AbortTask on shortTaskHandler.
	 */
	private void startSync() {
		shortTaskHandler.post(new AbortTask(this));
	}
	
	/**
	 * Notifiers are posted to the inherited handler, so listener callbacks run on that handler's
	 * thread rather than the caller's.
	 */
	void notifySyncProgress(int loadedRecords, int totalRecords) {
		handler.post(new SyncProgressNotifier(this, loadedRecords, totalRecords));
	}
	
	void notifySyncFinish() {
		handler.post(new SyncFinishNotifier(this));
	}
	
	void notifySyncFail() {
		handler.post(new SyncFailNotifier(this));
	}

	public void notifySOSTrigger() {
		handler.post(new SosNotifier(this));
	}
	
	public void notifySmartKeyTrigger() {
		handler.post(new SmartKeyNotifier(this));
	}
	
	/**
	 * Idempotent in both directions. Enabling schedules BatteryReadTimerTask with delay 0 and
	 * period 1000 * 60 = 60000 ms, so the first read is immediate and later reads come once per
	 * minute on the Timer's own thread; disabling cancels, purges and forgets the Timer.
	 */
	void setBatteryTimerEnabled(boolean enabled) {
		if (enabled) {
			if (timer == null) {
				timer = new Timer();
				timer.schedule(new BatteryReadTimerTask(this), 0, 1000 * 60);
			}
		} else {
			if (timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
			}
		}
	}
}
