/*
 * Each run issues one read through a fresh FirmwareRevisionCommand bound to the captured
 * peripheral; no result is returned here.
 */
package com.ixvanix.bluetooth;

import com.ixvanix.bluetooth.command.device_information.FirmwareRevisionCommand;

class ReadSystemIdTask implements Runnable {

    final MGPeripheral peripheral;

    ReadSystemIdTask(MGPeripheral peripheral) {
        this.peripheral = peripheral;
    }

    @Override
    public void run() {
        new FirmwareRevisionCommand(peripheral).read();
    }

}
