/*
 * Builds a fixed two-byte write, 0x0D then 0x01, to the shared command characteristic; the
 * enabling command uses the same first byte with 0x02 instead.
 */
package com.ixvanix.bluetooth.command.activity_tracker;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.GattUuids;

public class DisableDisplayCommand extends GattCommand {

	public DisableDisplayCommand(MGPeripheral peripheral) {
		super(peripheral);

		this.serviceUuid = GattUuids.COMMAND_SERVICE;
		this.characteristicUuid = GattUuids.COMMAND_CHARACTERISTIC;
		this.payload = new byte[] { (byte) 0x0D, (byte) 0x01 };
	}

}
