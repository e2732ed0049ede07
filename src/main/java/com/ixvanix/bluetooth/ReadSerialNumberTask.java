/*
 * Captures the peripheral at construction and builds a new command on every run, so running the
 * same task twice issues two separate reads.
 */
package com.ixvanix.bluetooth;

import com.ixvanix.bluetooth.command.device_information.HardwareRevisionAltCommand;

/**
 * When run, reads the software revision through HardwareRevisionAltCommand.
 */
class ReadSerialNumberTask implements Runnable {

    final MGPeripheral peripheral;

    ReadSerialNumberTask(MGPeripheral peripheral) {
        this.peripheral = peripheral;
    }

    @Override
    public void run() {
        new HardwareRevisionAltCommand(peripheral).read();
    }
}
