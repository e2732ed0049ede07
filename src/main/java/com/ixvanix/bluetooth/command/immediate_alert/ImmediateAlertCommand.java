/*
 * Builds a one-byte write of an alert level to the standard Bluetooth Immediate Alert service
 * (0x1802), Alert Level characteristic (0x2A06), by filling the inherited target and payload
 * fields.
 */
package com.ixvanix.bluetooth.command.immediate_alert;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.AlertLevel;

import java.util.UUID;

/**
 * 用來對特定的 characteristic 做 write
 */
public class ImmediateAlertCommand extends GattCommand {
    public ImmediateAlertCommand(MGPeripheral peripheral, AlertLevel level) {
        super(peripheral);


        this.serviceUuid = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
        this.characteristicUuid = UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb");

        // The cast keeps only the low 8 bits of the level value.
        this.payload = new byte[] { (byte) level.getValue() };
    }
}
