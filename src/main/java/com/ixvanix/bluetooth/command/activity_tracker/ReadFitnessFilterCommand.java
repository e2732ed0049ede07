/*
 * Reads the command characteristic and only logs the first five bytes of the reply in hex at error
 * level. Nothing is stored or passed to a delegate.
 */
package com.ixvanix.bluetooth.command.activity_tracker;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.GattUuids;

public class ReadFitnessFilterCommand extends GattCommand {

	public ReadFitnessFilterCommand(MGPeripheral peripheral) {
		super(peripheral);
		serviceUuid = GattUuids.COMMAND_SERVICE;
		characteristicUuid = GattUuids.COMMAND_CHARACTERISTIC;
	}
	
	@Override
	protected void onReadSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		
		byte[] bytes = characteristic.getValue();
		// A reply shorter than five bytes throws ArrayIndexOutOfBoundsException here. %02x prints
		// each byte as two unsigned hex digits, so -1 shows as ff.
		Log.e("SAM", "[SAM] ReadFitnessFilterCommand > value : "+String.format("%02x", bytes[0])+" | "
				+String.format("%02x", bytes[1])+" | "
				+String.format("%02x", bytes[2])+" | "
				+String.format("%02x", bytes[3])+" | "
				+String.format("%02x", bytes[4]));
	}
}
