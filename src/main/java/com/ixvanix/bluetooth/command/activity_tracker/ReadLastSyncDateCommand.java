/*
 * Reads a packed date from a characteristic on a service not listed in GattUuids and keeps it for
 * getDate.
 */
package com.ixvanix.bluetooth.command.activity_tracker;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.util.DateUtil;

import java.util.Date;
import java.util.UUID;

public class ReadLastSyncDateCommand extends GattCommand {
	
	/**
	 * This stays null until onReadSuccess runs, so getDate returns null before a successful read.
	 */
	private Date date;
	
	public ReadLastSyncDateCommand(MGPeripheral peripheral) {
		super(peripheral);
		serviceUuid = UUID.fromString("d30f18a1-c5a4-4487-97e1-96685add0c6f");
		characteristicUuid = UUID.fromString( "4D61F010-7877-656C-6C00-477569646572" );
	}
	
	public Date getDate() {
		return date;
	}
	
	@Override
	protected void onReadSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		byte[] bytes = characteristic.getValue();
		// The whole reply goes to the packed-date parser unchanged, with no length check here.
		date = DateUtil.parsePackedDate(bytes);
	}
}
