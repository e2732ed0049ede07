/*
 * Writes the given date, packed by DateUtil.toPackedBytes with 2 as its second argument, to a
 * dedicated command-service characteristic; the time command packs with 3 and targets another
 * characteristic.
 */
package com.ixvanix.bluetooth.command.activity_tracker;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.GattUuids;
import com.ixvanix.bluetooth.util.DateUtil;

import java.util.Date;
import java.util.UUID;

public class SetDateCommand extends GattCommand {

	public SetDateCommand(MGPeripheral peripheral, Date date) {
		super(peripheral);

		this.serviceUuid = GattUuids.COMMAND_SERVICE;
		this.characteristicUuid = UUID.fromString("4D61F020-7877-656C-6C00-477569646572");
		this.payload = DateUtil.toPackedBytes(date, 2);
	}
	
}
