/*
 * Builds a one-byte write of 0xAA to the same command-service characteristic that the
 * acknowledgement writes 0x55 to; every instance sends identical bytes because the constructor
 * takes no options.
 */
package com.ixvanix.bluetooth.command.activity_tracker;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.GattUuids;

import java.util.UUID;

public class ActivityTrackerNackCommand extends GattCommand {

	public ActivityTrackerNackCommand(MGPeripheral peripheral) {
		super(peripheral);

		this.serviceUuid = GattUuids.COMMAND_SERVICE;
		this.characteristicUuid = UUID.fromString("4D61F025-7877-656C-6C00-477569646572");
		this.payload = new byte[] { (byte) 0xAA };
	}

}
