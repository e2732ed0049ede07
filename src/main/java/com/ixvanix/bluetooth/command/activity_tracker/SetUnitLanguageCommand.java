/*
 * Builds a six-byte settings write to the shared command characteristic from a distance unit, a
 * language and a vibration flag.
 */
package com.ixvanix.bluetooth.command.activity_tracker;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.LanguageType;
import com.ixvanix.bluetooth.activitytracker.UnitType;
import com.ixvanix.bluetooth.command.GattUuids;

public class SetUnitLanguageCommand extends GattCommand {

	public SetUnitLanguageCommand(MGPeripheral peripheral, UnitType distanceUnit, LanguageType language, boolean vibration) {
		super(peripheral);

		this.serviceUuid = GattUuids.COMMAND_SERVICE;
		this.characteristicUuid = GattUuids.COMMAND_CHARACTERISTIC;
		
		// The sixth payload byte is 0x02 when the band vibrates and 0x00 otherwise.
		int byte4 = vibration ? 0x02 : 0x00;
		
		// The first three bytes are fixed; bytes four and five are each enum's getValue cast to
		// byte, so only the low eight bits go out, and a null unit or language throws here.
		this.payload = new byte[] {
				(byte) 0x02, (byte) 0x00, (byte) 0x3F, 
				(byte) distanceUnit.getValue(), (byte) language.getValue(), (byte) byte4 
		};
	}

}
