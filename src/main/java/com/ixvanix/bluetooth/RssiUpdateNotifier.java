/*
 * When run, passes the peripheral and the RSSI value fixed at construction to onRssiUpdate of each
 * BTEventListener registered on that peripheral.
 */
package com.ixvanix.bluetooth;

import java.util.Iterator;

class RssiUpdateNotifier implements Runnable {

    final MGPeripheral peripheral;
    final int rssi;

    RssiUpdateNotifier(MGPeripheral peripheral, int rssi) {
        this.peripheral = peripheral;
        this.rssi = rssi;
    }

    @Override
    public void run() {
        for (Iterator iterator = peripheral.btEventListeners
                .iterator(); iterator.hasNext();) {
            ((BTEventListener) iterator.next()).onRssiUpdate(peripheral, rssi);
        }
    }

}
