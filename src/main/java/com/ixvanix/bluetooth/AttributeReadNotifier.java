/*
 * Packages one attribute read result as a Runnable: when run, it passes the captured type and
 * value to each listener in the peripheral's attributeListeners, in that collection's iteration
 * order, on whichever thread runs it.
 */
package com.ixvanix.bluetooth;

import com.ixvanix.bluetooth.command.AttributeValue;
import com.ixvanix.bluetooth.command.feature.AttributeType;

import java.util.Iterator;

class AttributeReadNotifier implements Runnable {

    final MGPeripheral peripheral;
    final AttributeType type;
    final AttributeValue value;

    AttributeReadNotifier(MGPeripheral peripheral, AttributeType type, AttributeValue value) {
        this.peripheral = peripheral;
        this.type = type;
        this.value = value;
    }

    @Override
    public void run() {
        for (Iterator iterator = peripheral.attributeListeners.iterator(); iterator
                .hasNext();) {
            ((AttributeListener) iterator.next()).onAttributeRead(type, value);
        }
    }
}
