package com.ralneza.bodysensor.util;

/**
 * Conversions of values as the database stores them.
 */
public class UtilConst {

	/**
	 * Booleans are stored as 1 or 0.
	 */
	public static boolean getIntToBoolean(int value) {
		return value != 0;
	}
}
