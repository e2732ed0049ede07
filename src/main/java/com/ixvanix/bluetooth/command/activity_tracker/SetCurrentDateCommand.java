/*
 * Writes a date packed into 5 bytes to the activity characteristic of the activity service.
 * SetCurrentTimeCommand writes the same characteristic with a 4-byte packing.
 */
package com.ixvanix.bluetooth.command.activity_tracker;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.GattUuids;
import com.ixvanix.bluetooth.util.DateUtil;

import java.util.Date;

public class SetCurrentDateCommand extends GattCommand {
	
	public SetCurrentDateCommand(MGPeripheral peripheral, Date date) {
		super(peripheral);
		serviceUuid = GattUuids.ACTIVITY_SERVICE;
		characteristicUuid = GattUuids.ACTIVITY_CHARACTERISTIC;
		payload = DateUtil.toPackedBytes(date, 5);
	}
}
