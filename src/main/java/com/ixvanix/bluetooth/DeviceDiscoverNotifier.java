/*
 * When run, hands the peripheral and the advertisement data captured at construction to each of
 * the peripheral's BTEventListeners through onDeviceDiscover; every listener receives the same
 * AdvertisingData object.
 */
package com.ixvanix.bluetooth;

import java.util.Iterator;

class DeviceDiscoverNotifier implements Runnable {

    final MGPeripheral peripheral;
    final AdvertisingData advertisingData;

    DeviceDiscoverNotifier(MGPeripheral peripheral, AdvertisingData advertisingData) {
        this.peripheral = peripheral;
        this.advertisingData = advertisingData;
    }

    @Override
    public void run() {
        for (Iterator iterator = peripheral.btEventListeners
                .iterator(); iterator.hasNext();) {
            ((BTEventListener) iterator.next()).onDeviceDiscover(peripheral, advertisingData);
        }
    }
}
