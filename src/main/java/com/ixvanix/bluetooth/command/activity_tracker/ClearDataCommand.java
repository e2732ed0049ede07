/*
 * Builds a one-byte write, 0x0C, to the command characteristic of the command service. The
 * inherited GattCommand fields carry the target and payload.
 */
package com.ixvanix.bluetooth.command.activity_tracker;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.GattUuids;

public class ClearDataCommand extends GattCommand {
	
	public ClearDataCommand(MGPeripheral peripheral) {
		super(peripheral);
		serviceUuid = GattUuids.COMMAND_SERVICE;
		characteristicUuid = GattUuids.COMMAND_CHARACTERISTIC;
		
		payload = new byte[]{(byte)0x0C};
	}
}
