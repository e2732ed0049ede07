package com.ralneza.bodysensor;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A calendar in a given time zone (null for the default one) whose "unix time" is in seconds,
 * for the band's records of the older BLE layers. The program's util.UtilCalendar keeps the
 * default zone.
 */
public class UtilCalendar extends GregorianCalendar {

	/**
	 * Now, in the zone.
	 */
	public UtilCalendar(TimeZone tz) {
		super(tz == null ? UtilTZ.getDefaultTZ() : tz);
	}

	/**
	 * @param unixTime seconds since 1970-01-01 UTC
	 */
	public UtilCalendar(long unixTime, TimeZone tz) {
		this(tz);
		setTimeInMillis(unixTime * 1000L);
	}

	/**
	 * A packed date of 2 to 5 bytes as getBSTime writes it, read as a time of the zone.
	 */
	public UtilCalendar(byte[] bsTime, TimeZone tz) {
		this(tz);
		int month = ((bsTime[0] & 1) << 3) | ((bsTime[1] >> 5) & 7);
		set(2000 + ((bsTime[0] >> 1) & 127), month - 1, bsTime[1] & 31,
				bsTime.length > 2 ? bsTime[2] : 0, bsTime.length > 3 ? bsTime[3] : 0, bsTime.length > 4 ? bsTime[4] : 0);
		set(MILLISECOND, 0);
	}

	public long getUnixTime() {
		return getTimeInMillis() / 1000L;
	}

	/**
	 * This time packed for the band in n bytes, as DateUtil.toPackedBytes lays it out: 2 the date,
	 * 3 with the hour, 4 with the minute, 5 with the second.
	 */
	public byte[] getBSTime(int n) {
		byte[] bytes = new byte[n];
		int month = get(MONTH) + 1;
		bytes[0] = (byte) (((get(YEAR) - 2000) << 1) | (month >> 3));
		bytes[1] = (byte) ((month << 5) | get(DATE));
		int[] fields = {HOUR_OF_DAY, MINUTE, SECOND};
		for (int i = 2; i < n; i++)
			bytes[i] = (byte) get(fields[i - 2]);
		return bytes;
	}
}
