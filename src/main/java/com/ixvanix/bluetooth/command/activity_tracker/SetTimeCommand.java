/*
 * Writes the given date, packed by DateUtil.toPackedBytes with 3 as its second argument, to a
 * dedicated command-service characteristic; the date command packs with 2 and targets another one.
 */
package com.ixvanix.bluetooth.command.activity_tracker;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.GattUuids;
import com.ixvanix.bluetooth.util.DateUtil;

import java.util.Date;
import java.util.UUID;

public class SetTimeCommand extends GattCommand {

	public SetTimeCommand(MGPeripheral peripheral, Date date) {
		super(peripheral);

		this.serviceUuid = GattUuids.COMMAND_SERVICE;
		this.characteristicUuid = UUID.fromString("4D61F022-7877-656C-6C00-477569646572");
		this.payload = DateUtil.toPackedBytes(date, 3);
	}

}
