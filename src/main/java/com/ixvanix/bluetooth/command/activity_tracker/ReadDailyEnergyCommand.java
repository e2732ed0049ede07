package com.ixvanix.bluetooth.command.activity_tracker;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerDBDelegate;
import com.ixvanix.bluetooth.command.GattUuids;
import com.ixvanix.bluetooth.util.DateUtil;
import com.ixvanix.bluetooth.util.Util;

import java.util.Date;
import java.util.UUID;

public class ReadDailyEnergyCommand extends GattCommand {

	/**
	 * Only reads. The reply is parsed in onReadSuccess and passed to the tracker's delegate.
	 */
	public ReadDailyEnergyCommand(MGPeripheral peripheral) {
		super(peripheral);
		serviceUuid = GattUuids.COMMAND_SERVICE;
		characteristicUuid = UUID.fromString( "4D61F021-7877-656C-6C00-477569646572" );
	}

	//
	// callback
	//
	@Override
	protected void onReadSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {		
		
		// get data
		byte[] rbytes = characteristic.getValue();
		
		// date
		byte[] dbytes = new byte[2];
		// energy
		byte[] ebytes = new byte[4];
		// steps
		byte[] sbytes = new byte[4];
		
		// date
		dbytes[0] = rbytes[0];
		// Reply layout is 2 date bytes, 4 energy bytes, then 4 step bytes. A reply under 10 bytes
		// throws on indexing.
		dbytes[1] = rbytes[1];
		
		// energy
		ebytes[0] = rbytes[2];
		ebytes[1] = rbytes[3];
		ebytes[2] = rbytes[4];
		ebytes[3] = rbytes[5];
		
		// steps
		sbytes[0] = rbytes[6];
		sbytes[1] = rbytes[7];
		sbytes[2] = rbytes[8];
		sbytes[3] = rbytes[9];
	
		// parse date
		Date date = DateUtil.parsePackedDate(dbytes);
		
		// parse steps
		int steps = Util.byteArrayToInt(sbytes);
		
		// parse energy
		int energy = Util.byteArrayToInt(ebytes);
		
		// daily = (energy-steps)/3 + steps, for energy above steps
		energy = Util.scaleEnergy(energy, steps);
		
		// Assumes the peripheral is an MGActivityTracker. Any other subclass throws
		// ClassCastException.
		MGActivityTracker mg = (MGActivityTracker)peripheral;
		MGActivityTrackerDBDelegate dd = mg.getDelegate();
		
		// With no delegate the reading is dropped.
		if( null != dd ) {
			dd.updateDailyEnergyRecord(address, date, energy, steps);
		}
	}
}
