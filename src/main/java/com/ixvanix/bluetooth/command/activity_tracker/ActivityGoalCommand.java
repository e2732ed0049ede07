package com.ixvanix.bluetooth.command.activity_tracker;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.TrackerConstants;
import com.ixvanix.bluetooth.command.GattUuids;
import com.ixvanix.bluetooth.util.DateUtil;

import java.util.Date;
import java.util.UUID;

public class ActivityGoalCommand extends GattCommand {

	public ActivityGoalCommand(MGPeripheral peripheral, Date date, int slot) {
		super(peripheral);

		this.serviceUuid = GattUuids.COMMAND_SERVICE;
		this.characteristicUuid = UUID.fromString("4D61F028-7877-656C-6C00-477569646572");
		
		buildPayload(date, slot);
	}

	/**
	 * The payload is always 5 bytes: the first three packed date bytes, a slot code, then a fixed
	 * 0x04.
	 */
	private void buildPayload(Date date, int slot) {
		byte[] dateBytes = DateUtil.toPackedBytes(date, 3);
		payload = new byte[5];
		
		payload[0] = dateBytes[0];
		payload[1] = dateBytes[1];
		payload[2] = dateBytes[2];
		// slot is an index into SLOT_IDS. An index outside the array throws.
		payload[3] = TrackerConstants.SLOT_IDS[slot];
		payload[4] = (byte) 0x04;
	}

}
