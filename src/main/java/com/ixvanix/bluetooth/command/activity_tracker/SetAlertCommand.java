package com.ixvanix.bluetooth.command.activity_tracker;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.GattUuids;

import java.util.UUID;

public class SetAlertCommand extends GattCommand {
	
	/**
	 * Page 0x02 (missed calls) carries the count, cut to one byte. Mode is 2 for an immediate
	 * display, else 1.
	 */
	public SetAlertCommand(MGPeripheral peripheral, int count, boolean immediateDisplay) {
		super(peripheral);
		serviceUuid = GattUuids.COMMAND_SERVICE;
		characteristicUuid = UUID.fromString( "4D61120D-7877-656C-6C00-477569646572" );
		
		byte mode = 1;
		if(immediateDisplay)
			mode = 2;
		payload = new byte[]{mode, 0x02, (byte)count};
	}
}
