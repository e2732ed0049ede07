package com.ralneza.bodysensor.util;

import android.database.Cursor;

import com.belrenor.ble.BleConst;
import com.ixvanix.bluetooth.util.Util;
import com.ralneza.bodysensor.R;

import java.util.Locale;

/**
 * Unit conversions and number formats for display.
 */
public class UtilCVT {

	private static final double CM_PER_INCH = 2.54;
	private static final double KG_PER_LB = 0.45359237;
	private static final double KM_PER_MILE = 1.609344;

	public static double cmToInch(double cm) {
		return cm / CM_PER_INCH;
	}

	public static double inchToCm(double inch) {
		return inch * CM_PER_INCH;
	}

	public static double kgToLb(double kg) {
		return kg / KG_PER_LB;
	}

	public static double lbToKg(double lb) {
		return lb * KG_PER_LB;
	}

	public static double kmToMile(double km) {
		return km / KM_PER_MILE;
	}

	/**
	 * Rounds to the nearest int, so a value converted there and back keeps its whole number.
	 */
	public static int doubleToInt(double d) {
		return (int) Math.round(d);
	}

	/**
	 * doubleToInt, as the older screens spell it.
	 */
	public static int doubletoInt(double d) {
		return doubleToInt(d);
	}

	/**
	 * Rounded to the given number of decimals, in the device's locale.
	 */
	public static String doubleToString(double d, int decimals) {
		return String.format(Locale.getDefault(), "%." + decimals + "f", d);
	}

	// The band's bytes ========================================

	/**
	 * Big-endian, as the band sends its counts: {0x01, 0x02} is 258. More than 4 bytes give 0.
	 */
	public static int bytesToInt(byte[] bytes) {
		return Util.byteArrayToInt(bytes);
	}

	public static boolean bytesAllZero(byte[] bytes) {
		for (byte b : bytes)
			if (b != 0)
				return false;
		return true;
	}

	public static String bytesToHexString(byte[] bytes) {
		return Util.byteArrayToHexString(bytes);
	}

	public static String bondStateToString(int state) {
		return BleConst.bondStateToString(state);
	}

	public static String connectStateToString(int state) {
		return BleConst.connectStateToString(state);
	}

	public static String gattStatusToString(int status) {
		return BleConst.gattStatusToString(status);
	}

	// Texts of the older screens ========================================

	/**
	 * At least the given digits, with leading zeros: 7 and 2 give "07".
	 */
	public static String intToStringLeadingZero(int value, int digits) {
		return String.format(Locale.US, "%0" + digits + "d", value);
	}

	/**
	 * @param ampm 0 before noon, 1 after
	 */
	public static int ampmToStringID(int ampm) {
		return ampm == 0 ? R.string.strAM : R.string.strPM;
	}

	private static final int[] SHORT_WEEKDAYS = {R.string.strShortSunday, R.string.strShortMonday,
			R.string.strShortTuesday, R.string.strShortWednesday, R.string.strShortThursday, R.string.strShortFriday,
			R.string.strShortSaturday};

	/**
	 * @param day Calendar's day of the week, Sunday 1 to Saturday 7; 8 is Sunday again
	 */
	public static int weekToShortStringID(int day) {
		return SHORT_WEEKDAYS[(day - 1) % 7];
	}

	/**
	 * The name of a Cursor.FIELD_TYPE_* constant.
	 */
	public static String dbColumnTypeToString(int type) {
		switch (type) {
			case Cursor.FIELD_TYPE_NULL:
				return "NULL";
			case Cursor.FIELD_TYPE_INTEGER:
				return "INTEGER";
			case Cursor.FIELD_TYPE_FLOAT:
				return "FLOAT";
			case Cursor.FIELD_TYPE_STRING:
				return "STRING";
			case Cursor.FIELD_TYPE_BLOB:
				return "BLOB";
			default:
				return "UNKNOWN " + type;
		}
	}
}
