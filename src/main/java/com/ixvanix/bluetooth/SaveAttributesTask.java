/*
 * Defers a performActions call: each run hands the map captured at construction, kept in the
 * attributes field, to a new AttributeCommand for the peripheral.
 */
package com.ixvanix.bluetooth;

import com.ixvanix.bluetooth.command.common.AttributeCommand;

import java.util.Map;

class SaveAttributesTask implements Runnable {

    final MGPeripheral peripheral;
    final Map attributes;

    SaveAttributesTask(MGPeripheral peripheral, Map actions) {
        this.peripheral = peripheral;
        this.attributes = actions;
    }

    @Override
    public void run() {
        new AttributeCommand(peripheral).performActions(attributes);
    }

}
