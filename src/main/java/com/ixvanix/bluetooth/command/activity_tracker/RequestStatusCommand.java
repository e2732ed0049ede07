/*
 * Writes the two bytes 0x08 0x02 to the command characteristic. It overrides no read callback, so
 * any reply is left to the base class.
 */
package com.ixvanix.bluetooth.command.activity_tracker;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.GattUuids;

public class RequestStatusCommand extends GattCommand {

	public RequestStatusCommand(MGPeripheral peripheral) {
		super(peripheral);
		serviceUuid = GattUuids.COMMAND_SERVICE;
		characteristicUuid = GattUuids.COMMAND_CHARACTERISTIC;
		
		payload = new byte[]{0x08, 0x02};
	}
}
