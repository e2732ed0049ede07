/*
 * Reads the standard Bluetooth Battery Service's battery level characteristic and reports the
 * first byte of its value to the peripheral as a BATTERY_LEVEL attribute.
 */
package com.ixvanix.bluetooth.command.battery_service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.AttributeValue;
import com.ixvanix.bluetooth.command.feature.AttributeType;

import java.util.UUID;

public class BatteryLevelCommand extends GattCommand {

	public BatteryLevelCommand(MGPeripheral peripheral) { 
		super(peripheral);

		this.serviceUuid = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
		this.characteristicUuid = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
	}

	@Override
	protected void onReadSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		byte[] value = characteristic.getValue();
		
		// The raw byte is passed on as a signed Java byte, so only 0 to 127 keeps its value; an
		// empty value throws, and any further bytes are ignored.
		byte batteryLevel = value[0];
		
		peripheral.notifyAttributeRead(AttributeType.BATTERY_LEVEL, new AttributeValue(batteryLevel));
	}
	
}
