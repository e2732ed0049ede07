package com.ixvanix.bluetooth;

import com.ixvanix.bluetooth.command.feature.AttributeType;

import java.util.Map;

public interface MGPeripheralApi {

	/*
	 * Connect to the BT peripheral of target address.
	 * 
	 * @param address Bluetooth peripheral address @param timeout Connection
	 * timeout, 0 or less for none. Register BTEventListener to keep track the
	 * connected state.
	 */
	public abstract void connect(String address, int timeout);

	/*
	 * Disconnect from the target BT peripheral connected.
	 */
	public abstract void disconnect();

	/*
	 * Get the type of the device with the input address as stored in the db.
	 * UNKNOWN if the device is not in the db.
	 */
	public abstract MGPeripheral.DeviceType getDeviceType(String address);

	/*
	 * Check if the BT is on.
	 * 
	 * @return True: on, False: off
	 */
	public abstract boolean isBtOn();

	/**
	 * True only while the address last given to connect() is in the connected state.
	 */
	public abstract boolean isConnected();

	/**
	 * True once connected and service discovery has succeeded for that connection.
	 */
	public abstract boolean isReady();

	/*
	 * Perform actions on target Bluetooth peripheral.
	 * 
	 * @param action actions to perform on peripheral
	 */
	void performAction(Map action);

	/*
	 * Read attributes from target Bluetooth peripheral.
	 * 
	 * @param attributes Attributes to read.
	 */
	public abstract void readAttribute(AttributeType[] attributes);

	/**
	 * Posts the read to the peripheral's short-task thread and returns before the result arrives.
	 */
	public abstract void readFWRevision();

	public abstract void readHWRevision();

	public abstract void readSWRevision();

	public abstract void readSerialNumber();

	/*
	 * Register attribute listener.
	 */
	public abstract void registerAttributeListener(AttributeListener listener);

	/*
	 * Register BT event listener.
	 */
	public abstract void registerBTEventListener(BTEventListener listener);

	/*
	 * Start to scan for peripherals.
	 * 
	 * @param timeout Scan timeout, 0 or less for none.
	 * 
	 * @return Start scan successful or not
	 */
	public abstract boolean scan(int timeout);

	/*
	 * Set auto connect, if true, SDK will automatically reconnect to the
	 * peripheral with the address provided using connect(). This method
	 * depends on connect() to know which peripheral.
	 * 
	 * Default: false
	 */
	public abstract void setAutoConnect(boolean autoConnect);

	/*
	 * Set reading period for RSSI. 0 to disable this function Default is 0
	 */
	void setRssiReadingPeriod(int period);

	/*
	 * Stop scan specific watches.
	 */
	public abstract void stopScan();

	/*
	 * Unregister attribute listener.
	 */
	public abstract void unregisterAttributeListener(AttributeListener listener);

	/*
	 * Unregister BT event listener.
	 */
	public abstract void unregisterBTEventListener(BTEventListener listener);

	/*
	 * Write attributes to target Bluetooth peripheral.
	 * 
	 * @param attributes Attributes to write.
	 */
	public abstract void writeAttribute(Map attributes);
}
