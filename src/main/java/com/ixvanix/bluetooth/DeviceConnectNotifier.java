/*
 * When run, reports a connection of the captured peripheral to each of its BTEventListeners
 * through onDeviceConnect, on whichever thread runs this Runnable.
 */
package com.ixvanix.bluetooth;

import com.ixvanix.bluetooth.util.LogUtil2;

import java.util.Iterator;

class DeviceConnectNotifier implements Runnable {

    final MGPeripheral peripheral;

    DeviceConnectNotifier(MGPeripheral peripheral) {
        this.peripheral = peripheral;
    }

    @Override
    public void run() {
        // Logs how many listeners are about to be notified.
        LogUtil2.error("BTEventListener count: " + peripheral.btEventListeners.size());
        for (Iterator iterator = peripheral.btEventListeners.iterator(); iterator
                .hasNext();) {
            ((BTEventListener) iterator.next()).onDeviceConnect(peripheral);
        }
    }

}
