/*
 * Defers an attribute write: each run passes the captured map to writeAttributes on a new
 * AttributeCommand bound to the peripheral.
 */
package com.ixvanix.bluetooth;

import com.ixvanix.bluetooth.command.common.AttributeCommand;

import java.util.Map;

class SetAttributesTask implements Runnable {

    final MGPeripheral peripheral;
    final Map attributes;

    SetAttributesTask(MGPeripheral peripheral, Map attributes) {
        this.peripheral = peripheral;
        this.attributes = attributes;
    }

    @Override
    public void run() {
        new AttributeCommand(peripheral).writeAttributes(attributes);
    }

}
