/*
 * Defers an attribute read: each run creates a new AttributeCommand for the peripheral and passes
 * it the whole captured array of attribute types in one readAttributes call.
 */
package com.ixvanix.bluetooth;

import com.ixvanix.bluetooth.command.common.AttributeCommand;
import com.ixvanix.bluetooth.command.feature.AttributeType;

class GetAttributesTask implements Runnable {

    final MGPeripheral peripheral;
    final AttributeType[] attributeTypes;

    GetAttributesTask(MGPeripheral peripheral, AttributeType[] attributeType) {
        this.peripheral = peripheral;
        this.attributeTypes = attributeType;
    }

    @Override
    public void run() {
        new AttributeCommand(peripheral).readAttributes(attributeTypes);
    }

}
