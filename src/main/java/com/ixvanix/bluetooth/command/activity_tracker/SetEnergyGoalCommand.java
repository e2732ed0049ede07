package com.ixvanix.bluetooth.command.activity_tracker;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.GoalType;
import com.ixvanix.bluetooth.command.GattUuids;

import java.util.UUID;

public class SetEnergyGoalCommand extends GattCommand {
	
	// byte 0 = goal type flag, byte 1~4 = goal (big-endian); disabled sends 00 FFFFFFFF
	
	public SetEnergyGoalCommand(MGPeripheral peripheral, int goal, GoalType goalType, boolean enable) {
		super(peripheral);
		serviceUuid = GattUuids.COMMAND_SERVICE;
		characteristicUuid = UUID.fromString( "4D61F024-7877-656C-6C00-477569646572" );
		
		payload = new byte[5];

		// Flag is 1 only for GoalType.ENERGY. Any other type, null included, sends 0 with the same
		// goal.
		if (enable) {
			// set flag
			if (goalType == GoalType.ENERGY) {
				payload[0] = (byte)0x01;
			} else {
				payload[0] = (byte)0x00;
			}
			// set goal
			payload[1] = (byte)((goal>>24)&0xFF);
			// Big-endian by hand: 2000 = 0x7D0 gives 00 00 07 D0.
			payload[2] = (byte)((goal>>16)&0xFF);
			payload[3] = (byte)((goal>>8)&0xFF);
			payload[4] = (byte)(goal&0xFF);
		} else {
			// Replaces the zeroed array, ignoring goal and goalType.
			payload = new byte[]{0x00, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff};
		}
	}
}
