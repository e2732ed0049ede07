/*
 * Drives one BLE peripheral through BleManager, which covers scanning, connecting, auto-reconnect
 * and RSSI polling, and receives the GATT callbacks that follow. Timers are delayed messages on a
 * Handler that holds the peripheral only weakly, and listener notifications are posted to that
 * same Handler as notifier runnables. GattCommand read, write and register calls first put
 * themselves in executedCommandMap under their characteristic UUID, and the matching GATT callback
 * looks the command up by that UUID to complete its wait. The fair lock returned by getLock keeps
 * those commands one at a time. A device counts as ready only after a connect is followed by
 * successful service discovery.
 */
package com.ixvanix.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ixvanix.bluetooth.command.AttributeValue;
import com.ixvanix.bluetooth.command.feature.AttributeType;
import com.ixvanix.bluetooth.dao.DBManager;
import com.ixvanix.bluetooth.dao.Device;
import com.ixvanix.bluetooth.util.LogUtil2;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class MGPeripheral extends BluetoothGattCallback implements MGPeripheralApi {
	/**
	 * DeviceModel.getDeviceModel(UUID) checks a UUID against these three constants; any other UUID
	 * maps to UNKNOWN.
	 */
	public static final UUID powerWatch1a2bUuid = UUID.fromString("00001a2b-0000-1000-8000-00805f9b34fb");
	public static final UUID powerWatch3a4bUuid = UUID.fromString("00003a4b-0000-1000-8000-00805f9b34fb");
	public static final UUID energyCapsule4c2dUuid = UUID.fromString("00004c2d-0000-1000-8000-00805f9b34fb");

	/**
	 * Message "what" codes that PeripheralHandler switches on; each kind of pending timer is
	 * cancelled with removeMessages and its code.
	 */
	private final static int SCAN_NOT_FOUND_MESSAGE = 1;
	private final static int RECONNECT_DELAY_MESSAGE = 3;
	private final static int RSSI_UPDATE_MESSAGE = 2;
	private static final int CONNECT_TIME_OUT_MESSAGE = 0;

	/**
	 * Static, so it is shared by every instance of every subclass; getServiceUuids hands out this
	 * same array.
	 */
	protected static UUID[] serviceUuids;

	/*
	 * Delay to detect auto connect device not found
	 */
	private final int connectTimeout = 15000;
	/**
	 * Built during field initialisation with the no-argument Handler constructor, so it binds to
	 * the looper of the thread that constructs the peripheral; that thread must have a Looper, or
	 * the constructor throws.
	 */
	protected Handler handler = new PeripheralHandler(this);

	protected DBManager dbManager;

	/**
	 * Sets backed by ConcurrentHashMap, so listeners can be added or removed from any thread and a
	 * listener added twice is held once.
	 */
	Set btEventListeners = Collections.newSetFromMap(new ConcurrentHashMap<BTEventListener, Boolean>());
	Set attributeListeners = Collections.newSetFromMap(new ConcurrentHashMap<AttributeListener, Boolean>());
	private BleManager connectionManager;
	private String targetAddress;

	private Context context;

	/**
	 * Counts direct connect attempts since the reconnect timer was last armed;
	 * enableAutoConnectTimer resets it to 0.
	 */
	private int connectCount;
	/**
	 * Holds one command per characteristic UUID. A later command on the same characteristic
	 * replaces the earlier one, so callbacks reach the most recent command.
	 */
	private ConcurrentMap executedCommandMap = new ConcurrentHashMap<UUID, GattCommand>();
	/**
	 * Each Handler runs on its own HandlerThread. GattCommand calls can block for up to 5 s each
	 * while they wait for a response, so tasks are posted here rather than to the callback
	 * Handler.
	 */
	protected Handler shortTaskHandler;
	protected Handler longTaskHandler;
	private boolean autoConnectEnabled;
	/**
	 * Set true only by a successful onServicesDiscovered and cleared on the next onGattConnected;
	 * isReady also needs it.
	 */
	private boolean deviceReady;

	/*
	 * Optional configuration: time period for reading RSSI
	 */
	private int rssiReadingPeriod;

	/*
	 * Lock used for protecting read/write/registration of gatt
	 * peripherals/descriptors from overwriting.
	 * 
	 * Since we want Gatt callback respond sequentially, so here we use a fair lock
	 */
	private Lock lock = new ReentrantLock(true);

	/**
	 * Keeps the application context, which outlives any Activity passed in, and starts both
	 * HandlerThreads before their Handlers are created from the loopers.
	 */
	public MGPeripheral(Context context) {
		super();
		this.context = context.getApplicationContext();
		connectionManager = BleManager.getInstance(this.context);
		dbManager = DBManager.getInstance(this.context);
		HandlerThread shortTaskHandlerThread = new HandlerThread("MGPeripheralShortTaskThread");
		shortTaskHandlerThread.start();
		shortTaskHandler = new Handler(shortTaskHandlerThread.getLooper());

		HandlerThread longTaskHandlerThread = new HandlerThread("MGPeripheralLongTaskThread");
		longTaskHandlerThread.start();
		longTaskHandler = new Handler(longTaskHandlerThread.getLooper());
	}

	/*
	 * Request an RSSI reading of the target device
	 */
	private void readRssi() {
		connectionManager.readRssi(this.targetAddress);
	};

	private void notifyReady() {
		handler.post(new DeviceReadyNotifier(this));
	}

	/**
	 * Runs on every reconnect tick. With connectCount at 19 it connects directly, raises the count
	 * to 20 and schedules another tick. On the next tick 20 is not below 20, so it falls back to
	 * an auto-connect request and schedules nothing further. Nothing happens while connected or
	 * once targetAddress is null.
	 */
	private void tryAutoConnect() {
		if (!isConnected() && targetAddress != null) {
			// keep trying 20 times every 15 second (5 minute)
			if (connectCount < 20) {
				connectionManager.connect(targetAddress, this, false);
				connectCount++;
				LogUtil2.debug("connect count: " + connectCount);
				// schedule the next attempt
				handler.sendEmptyMessageDelayed(RECONNECT_DELAY_MESSAGE, connectTimeout);
			} else {
				// use auto-connect to connect
				connectionManager.connect(targetAddress, this, true);
				LogUtil2.debug("auto connect");
			}
		}
	}

	/**
	 * A matching advertisement removes the scan watchdog, so endScan and its not-found
	 * notification do not fire for this scan.
	 */
	void handleAdvertisement(BluetoothDevice device, AdvertisingData ad) {

		// remove not found watch dog
		handler.removeMessages(SCAN_NOT_FOUND_MESSAGE);

		// notify
		handler.post(new DeviceDiscoverNotifier(this, ad));
	}

	protected void onGattConnected(BluetoothGatt gatt) {
		LogUtil2.debug(gatt.getDevice().getName() + " connected");

		// remove connect time out watch dog
		handler.removeMessages(CONNECT_TIME_OUT_MESSAGE);

		// Discovery runs asynchronously and its result arrives in onServicesDiscovered. Readiness
		// is cleared next, so isReady stays false until discovery succeeds.
		gatt.discoverServices();
		// set device ready status
		deviceReady = false;

		// kick off RSSI reading
		if (rssiReadingPeriod > 0) {
			// The first RSSI read runs at once; PeripheralHandler then re-sends the message after
			// each period.
			handler.sendEmptyMessage(RSSI_UPDATE_MESSAGE);
		}

		handler.post(new DeviceConnectNotifier(this));
	}

	/**
	 * Closes the gatt and stops RSSI polling. Whether to reconnect is decided afterwards in
	 * onConnectionStateChange.
	 */
	protected void onGattDisconnected(BluetoothGatt gatt, int status) {
		LogUtil2.debug(gatt.getDevice().getName() + " disconnected");

		// close the gatt
		connectionManager.closeGatt(gatt);

		// remove RSSI reading task
		handler.removeMessages(RSSI_UPDATE_MESSAGE);

		// notify device status
		handler.post(new DeviceDisconnectNotifier(this, gatt, status));
	}

	boolean enableNotification(String address, UUID serviceUUID, UUID characteristicUuid) {
		return connectionManager.enableNotification(address, serviceUUID, characteristicUuid);
	}

	boolean writeCharacteristic(String address, UUID serviceUUID, UUID characteristicUuid, byte[] value) {
		return connectionManager.writeCharacteristic(address, serviceUUID, characteristicUuid, value);
	}

	UUID[] getServiceUuids() {
		return serviceUuids;
	}

	/**
	 * Runs when the connect timeout fires. Listeners are notified before the disconnect request,
	 * and targetAddress is kept, so a reconnect tick can still retry this address.
	 */
	void cancelConnection() {
		handler.post(new ConnectTimeOutNotifier(this));

		connectionManager.disconnect(targetAddress);
	}

	boolean readCharacteristic(String address, UUID serviceUUID, UUID characteristicUuid) {
		return connectionManager.readCharacteristic(address, serviceUUID, characteristicUuid);
	}

	void endScan() {
		stopScan();
		handler.post(new ScanNotFoundNotifier(this));
	}

	/**
	 * Connecting again to the same address while already connected does nothing. A different
	 * address, or the same one while disconnected, starts a fresh direct connect.
	 */
	@Override
	public void connect(String targetAddress, int connectTimeout) {

		if (targetAddress != null) {
			// continue if the device is another or the device is disconnected
			if (!targetAddress.equals(this.targetAddress) || !isConnected()) {
				// For example, connected to A and called with B: disconnect() drops A and clears
				// the target, then B becomes the target.
				if (this.targetAddress != null && !this.targetAddress.equals(targetAddress)) {
					// disconnect former connection
					disconnect();
				}

				LogUtil2.debug("connect: " + targetAddress);

				this.targetAddress = targetAddress;
				this.connectionManager.connect(targetAddress, this, false);

				// Send connect time-out message
				if (connectTimeout > 0) {
					handler.sendEmptyMessageDelayed(CONNECT_TIME_OUT_MESSAGE, connectTimeout);
				}

				if (autoConnectEnabled) {
					enableAutoConnectTimer();
				}
			} else {
				LogUtil2.debug("connect to the same address, skip");
			}
		}

	}

	protected void markDeviceReady() {
		deviceReady = true;
		LogUtil2.debug("deviceReady");
	}

	@Override
	public void disconnect() {
		LogUtil2.debug("disconnect: " + targetAddress);

		// Clearing the address means a pending reconnect tick does nothing, because tryAutoConnect
		// needs a non-null target.
		connectionManager.disconnect(targetAddress);
		targetAddress = null;
	}

	void enableAutoConnectTimer() {
		// set connect count and reset
		LogUtil2.debug("enableAutoConnectTimer");
		// Restarts the cycle of 20 direct attempts. removeMessages runs first so at most one
		// reconnect tick is pending.
		connectCount = 0;

		handler.removeMessages(RECONNECT_DELAY_MESSAGE);
		handler.sendEmptyMessageDelayed(RECONNECT_DELAY_MESSAGE, connectTimeout);
	}

	void disableAutoConnectTimer() {
		LogUtil2.debug("disableAutoConnectTimer");

		handler.removeMessages(RECONNECT_DELAY_MESSAGE);
	}

	@Override
	public DeviceType getDeviceType(String address) {
		// Stays UNKNOWN for a null address or a device not stored in the database. Otherwise the
		// stored model int is mapped by ordinal; for example, 7 gives POWER_WATCH_3A4B, which maps
		// to E3H.
		MGPeripheral.DeviceType res = DeviceType.UNKNOWN;

		if (address != null) {
			Device device = dbManager.getDevice(address);
			if (device != null) {
				switch (DeviceModel.getDeviceModel(device.getModel())) {
				case ENERGY_CAPSULE_4C2D:
					res = DeviceType.ENERGY_CAPSULE;
					break;
				case HEART_RATE:
					res = DeviceType.HEART_RATE;
					break;
				case CYCLE_SPEED_CADENCE:
					res = DeviceType.CYCLE_SPEED_CADENCE;
					break;
				case BIKE_COMPUTER:
					res = DeviceType.BIKE_COMPUTER;
					break;
				case CYCLE_POWER:
					res = DeviceType.CYCLE_POWER;
					break;
				case POWER_WATCH_1A2B:
					res = DeviceType.POWER_WATCH;
					break;
				case POWER_WATCH_3A4B:
					res = DeviceType.E3H;
					break;
				case UNKNOWN:
				default:
					res = DeviceType.UNKNOWN;
					break;
				}

			}
		}

		return res;
	}

	public Map getExecutedCommandMap() {
		return executedCommandMap;
	}

	public Handler getHandler() {
		return handler;
	}

	public Lock getLock() {
		return lock;
	}

	public String getTargetAddress() {
		return targetAddress;
	}

	@Override
	public boolean isBtOn() {
		return connectionManager.isBluetoothEnabled();
	}

	@Override
	public boolean isConnected() {
		// Always checks the current targetAddress, so the result follows the last connect or
		// disconnect call.
		return connectionManager.getConnectionState(targetAddress) == BluetoothProfile.STATE_CONNECTED;
	}

	@Override
	public boolean isReady() {
		boolean res = isConnected() && deviceReady;
		if (!res) {
			LogUtil2.debug("Device is not ready.");
		}
		return res;
	}

	public void notifyAttributeRead(AttributeType attrType, AttributeValue attrValue) {
		handler.post(new AttributeReadNotifier(this, attrType, attrValue));
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		// The characteristic's UUID must already map to a command put there by read, write or
		// register, because the result is passed straight to that command.
		GattCommand command = (GattCommand) executedCommandMap.get(characteristic.getUuid());
		command.onNotify(gatt, characteristic);
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		GattCommand command = (GattCommand) executedCommandMap.get(characteristic.getUuid());
		command.onReadComplete(gatt, characteristic, status);
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		GattCommand command = (GattCommand) executedCommandMap.get(characteristic.getUuid());
		command.onWriteComplete(gatt, characteristic, status);
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		LogUtil2.debug(String.format("onConnectionStateChange status: %d, newState: %d", status, newState));
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			onGattConnected(gatt);
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			onGattDisconnected(gatt, status);

			// enable auto connection
			LogUtil2.debug("status: " + status);
			// When auto connect is on, each disconnect except one with status 133 re-arms the
			// timer and starts another cycle of 20 attempts.
			if (autoConnectEnabled && status != 133) {
				enableAutoConnectTimer();
			}
		}
	}

	@Override
	public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		super.onDescriptorRead(gatt, descriptor, status);
		LogUtil2.debug("onDescriptorRead");
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		// A notification registration completes as a descriptor write, so the command is found
		// through the descriptor's parent characteristic UUID, the same key register() used.
		GattCommand command = (GattCommand) executedCommandMap.get(descriptor.getCharacteristic().getUuid());
		command.onRegisterComplete(gatt, descriptor, status);
	}

	@Override
	public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
		LogUtil2.debug("onMtuChanged");
	}

	@Override
	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			// Only successful readings reach listeners; failed reads produce no notification.
			handler.post(new RssiUpdateNotifier(this, rssi));
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		// Failure disconnects without clearing targetAddress, so the following disconnect callback
		// can still trigger auto-reconnect.
		if (status == BluetoothGatt.GATT_SUCCESS) {
			LogUtil2.debug("onServicesDiscovered");
			// mark device ready
			markDeviceReady();
			// notify services discovered;
			notifyReady();

		} else {
			LogUtil2.error(String.format("onServicesDiscovered fail received status: %d, disconnect", status));

			// disconnect here directly
			connectionManager.disconnect(targetAddress);
		}
	}

	@Override
	public void performAction(Map action) {
		// Returns at once. The short-task thread has a single looper, so posted tasks run one at a
		// time in the order they were posted.
		shortTaskHandler.post(new SaveAttributesTask(this, action));
	}

	@Override
	public void readAttribute(AttributeType[] attributes) {
		shortTaskHandler.post(new GetAttributesTask(this, attributes));
	}

	public void readBatteryLevel() {
		shortTaskHandler.post(new ReadBatteryLevelTask(this));
	}

	@Override
	public void readFWRevision() {
		shortTaskHandler.post(new ReadSystemIdTask(this));
	}

	@Override
	public void readHWRevision() {
		shortTaskHandler.post(new ReadModelNumberTask(this));
	}

	@Override
	public void readSWRevision() {
		shortTaskHandler.post(new ReadSerialNumberTask(this));
	}

	@Override
	public void readSerialNumber() {
		shortTaskHandler.post(new ReadFirmwareRevisionTask(this));
	}

	@Override
	public void registerAttributeListener(AttributeListener listener) {
		this.attributeListeners.add(listener);
	}

	@Override
	public void registerBTEventListener(BTEventListener listener) {
		LogUtil2.debug("registerBTEventListener");
		this.btEventListeners.add(listener);
	}

	@Override
	public boolean scan(int timeout) {
		// start scan advertisements
		boolean ok = connectionManager.startScan(this);

		// set watch dog to stop scan in timely manner
		if (timeout > 0) {
			// The scan ends after timeout ms unless handleAdvertisement removes this message
			// first.
			handler.sendEmptyMessageDelayed(SCAN_NOT_FOUND_MESSAGE, timeout);
		}

		return ok;
	}

	@Override
	public void setAutoConnect(boolean enable) {
		LogUtil2.debug("setAutoConnect: " + enable);

		autoConnectEnabled = enable;

		if (enable) {
			enableAutoConnectTimer();
			connectionManager.addPeripheral(this);
		} else {
			disableAutoConnectTimer();
			connectionManager.removePeripheral(this);
		}
	}

	@Override
	public void setRssiReadingPeriod(int period) {
		// Old RSSI messages are removed first so a new period never leaves two polling chains
		// running. A period of 0 or less stops polling, and while disconnected polling resumes in
		// onGattConnected.
		rssiReadingPeriod = period;

		// re-send RSSI reading message
		handler.removeMessages(RSSI_UPDATE_MESSAGE);

		if (rssiReadingPeriod > 0 && isConnected()) {
			handler.sendEmptyMessage(RSSI_UPDATE_MESSAGE);
		}
	}

	@Override
	public void stopScan() {
		connectionManager.stopScan();
	}

	@Override
	public void unregisterAttributeListener(AttributeListener listener) {
		this.attributeListeners.remove(listener);
	}

	@Override
	public void unregisterBTEventListener(BTEventListener listener) {
		LogUtil2.debug("unregisterBTEventListener");
		this.btEventListeners.remove(listener);
	}

	@Override
	public void writeAttribute(Map action) {
		shortTaskHandler.post(new SetAttributesTask(this, action));
	}

	private static class PeripheralHandler extends Handler {
		/**
		 * The weak reference keeps pending delayed messages from holding the peripheral; once it
		 * is collected, incoming messages are ignored.
		 */
		private final WeakReference peripheralRef;

		public PeripheralHandler(MGPeripheral peripheral) {
			super();
			peripheralRef = new WeakReference(peripheral);
		}

		@Override
		public void handleMessage(Message msg) {
			MGPeripheral peripheral = (MGPeripheral) peripheralRef.get();

			if (peripheral != null) {
				switch (msg.what) {
				case SCAN_NOT_FOUND_MESSAGE:
					peripheral.endScan();
					break;
				case CONNECT_TIME_OUT_MESSAGE:
					peripheral.cancelConnection();
					break;
				case RSSI_UPDATE_MESSAGE:
					peripheral.readRssi();
					if (peripheral.rssiReadingPeriod > 0) {
						peripheral.handler.sendEmptyMessageDelayed(RSSI_UPDATE_MESSAGE, peripheral.rssiReadingPeriod);
					}
				case RECONNECT_DELAY_MESSAGE:
					peripheral.tryAutoConnect();
					break;
				}
			}
		}
	}

	public enum DeviceModel {
		UNKNOWN(0), ENERGY_CAPSULE_4C2D(1), HEART_RATE(2), CYCLE_SPEED_CADENCE(3), BIKE_COMPUTER(4), CYCLE_POWER(5), POWER_WATCH_1A2B(
				6), POWER_WATCH_3A4B(7), ;

		/**
		 * Relies on values 0 to 7 equalling ordinals; any other int throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public static DeviceModel getDeviceModel(int deviceModel) {
			return DeviceModel.values()[deviceModel];
		}

		/**
		 * The model must be non-null, because equals is called on it.
		 */
		public static DeviceModel getDeviceModel(UUID model) {
			DeviceModel res = UNKNOWN;
			if (model.equals(powerWatch1a2bUuid)) {
				res = POWER_WATCH_1A2B;
			} else if (model.equals(powerWatch3a4bUuid)) {
				res = POWER_WATCH_3A4B;
			} else if (model.equals(energyCapsule4c2dUuid)) {
				res = ENERGY_CAPSULE_4C2D;
			}

			return res;
		}

		private final int value;

		DeviceModel(int val) {
			this.value = val;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * Values run 0 to 7 like DeviceModel, but getDeviceType maps between the two enums case by
	 * case, not by value.
	 */
	public enum DeviceType {
		UNKNOWN(0), ENERGY_CAPSULE(1), HEART_RATE(2), CYCLE_SPEED_CADENCE(3), BIKE_COMPUTER(4), CYCLE_POWER(
				5), POWER_WATCH(6), E3H(7),;

		private final int value;

		DeviceType(int val) {
			this.value = val;
		}
	}
}
