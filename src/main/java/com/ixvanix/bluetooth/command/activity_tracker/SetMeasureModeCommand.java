/*
 * Builds a fixed two-byte write, 0x08 then 0x01, to the shared command characteristic; the
 * constructor takes no arguments, so every instance sends identical bytes.
 */
package com.ixvanix.bluetooth.command.activity_tracker;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.GattUuids;

public class SetMeasureModeCommand extends GattCommand {

	public SetMeasureModeCommand(MGPeripheral peripheral) {
		super(peripheral);

		this.serviceUuid = GattUuids.COMMAND_SERVICE;
		this.characteristicUuid = GattUuids.COMMAND_CHARACTERISTIC;
		this.payload = new byte[] { (byte) 0x08, (byte) 0x01 };
	}

}
