/*
 * Builds a six-byte write to the shared command characteristic, choosing the bytes from the given
 * fitness type in the constructor.
 */
package com.ixvanix.bluetooth.command.activity_tracker;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.FitnessType;
import com.ixvanix.bluetooth.command.GattUuids;

public class FitnessModeCommand extends GattCommand {

	public FitnessModeCommand(MGPeripheral peripheral, FitnessType fitnessType) {
		super(peripheral);

		this.serviceUuid = GattUuids.COMMAND_SERVICE;
		this.characteristicUuid = GattUuids.COMMAND_CHARACTERISTIC;
		
		// JUMPING_ROPE, JUMPING_JACK, SIT_UP and TREADMILL all yield the same bytes ending in
		// 0x00, while any other constant falls to the default and ends in 0x01, so only the last
		// byte can differ. A null fitnessType throws NullPointerException when the switch reads
		// it.
		switch (fitnessType) {
			case JUMPING_ROPE:
				this.payload = new byte[] { (byte) 0x0B, (byte) 0x04, (byte) 0x23, (byte) 0x32, (byte) 0x10, (byte) 0x00 };
				break;
			case JUMPING_JACK:
				this.payload = new byte[] { (byte) 0x0B, (byte) 0x04, (byte) 0x23, (byte) 0x32, (byte) 0x10, (byte) 0x00 };
				break;
			case SIT_UP:
				this.payload = new byte[] { (byte) 0x0B, (byte) 0x04, (byte) 0x23, (byte) 0x32, (byte) 0x10, (byte) 0x00 };
				break;
			case TREADMILL:
				this.payload = new byte[] { (byte) 0x0B, (byte) 0x04, (byte) 0x23, (byte) 0x32, (byte) 0x10, (byte) 0x00 };
				break;
			default:
				this.payload = new byte[] { (byte) 0x0B, (byte) 0x04, (byte) 0x23, (byte) 0x32, (byte) 0x10, (byte) 0x01 };
				break;
		}
		
	}

}
