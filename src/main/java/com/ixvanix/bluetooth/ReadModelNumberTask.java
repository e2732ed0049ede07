/*
 * Each run issues one read through a fresh HardwareRevisionCommand bound to the captured
 * peripheral; no result is returned here.
 */
package com.ixvanix.bluetooth;

import com.ixvanix.bluetooth.command.device_information.HardwareRevisionCommand;

class ReadModelNumberTask implements Runnable{
    final MGPeripheral peripheral;

    ReadModelNumberTask(MGPeripheral peripheral) {
        this.peripheral = peripheral;
    }

    @Override
    public void run() {
        new HardwareRevisionCommand(peripheral).read();
    }
}
