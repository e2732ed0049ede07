package com.ixvanix.bluetooth;

/**
 * Receives the connection events of a peripheral: discovery, connect, disconnect, timeouts, RSSI
 * and readiness.
 */
public interface BTEventListener {
	void onDeviceDiscover(MGPeripheral sender, AdvertisingData advertisingData);
	void onDeviceConnect(MGPeripheral sender);
	/**
	 * status is the GATT status of the drop; 8 is a link supervision timeout.
	 */
	void onDeviceDisconnect(MGPeripheral sender, String mac, int status);
	void onConnectTimeOut(MGPeripheral sender);
	void onScanDeviceNotFound(MGPeripheral sender);
	void onRssiUpdate(MGPeripheral sender, int rssi);
	void onDeviceReady(MGPeripheral sender);
}
