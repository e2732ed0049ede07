package com.ralneza.bodysensor.util;

import com.ixvanix.bluetooth.util.Util;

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
}
