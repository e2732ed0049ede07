/*
 * When run, calls onConnectTimeOut with the captured peripheral on each BTEventListener registered
 * on it, on whichever thread runs this Runnable.
 */
package com.ixvanix.bluetooth;

import java.util.Iterator;

class ConnectTimeOutNotifier implements Runnable {

    final MGPeripheral peripheral;

    ConnectTimeOutNotifier(MGPeripheral peripheral) {
        this.peripheral = peripheral;
    }

    @Override
    public void run() {
        for (Iterator iterator = peripheral.btEventListeners
                .iterator(); iterator.hasNext();) {
            ((BTEventListener) iterator.next()).onConnectTimeOut(peripheral);
        }
    }
}
