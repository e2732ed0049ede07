/*
 * Reads a move record from its characteristic and hands it to the tracker's database delegate as
 * four 15-minute entries. The first three bytes are a packed start date and each of the next four
 * is one interval's move count.
 */
package com.ixvanix.bluetooth.command.activity_tracker;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerDBDelegate;
import com.ixvanix.bluetooth.command.GattUuids;
import com.ixvanix.bluetooth.util.DateUtil;
import com.ixvanix.bluetooth.util.Util;

import java.util.Date;
import java.util.UUID;

public class MoveRecordNotifyCommand extends GattCommand {

	public MoveRecordNotifyCommand(MGPeripheral peripheral) {
		super(peripheral);

		this.serviceUuid = GattUuids.COMMAND_SERVICE;
		this.characteristicUuid = UUID.fromString("4D61F027-7877-656C-6C00-477569646572");
	}

	@Override
	protected void onReadSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		// A value shorter than seven bytes throws on the copies below; any bytes past the seventh
		// are ignored.
		byte[] bytes = characteristic.getValue();
		byte[] dateBytes = new byte[3];
		byte[] valueBytes = new byte[4];

		dateBytes[0] = bytes[0];
		dateBytes[1] = bytes[1];
		dateBytes[2] = bytes[2];

		valueBytes[0] = bytes[3];
		valueBytes[1] = bytes[4];
		valueBytes[2] = bytes[5];
		valueBytes[3] = bytes[6];

		Date date = DateUtil.parsePackedDate(dateBytes);
		// The cast assumes this command was built with an MGActivityTracker; any other peripheral
		// throws ClassCastException here.
		MGActivityTracker activityTracker = (MGActivityTracker) peripheral;

		for (int i = 0; i < valueBytes.length; i++) {
			int moves = Util.byteToInt(valueBytes[i]);

			MGActivityTrackerDBDelegate delegate = activityTracker.getDelegate();

			if (delegate != null) {
				// Entry i is stamped 15 * i minutes after the parsed date, so i = 3 gives start
				// plus 45 minutes; when no delegate is set, the counts are dropped.
				delegate.update15MinutesBasedMoveRecord(address, DateUtil.addMinutes(date, 15 * i), moves);
			}
		}
	}

}
