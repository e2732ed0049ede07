package com.ixvanix.bluetooth.command.activity_tracker;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.GattUuids;

import java.nio.ByteBuffer;

public class SetStepThresholdCommand extends GattCommand {

	public SetStepThresholdCommand(MGPeripheral peripheral, int stride,
			int weight) {
		super(peripheral);
		serviceUuid = GattUuids.COMMAND_SERVICE;
		characteristicUuid = GattUuids.COMMAND_CHARACTERISTIC;

		payload = new byte[5];
		// byte 0 = CMD
		payload[0] = 0x04;
		// byte 1 = stride
		payload[1] = (byte)stride;
		// byte2+byte3 = weight * 10, big-endian
		weight = weight * 10;
		// ByteBuffer is big-endian, so tmp[2] and tmp[3] are the low 16 bits. Weight 500 gives
		// 5000 = 0x1388, sent as 13 88. Above 6553, weight*10 exceeds 16 bits and only the low
		// part is sent.
		ByteBuffer bb = ByteBuffer.allocate( 4 );
		bb.putInt( weight );
		byte[] tmp = bb.array();
		payload[2] = tmp[2];
		payload[3] = tmp[3];
		// byte 4 = 75
		payload[4] = (byte)0x4b;
	}
}
