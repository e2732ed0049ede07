package com.ixvanix.bluetooth.command.activity_tracker;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerDBDelegate;
import com.ixvanix.bluetooth.command.AttributeValue;
import com.ixvanix.bluetooth.command.GattUuids;
import com.ixvanix.bluetooth.command.feature.AttributeType;
import com.ixvanix.bluetooth.util.DateUtil;
import com.ixvanix.bluetooth.util.Util;

import java.util.Date;
import java.util.UUID;

public class ReadHourlyStatsCommand extends GattCommand {
	
	/**
	 * true stores an hourly energy record through the delegate. false updates the tracker's
	 * current-hour attributes instead.
	 */
	private boolean storeRecord = false;

	public ReadHourlyStatsCommand(MGPeripheral peripheral, boolean storeRecord) {
		super(peripheral);
		serviceUuid = GattUuids.COMMAND_SERVICE;
		characteristicUuid = UUID.fromString( "4D61F023-7877-656C-6C00-477569646572" );
		// set type
		this.storeRecord = storeRecord;
	}

	//
	// callback
	//
	@Override
	protected void onReadSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {		
		
		// get data
		byte[] rbytes = characteristic.getValue();
		
		// date
		byte[] dbytes = new byte[3];
		// energy
		byte[] ebytes = new byte[4];
		// steps
		byte[] sbytes = new byte[4];
		
		// date
		dbytes[0] = rbytes[0];
		// Reply layout is 3 date bytes, 4 energy bytes, then 4 step bytes. A reply under 11 bytes
		// throws on indexing.
		dbytes[1] = rbytes[1];
		dbytes[2] = rbytes[2];
		
		// energy
		ebytes[0] = rbytes[3];
		ebytes[1] = rbytes[4];
		ebytes[2] = rbytes[5];
		ebytes[3] = rbytes[6];
		
		// steps
		sbytes[0] = rbytes[7];
		sbytes[1] = rbytes[8];
		sbytes[2] = rbytes[9];
		sbytes[3] = rbytes[10];
		
		// parse date
		Date date = DateUtil.parsePackedDate(dbytes);
		
		// parse steps
		int steps = Util.byteArrayToInt(sbytes);
		
		// parse energy
		int energy = Util.byteArrayToInt(ebytes);
		
		// hour = (energy-steps)/3 + steps, for energy above steps
		energy = Util.scaleEnergy(energy, steps);
		
		// Assumes the peripheral is an MGActivityTracker. Any other subclass throws
		// ClassCastException.
		MGActivityTracker mg = (MGActivityTracker)peripheral;	
		
		// In attribute mode the steps are reported as CURRENT_HOUR_STEP and the adjusted
		// energy as CURRENT_HOUR_ENERGY. The delegate is not used in that mode.
		if(this.storeRecord) {
			// update hourly energy estimate
			MGActivityTrackerDBDelegate dd = mg.getDelegate();
			if( null != dd ) {
				dd.updateHourlyEnergyRecord(address, date, energy, steps);
			}
		} else {
			// write current hour stats to internal data
			mg.notifyAttributeRead(AttributeType.CURRENT_HOUR_STEP, new AttributeValue(steps));
			mg.notifyAttributeRead(AttributeType.CURRENT_HOUR_ENERGY, new AttributeValue(energy));
		}
	}
}
