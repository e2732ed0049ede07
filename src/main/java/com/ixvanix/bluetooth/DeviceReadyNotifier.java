/*
 * When run, calls onDeviceReady with the captured peripheral on each BTEventListener registered on
 * that peripheral.
 */
package com.ixvanix.bluetooth;

import java.util.Iterator;

class DeviceReadyNotifier implements Runnable {

    final MGPeripheral peripheral;

    DeviceReadyNotifier(MGPeripheral peripheral) {
        this.peripheral = peripheral;
    }

    @Override
    public void run() {
        for (Iterator iterator = peripheral.btEventListeners
                .iterator(); iterator.hasNext();) {
            ((BTEventListener) iterator.next()).onDeviceReady(peripheral);
        }
    }

}
