/*
 * Writes command 0x0E to the command characteristic, followed by 0x01 to enable or 0x00 to
 * disable. The second byte is a boolean, as in TimeFormatCommand's 0x11.
 */
package com.ixvanix.bluetooth.command.activity_tracker;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.GattUuids;

public class SetFeatureEnabledCommand extends GattCommand {

	public SetFeatureEnabledCommand(MGPeripheral peripheral, boolean enabled) {
		super(peripheral);
		serviceUuid = GattUuids.COMMAND_SERVICE;
		characteristicUuid = GattUuids.COMMAND_CHARACTERISTIC;
		
		if (enabled) {
			payload = new byte[]{0x0E, 0x01};
		} else {
			payload = new byte[]{0x0E, 0x00};
		}
	}
}
