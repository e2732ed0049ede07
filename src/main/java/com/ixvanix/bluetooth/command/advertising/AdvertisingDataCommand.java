/*
 * Builds a write to the shared command characteristic made of a 0x10 prefix byte followed by the
 * caller's bytes.
 */
package com.ixvanix.bluetooth.command.advertising;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.GattUuids;

import java.util.Arrays;

import org.apache.commons.lang.ArrayUtils;

/**
 * Max. value size is 18;
 *
 */
public class AdvertisingDataCommand extends GattCommand {

	public AdvertisingDataCommand(MGPeripheral peripheral, byte[] value) {
		super(peripheral);
		
		this.serviceUuid = GattUuids.COMMAND_SERVICE;
		this.characteristicUuid = GattUuids.COMMAND_CHARACTERISTIC;
		
		// Longer input keeps its first 18 bytes, so the payload is at most 19; for example 25
		// bytes in gives 0x10 plus bytes 0 to 17. A null value throws.
		if (value.length > 18) {
			value = Arrays.copyOfRange(value, 0, 18);
		}
		
		this.payload = ArrayUtils.addAll(new byte[] { (byte) 0x10 }, value);
	}

}
