/*
 * Writes command 0x11 to the command characteristic, with 0x01 for FORMAT_12H. Every other
 * TimeFormatType value, including null, sends 0x00.
 */
package com.ixvanix.bluetooth.command.activity_tracker;

import android.util.Log;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.TimeFormatType;
import com.ixvanix.bluetooth.command.GattUuids;

public class TimeFormatCommand extends GattCommand {

	public TimeFormatCommand(MGPeripheral peripheral, TimeFormatType timeFormatType) {
		super(peripheral);
		serviceUuid = GattUuids.COMMAND_SERVICE;
		characteristicUuid = GattUuids.COMMAND_CHARACTERISTIC;
		
		// Logs the chosen type at error level before the payload is built; concatenation prints a
		// null type as "null".
		Log.e("Sam", "[SAM] TimeFormatCommand > type : "+timeFormatType);
		if (timeFormatType == TimeFormatType.FORMAT_12H) {
			payload = new byte[]{0x11, 0x01};
		} else {
			payload = new byte[]{0x11, 0x00};
		}
	}
}
