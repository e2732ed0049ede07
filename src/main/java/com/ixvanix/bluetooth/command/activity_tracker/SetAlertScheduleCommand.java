package com.ixvanix.bluetooth.command.activity_tracker;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.AlertTime;
import com.ixvanix.bluetooth.command.GattUuids;

import java.util.Calendar;
import java.util.Date;

public class SetAlertScheduleCommand extends GattCommand {

	/**
	 * Writes a 20-byte alert schedule for slot. All three dates are split by Calendar in the
	 * default time zone.
	 */
	public SetAlertScheduleCommand(MGPeripheral peripheral, int slot, 
			AlertTime alertTime, Date startDate, Date stopDate, Date start2Date, boolean weekdays, AlertTime startTime, AlertTime stopTime) {
		super(peripheral);
		serviceUuid = GattUuids.COMMAND_SERVICE;
		characteristicUuid = GattUuids.COMMAND_CHARACTERISTIC;
		
		payload = new byte[20];

		// byte 0 = CMD
		payload[0] = 0x06;
		// byte 1 = HOUR
		payload[1] = (byte)alertTime.hour;
		// byte 2 = MINUTE
		payload[2] = (byte)alertTime.minute;
		// byte 3 = SLOT
		payload[3] = (byte)slot;
		// byte 4~7 = START DATE TIME
		Calendar cal = Calendar.getInstance();
		cal.setTime( startDate );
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
		// byte 8~11 = STOP DATE TIME
		cal.setTime( stopDate );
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
		// byte 12~15 = START DATE TIME 2
		cal.setTime( start2Date );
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

		// byte 16 = WEEKDAY + HOUR
		int weekday_val = 0;
		if( weekdays ) {
			weekday_val = 1;
		}
		// Bit 7 marks weekdays. The low 5 bits hold the start hour 0-23, and bits 5-6 stay zero.
		payload[16] = (byte)( ( ( weekday_val<<7 ) & 0x80 ) +
								( startTime.hour & 0x1F ) );
		// byte 17 = MINUTE
		payload[17] = (byte)startTime.minute;
		// byte 18 = STOP-TIME HOUR
		payload[18] = (byte)stopTime.hour;
		// byte 19 = STOP-TIME MINUTE
		payload[19] = (byte)stopTime.minute;
	}
}
