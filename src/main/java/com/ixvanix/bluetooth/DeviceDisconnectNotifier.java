/*
 * When run, reports a disconnection to each BTEventListener of the peripheral, with the device
 * address read from the GATT object at run time and the status value passed on unchanged.
 */
package com.ixvanix.bluetooth;

import android.bluetooth.BluetoothGatt;

import java.util.Iterator;

class DeviceDisconnectNotifier implements Runnable {

    final MGPeripheral peripheral;
    final BluetoothGatt gatt;
    final int status;

    DeviceDisconnectNotifier(MGPeripheral peripheral, BluetoothGatt gatt, int status) {
        this.peripheral = peripheral;
        this.gatt = gatt;
        this.status = status;
    }

    @Override
    public void run() {
        for (Iterator iterator = peripheral.btEventListeners
                .iterator(); iterator.hasNext();) {
            ((BTEventListener) iterator.next())
                    .onDeviceDisconnect(peripheral, gatt.getDevice().getAddress(), status);
        }
    }

}
