package com.ixvanix.bluetooth.command.activity_tracker;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.GattUuids;

import java.util.UUID;

public class SetAlertExtendedCommand extends GattCommand {
	
	/**
	 * Writes mode, page 0x07 (unread messages) and count to the 120D characteristic. Mode is 2
	 * for an immediate display, otherwise 1. SetAlertCommand uses the same characteristic with
	 * page 0x02.
	 */
	public SetAlertExtendedCommand(MGPeripheral peripheral,
								   int count,
								   boolean immediateDisplay) {
		super( peripheral );
		serviceUuid = GattUuids.COMMAND_SERVICE;
		characteristicUuid = UUID.fromString( "4D61120D-7877-656C-6C00-477569646572" );
		payload = new byte[3];
		// mode
		int mode = 1;
		if( immediateDisplay ) {
			mode = 2;
		}
		// byte 0 = mode
		payload[0] = (byte)mode;
		// byte 1 = page
		payload[1] = 0x07;
		// byte 2 = count
		payload[2] = (byte)count;
	}
}
