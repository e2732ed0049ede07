/*
 * Pairing events for Bluetooth peripherals: discovery with advertising data, connection, readiness
 * and connect timeout. Each event passes the MGPeripheral involved.
 */
package com.ralneza.bodysensor.listener;

import com.ixvanix.bluetooth.AdvertisingData;
import com.ixvanix.bluetooth.MGPeripheral;

public interface OnPairDeviceListener {
    void onDeviceDiscover(MGPeripheral peripheral, AdvertisingData adv);
    void onDeviceConnect(MGPeripheral peripheral);
    void onDeviceReady(MGPeripheral peripheral);
    void onConnectTimeOut(MGPeripheral peripheral);
}
