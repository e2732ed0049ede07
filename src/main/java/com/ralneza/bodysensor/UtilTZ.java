package com.ralneza.bodysensor;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The time zones of the band's records: offsets are in minutes east of UTC, 480 for UTC+8.
 */
public class UtilTZ {

	public static TimeZone getDefaultTZ() {
		return TimeZone.getDefault();
	}

	public static TimeZone getUTCTZ() {
		return TimeZone.getTimeZone("UTC");
	}

	/**
	 * The default zone's offset without daylight saving, in minutes.
	 */
	public static int getDefaultRawOffset() {
		return getDefaultTZ().getRawOffset() / 60000;
	}

	/**
	 * A fixed zone, as a record stored under that offset was written.
	 */
	public static TimeZone getTZWithOffset(int iMinuteOffset) {
		return new SimpleTimeZone(iMinuteOffset * 60000, "UTC" + (iMinuteOffset < 0 ? "-" : "+") + Math.abs(iMinuteOffset));
	}
}
