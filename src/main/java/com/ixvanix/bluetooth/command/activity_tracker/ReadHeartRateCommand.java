package com.ixvanix.bluetooth.command.activity_tracker;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerDBDelegate;
import com.ixvanix.bluetooth.activitytracker.TrackerConstants;
import com.ixvanix.bluetooth.command.GattUuids;
import com.ixvanix.bluetooth.util.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class ReadHeartRateCommand extends GattCommand {
	
	private int slot;
	private Date shiftedTime;
	
	/**
	 * slot is multiplied by MINUTES_PER_SLOT and added to the start of dateTime's hour.
	 */
	public ReadHeartRateCommand(MGPeripheral peripheral, Date dateTime, int slot) {
		super(peripheral);
		serviceUuid = GattUuids.COMMAND_SERVICE;
		characteristicUuid = UUID.fromString( "4D61F029-7877-656C-6C00-477569646572" );
		
		// store the offset
		this.slot = slot;
		
		// start from the beginning of the given hour
		Calendar cal = Calendar.getInstance();
		cal.setTime(DateUtil.startOfHour(dateTime));	
		
		// add offset to the date
		cal.add(Calendar.MINUTE, this.slot*TrackerConstants.MINUTES_PER_SLOT);
		
		// store the shifted time
		this.shiftedTime = cal.getTime();
	}
	
	//
	// callback
	//
	@Override
	protected void onReadSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		// get data
		byte[] rbytes = characteristic.getValue();
		// set value
		int[] record = new int[rbytes.length];
		// Each byte is one unsigned rate: 0xC8 is 200 bpm.
		for (int i=0; i< rbytes.length; i++) {
			record[i] = rbytes[i] & 0xFF;
		}
		// get the delegate
		MGActivityTracker mg = (MGActivityTracker)peripheral;
		MGActivityTrackerDBDelegate dd = mg.getDelegate();
		// delegate the record to be saved
		if( null != dd ) {
			// shiftedTime is fixed at construction, not taken from the read.
			dd.updateHeartRateRecord(address, shiftedTime, record);
		}	
	}
}
