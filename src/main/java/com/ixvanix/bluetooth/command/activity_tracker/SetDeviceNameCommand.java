/*
 * Writes a 20-byte name record to the 120D characteristic, which the alert commands also use. The
 * record is 02 01, then a length byte, then the name bytes.
 */
package com.ixvanix.bluetooth.command.activity_tracker;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.GattUuids;

import java.nio.ByteBuffer;
import java.util.UUID;

public class SetDeviceNameCommand extends GattCommand {

	public SetDeviceNameCommand(MGPeripheral peripheral, String name) {
		super(peripheral);
		serviceUuid = GattUuids.COMMAND_SERVICE;
		characteristicUuid = UUID.fromString("4D61120D-7877-656C-6C00-477569646572");

		ByteBuffer buffer = ByteBuffer.allocate(20);
		buffer.put(new byte[]{0x2, 0x01});

		// A null or empty name sends length 255 with no name bytes. Unused bytes stay zero, and a
		// name over 17 bytes overflows the 20-byte buffer.
		if (name != null && name.isEmpty() == false) {
			byte[] nameBytes = name.getBytes();
			buffer.put((byte) nameBytes.length); // size prefix
			buffer.put(nameBytes);

		} else {
			buffer.put((byte) 255);
		}
		payload = buffer.array();
	}
}
