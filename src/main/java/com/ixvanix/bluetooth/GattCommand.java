package com.ixvanix.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.ixvanix.bluetooth.util.LogUtil2;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One GATT operation on one characteristic. read, write and register block the calling thread
 * while holding the peripheral's fair lock, so only one operation is outstanding per peripheral.
 * The matching callback then releases the waiting thread.
 */
public abstract class GattCommand {

	public enum PeerRole {
		UNKNOWN(0), CENTRAL(1), PERIPHERAL(2);

		private final int value;

		PeerRole(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
	public enum OperationType {
		READ(0), WRITE(1), QUERY(2), ACTION(3);

		private final int value;

		OperationType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	protected final MGPeripheral peripheral;
	protected String address;
	protected UUID serviceUuid;
	protected UUID characteristicUuid;
	protected byte[] payload;

	/**
	 * Written on the GATT callback thread and read by the waiting thread after the latch is
	 * released.
	 */
	private boolean responseResult;

	private volatile CountDownLatch responseLatch;
	/**
	 * The target address is captured now. A later connect() to another device does not change
	 * where this command goes.
	 */
	public GattCommand(MGPeripheral peripheral) {
		super();
		this.peripheral = peripheral;
		this.address = peripheral.getTargetAddress();
	}

	/**
	 * Records the outcome, then releases the thread waiting in awaitResponse.
	 */
	private void onSystemResponse(boolean responseResult) {
		this.responseResult = responseResult;

		// count down
		if (responseLatch != null) {
			responseLatch.countDown();
		} else {
			LogUtil2.error("mSystemResponseLatch is null");
		}
	}

	/**
	 * Waits at most 5000 ms. Returns false on timeout or interruption, so the caller reports
	 * failure.
	 */
	private boolean awaitResponse() {
		boolean ok = false;
		// block the call thread here until we get response

		try {
			ok = responseLatch.await(5000, TimeUnit.MILLISECONDS);
			if (!ok) {
				LogUtil2.error("System response time out");
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return ok;
	}

	/*
	 * Dispatch gatt new values
	 */
	public void onNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

	}

	/**
	 * onReadSuccess runs only for GATT_SUCCESS. The waiter is released in both cases, carrying the
	 * status.
	 */
	public void onReadComplete(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			LogUtil2.debug(String.format("success to read %s", getClass().getSimpleName()));
			onReadSuccess(gatt, characteristic, status);
		} else {
			LogUtil2.error(String.format("fail to read %s", getClass().getSimpleName()));
		}

		onSystemResponse(status == BluetoothGatt.GATT_SUCCESS);
	}

	public void onRegisterComplete(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			LogUtil2.debug(String.format("success to register %s", getClass().getSimpleName()));
		} else {
			LogUtil2.error(String.format("fail to register %s", getClass().getSimpleName()));
		}

		onSystemResponse(status == BluetoothGatt.GATT_SUCCESS);
	}

	/*
	 * Read process blocks the current invoked thread (normally is performed in
	 * executor thread) and waits until response arrives
	 */
	public boolean read() {
		boolean res = false;
		try {
			peripheral.getLock().lock();
			LogUtil2.debug(String.format("====> read %s", getClass().getSimpleName()));

			// Registered before the operation starts, so the callback can find this command
			// through the map.
			peripheral.getExecutedCommandMap().put(characteristicUuid, this);

			responseLatch = new CountDownLatch(1);
			// try read
			if (peripheral.readCharacteristic(address, serviceUuid, characteristicUuid)) {
				// true only if the device answered within 5 s with GATT_SUCCESS.
				if (awaitResponse()) {
					// use the return value of process completion function
					// directly
					res = this.responseResult;

				}
			} else {
				LogUtil2.error(getClass().getSimpleName() + " initiate fail.");
			}

		} finally {
			peripheral.getLock().unlock();
		}

		return res;
	}

	public void onWriteComplete(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			LogUtil2.debug(String.format("success to write %s", getClass().getSimpleName()));
		} else {
			LogUtil2.error(String.format("fail to write %s", getClass().getSimpleName()));
		}

		onSystemResponse(status == BluetoothGatt.GATT_SUCCESS);
	}

	/*
	 * Write process blocks the current invoked thread (normally is performed in
	 * executor thread) and waits until response arrives
	 */
	public boolean write() {
		boolean res = false;
		try {
			peripheral.getLock().lock();
			LogUtil2.debug(String.format("====> write %s", getClass().getSimpleName()));

			peripheral.getExecutedCommandMap().put(characteristicUuid, this);

			responseLatch = new CountDownLatch(1);
			if (peripheral.writeCharacteristic(address, serviceUuid, characteristicUuid, payload)) {
				if (awaitResponse()) {
					// use the return value of process completion function
					// directly
					res = this.responseResult;

				}
			} else {
				LogUtil2.error(getClass().getSimpleName() + " initiate fail.");
			}

		} finally {
			peripheral.getLock().unlock();
		}

		return res;
	}

	/**
	 * Hook for subclasses to decode the value read. Called on the GATT callback thread before the
	 * waiting thread resumes.
	 */
	protected void onReadSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

	}

	/*
	 * Register process blocks the current invoked thread (normally is performed
	 * in executor thread) and waits until response arrives
	 */
	public boolean register() {
		boolean res = false;
		try {
			peripheral.getLock().lock();
			LogUtil2.debug(String.format("====> register %s", getClass().getSimpleName()));

			// Registered under the characteristic UUID, because onDescriptorWrite looks the
			// command up by the descriptor's characteristic.
			peripheral.getExecutedCommandMap().put(characteristicUuid, this);
			responseLatch = new CountDownLatch(1);
			// and wait for response
			if (peripheral.enableNotification(address, serviceUuid, characteristicUuid)) {
				// succeed once the system responds in time with success
				res = awaitResponse() && this.responseResult;

			} else {
				LogUtil2.error(getClass().getSimpleName() + " initiate fail.");
			}
		} finally {
			peripheral.getLock().unlock();
		}

		return res;
	}
}
