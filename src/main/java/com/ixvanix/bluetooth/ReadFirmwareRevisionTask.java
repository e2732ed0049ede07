/*
 * Each run issues one read through a fresh SerialNumberCommand bound to the captured peripheral;
 * no result is returned here.
 */
package com.ixvanix.bluetooth;

import com.ixvanix.bluetooth.command.device_information.SerialNumberCommand;

class ReadFirmwareRevisionTask implements Runnable {

    final MGPeripheral peripheral;

    ReadFirmwareRevisionTask(MGPeripheral peripheral) {
        this.peripheral = peripheral;
    }

    @Override
    public void run() {
        new SerialNumberCommand(peripheral).read();
    }
}
