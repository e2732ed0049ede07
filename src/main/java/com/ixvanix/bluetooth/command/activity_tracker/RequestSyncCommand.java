/*
 * Writes one byte, 0x31, to the F025 characteristic of the command service, rather than to the
 * shared command characteristic that ClearDataCommand uses.
 */
package com.ixvanix.bluetooth.command.activity_tracker;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.GattUuids;

import java.util.UUID;

public class RequestSyncCommand extends GattCommand {

	public RequestSyncCommand(MGPeripheral peripheral) {
		super(peripheral);
		serviceUuid = GattUuids.COMMAND_SERVICE;
		characteristicUuid = UUID.fromString( "4D61F025-7877-656C-6C00-477569646572" );
		
		payload = new byte[1];
		payload[0] = (byte)0x31;
	}
}
