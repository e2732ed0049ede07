/*
 * Writes a time packed into 4 bytes to the activity characteristic. It differs from
 * SetCurrentDateCommand only in passing 4 instead of 5 to the packer.
 */
package com.ixvanix.bluetooth.command.activity_tracker;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.GattUuids;
import com.ixvanix.bluetooth.util.DateUtil;

import java.util.Date;

public class SetCurrentTimeCommand extends GattCommand {
	
	public SetCurrentTimeCommand(MGPeripheral peripheral, Date time) {
		super(peripheral);
		serviceUuid = GattUuids.ACTIVITY_SERVICE;
		characteristicUuid = GattUuids.ACTIVITY_CHARACTERISTIC;
		payload = DateUtil.toPackedBytes(time, 4);
	}
}
