package com.ixvanix.bluetooth.command.activity_tracker;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.AlertTime;
import com.ixvanix.bluetooth.command.GattUuids;

import java.util.Calendar;
import java.util.Date;

public class SetAlertScheduleCommand extends GattCommand {

	/**
	 * Writes the 20-byte schedule of the weekly alarm, the three task alerts and the move alert.
	 * All three task dates are split by Calendar in the default time zone.
	 */
	public SetAlertScheduleCommand(MGPeripheral peripheral, int weeklyAlarmMask, 
			AlertTime weeklyAlarmTime, Date task1Date, Date task2Date, Date task3Date, boolean moveAlertEnabled, AlertTime moveAlertStart, AlertTime moveAlertEnd) {
		super(peripheral);
		serviceUuid = GattUuids.COMMAND_SERVICE;
		characteristicUuid = GattUuids.COMMAND_CHARACTERISTIC;
		
		payload = new byte[20];

		// byte 0 = CMD
		payload[0] = 0x06;
		// byte 1 = HOUR
		payload[1] = (byte)weeklyAlarmTime.hour;
		// byte 2 = MINUTE
		payload[2] = (byte)weeklyAlarmTime.minute;
		// byte 3 = WEEKLY ALARM DAYS
		payload[3] = (byte)weeklyAlarmMask;
		// byte 4~7 = TASK 1 DATE TIME
		Calendar cal = Calendar.getInstance();
		cal.setTime( task1Date );
		int year = cal.get( Calendar.YEAR );
		int month = cal.get( Calendar.MONTH );
		int day = cal.get( Calendar.DAY_OF_MONTH );
		int hour = cal.get( Calendar.HOUR_OF_DAY );
		int minute = cal.get( Calendar.MINUTE );
		month += 1; // jan = 0 -> jan = 1
		// Year-2000 fills bits 7-1 and the month's bit 3 fills bit 0. The next byte holds the
		// month's low 3 bits over a 5-bit day. For 2016-12-25: 16<<1 = 0x20, 12>>3 = 1, giving
		// 0x21; (12<<5)&0xe0 = 0x80, plus 25 gives 0x99. Years outside 2000-2127 lose high bits.
		payload[4] = (byte)( ( ( (year-2000)<<1 ) & 0xfe ) +
								( ( month>>3 ) & 0x01 ) );
		payload[5] = (byte)( ( ( month<<5 ) & 0xe0 ) +
								( day & 0x1f ) );
		payload[6] = (byte)hour;
		payload[7] = (byte)minute;
		// byte 8~11 = TASK 2 DATE TIME
		cal.setTime( task2Date );
		year = cal.get( Calendar.YEAR );
		month = cal.get( Calendar.MONTH );
		day = cal.get( Calendar.DAY_OF_MONTH );
		hour = cal.get( Calendar.HOUR_OF_DAY );
		minute = cal.get( Calendar.MINUTE );
		month += 1; // jan = 0 -> jan = 1
		payload[8] = (byte)( ( ( (year-2000)<<1 ) & 0xfe ) +
								( ( month>>3 ) & 0x01 ) );
		payload[9] = (byte)( ( ( month<<5 ) & 0xe0 ) +
								( day & 0x1f ) );
		payload[10] = (byte)hour;
		payload[11] = (byte)minute;
		// byte 12~15 = TASK 3 DATE TIME
		cal.setTime( task3Date );
		year = cal.get( Calendar.YEAR );
		month = cal.get( Calendar.MONTH );
		day = cal.get( Calendar.DAY_OF_MONTH );
		hour = cal.get( Calendar.HOUR_OF_DAY );
		minute = cal.get( Calendar.MINUTE );
		month += 1; // jan = 0 -> jan = 1
		payload[12] = (byte)( ( ( (year-2000)<<1 ) & 0xfe ) +
								( ( month>>3 ) & 0x01 ) );
		payload[13] = (byte)( ( ( month<<5 ) & 0xe0 ) +
								( day & 0x1f ) );
		payload[14] = (byte)hour;
		payload[15] = (byte)minute;

		// byte 16 = MOVE ALERT ON + START HOUR
		int enabled_val = 0;
		if( moveAlertEnabled ) {
			enabled_val = 1;
		}
		// Bit 7 turns the move alert on. The low 5 bits hold the start hour 0-23, and bits 5-6
		// stay zero.
		payload[16] = (byte)( ( ( enabled_val<<7 ) & 0x80 ) +
								( moveAlertStart.hour & 0x1F ) );
		// byte 17 = MINUTE
		payload[17] = (byte)moveAlertStart.minute;
		// byte 18 = STOP-TIME HOUR
		payload[18] = (byte)moveAlertEnd.hour;
		// byte 19 = STOP-TIME MINUTE
		payload[19] = (byte)moveAlertEnd.minute;
	}
}
