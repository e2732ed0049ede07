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
		// limit
		byte[] lbytes = new byte[4];
		
		// date
		dbytes[0] = rbytes[0];
		// Reply layout is 2 date bytes, 4 energy bytes, then 4 limit bytes. A reply under 10 bytes
		// throws on indexing.
		dbytes[1] = rbytes[1];
		
		// energy
		ebytes[0] = rbytes[2];
		ebytes[1] = rbytes[3];
		ebytes[2] = rbytes[4];
		ebytes[3] = rbytes[5];
		
		// limit
		lbytes[0] = rbytes[6];
		lbytes[1] = rbytes[7];
		lbytes[2] = rbytes[8];
		lbytes[3] = rbytes[9];
	
		// parse date
		Date date = DateUtil.parsePackedDate(dbytes);
		
		// parse limit
		int limit = Util.byteArrayToInt(lbytes);
		
		// parse energy
		int energy = Util.byteArrayToInt(ebytes);
		
		// daily = (energy-limit)/3 + limit, for energy above limit
		energy = Util.scaleEnergy(energy, limit);
		
		// Assumes the peripheral is an MGActivityTracker. Any other subclass throws
		// ClassCastException.
		MGActivityTracker mg = (MGActivityTracker)peripheral;
		MGActivityTrackerDBDelegate dd = mg.getDelegate();
		
		// With no delegate the reading is dropped.
		if( null != dd ) {
			dd.updateDailyEnergyRecord(address, date, energy, limit);
		}
	}
}
