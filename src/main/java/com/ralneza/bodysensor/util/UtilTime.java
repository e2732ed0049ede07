package com.ralneza.bodysensor.util;

import java.util.Date;

/**
 * Unix time in seconds, as the database stores it, and back to milliseconds.
 */
public class UtilTime {

	public static long getUnixTime(long millisecond) {
		return millisecond / 1000L;
	}

	public static long getUnixTime(Date date) {
		return getUnixTime(date.getTime());
	}

	public static long getMillisecond(long unixTime) {
		return unixTime * 1000L;
	}
}
