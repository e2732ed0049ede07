/*
 * Listens for notifications on a characteristic of a separate service and turns two fixed byte
 * patterns into calls on the owning tracker. onNotify matches the first two bytes and dispatches
 * to a private helper that casts the peripheral and fires the matching trigger.
 */
package com.ixvanix.bluetooth.command.activity_tracker;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;

import java.util.UUID;

public class TriggerNotifyCommand extends GattCommand {

	public TriggerNotifyCommand(MGPeripheral peripheral) {
		super(peripheral);

		this.serviceUuid = UUID.fromString("D30F18FD-C5A4-4487-97E1-96685ADD0C6F");
		this.characteristicUuid = UUID.fromString("4D612AFD-7877-656C-6C00-477569646572");
	}
	
	private void onSosPressed() {
		MGActivityTracker tracker = (MGActivityTracker) peripheral;
		tracker.notifySOSTrigger();
	}
	
	private void onSmartKeyPressed() {
		MGActivityTracker tracker = (MGActivityTracker) peripheral;
		tracker.notifySmartKeyTrigger();
	}
	
	@Override
	public void onNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		byte[] b = characteristic.getValue();

		// 0xD8 0x7F fires the smart-key trigger and 0xDA 0xDA the SOS trigger; any other pair is
		// ignored, and a value under two bytes throws.
		if (b[0] == (byte) 0xD8 && b[1] == (byte) 0x7F) {
			onSmartKeyPressed();
		} else if (b[0] == (byte) 0xDA && b[1] == (byte) 0xDA) {
			onSosPressed();
		}
	}

}
