/*
 * Same one-byte alert level write as the immediate alert command, but aimed at the standard Link
 * Loss service (0x1803); the characteristic UUID is the same Alert Level one.
 */
package com.ixvanix.bluetooth.command.link_loss;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.AlertLevel;

import java.util.UUID;

public class LinkLossCommand extends GattCommand {
    public LinkLossCommand(MGPeripheral peripheral, AlertLevel level) {
        super(peripheral);


        this.serviceUuid = UUID.fromString("00001803-0000-1000-8000-00805f9b34fb");
        this.characteristicUuid = UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb");

        this.payload = new byte[] { (byte) level.getValue() };
    }
}
