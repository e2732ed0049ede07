package com.ralneza.bodysensor;

import com.ralneza.bodysensor.util.UtilDBG;
import com.ralneza.bodysensor.util.UtilLocale;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A calendar in a given time zone (null for the default one) whose "unix time" is in seconds,
 * for the band's records of the older BLE layers and the older screens. A date is kept as its
 * first second in UTC (isDateFormat). The period bounds return new objects in this calendar's
 * zone; a week runs from Monday to Sunday. The program's util.UtilCalendar keeps the default zone.
 */
public class UtilCalendar extends GregorianCalendar {

	private static final String STRING_TIME = "yyyy-MM-dd HH:mm:ss";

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
	 * @param month 1 to 12
	 */
	public UtilCalendar(int year, int month, int day, int hour, int minute, int second, TimeZone tz) {
		this(tz);
		set(year, month - 1, day, hour, minute, second);
		set(MILLISECOND, 0);
	}

	/**
	 * A packed date of 2 to 5 bytes as getBSTime writes it, read as a time of the zone.
	 */
	public UtilCalendar(byte[] bsTime, TimeZone tz) {
		this(2000 + ((bsTime[0] >> 1) & 127), ((bsTime[0] & 1) << 3) | ((bsTime[1] >> 5) & 7), bsTime[1] & 31,
				bsTime.length > 2 ? bsTime[2] : 0, bsTime.length > 3 ? bsTime[3] : 0, bsTime.length > 4 ? bsTime[4] : 0, tz);
	}

	/**
	 * A time as getStringTime writes it, read in the zone. A text that is no such time gives now.
	 */
	public UtilCalendar(String time, TimeZone tz) {
		this(tz);
		try {
			setTime(getStringFormat().parse(time));
		} catch (ParseException e) {
			UtilDBG.e("UtilCalendar, not a time: " + time);
		}
	}

	public long getUnixTime() {
		return getTimeInMillis() / 1000L;
	}

	/**
	 * This time minus the other one, in seconds.
	 */
	public int getDiffSeconds(UtilCalendar other) {
		return (int) ((getTimeInMillis() - other.getTimeInMillis()) / 1000L);
	}

	/**
	 * The days from the first to the last, both counted: a month's first and last second give its
	 * days.
	 */
	public static int getNumberDays(UtilCalendar first, UtilCalendar last) {
		return (int) Math.round((last.getTimeInMillis() - first.getTimeInMillis()) / 86400000.0);
	}

	// Periods ========================================

	public UtilCalendar getFirstSecondBDay() {
		UtilCalendar cal = (UtilCalendar) clone();
		cal.set(get(YEAR), get(MONTH), get(DATE), 0, 0, 0);
		cal.set(MILLISECOND, 0);
		return cal;
	}

	public UtilCalendar getLastSecondBDay() {
		return lastSecondOf(getFirstSecondBDay(), DATE);
	}

	public UtilCalendar getFirstSecondBWeek() {
		UtilCalendar cal = getFirstSecondBDay();
		// Monday (2) goes back 0 days, Sunday (1) goes back 6.
		cal.add(DATE, -((cal.get(DAY_OF_WEEK) + 5) % 7));
		return cal;
	}

	public UtilCalendar getLastSecondBWeek() {
		return lastSecondOf(getFirstSecondBWeek(), WEEK_OF_YEAR);
	}

	public UtilCalendar getFirstSecondBMonth() {
		UtilCalendar cal = getFirstSecondBDay();
		cal.set(DATE, 1);
		return cal;
	}

	public UtilCalendar getLastSecondBMonth() {
		return lastSecondOf(getFirstSecondBMonth(), MONTH);
	}

	public UtilCalendar getFirstSecondBYear() {
		UtilCalendar cal = getFirstSecondBDay();
		cal.set(DAY_OF_YEAR, 1);
		return cal;
	}

	public UtilCalendar getLastSecondBYear() {
		return lastSecondOf(getFirstSecondBYear(), YEAR);
	}

	private static UtilCalendar lastSecondOf(UtilCalendar first, int period) {
		first.add(period, 1);
		first.add(SECOND, -1);
		return first;
	}

	// Dates ========================================

	/**
	 * This calendar's date, as the first second of that date in UTC.
	 */
	public UtilCalendar getUTCDate() {
		return new UtilCalendar(get(YEAR), get(MONTH) + 1, get(DATE), 0, 0, 0, UtilTZ.getUTCTZ());
	}

	/**
	 * Whether this is a date as getUTCDate gives it.
	 */
	public boolean isDateFormat() {
		return getTimeZone().getRawOffset() == 0 && get(HOUR_OF_DAY) == 0 && get(MINUTE) == 0 && get(SECOND) == 0;
	}

	public boolean isSameDate(UtilCalendar other) {
		return get(YEAR) == other.get(YEAR) && get(DAY_OF_YEAR) == other.get(DAY_OF_YEAR);
	}

	// Text ========================================

	public String getDisplayTimeYMD() {
		return UtilLocale.calToString(this, UtilLocale.DateFmt.YMD);
	}

	public String getDisplayTimeYM() {
		return UtilLocale.calToString(this, UtilLocale.DateFmt.YM);
	}

	public String getDisplayTimeHMa() {
		return UtilLocale.calToString(this, UtilLocale.DateFmt.HMa);
	}

	public String getDisplayTimeHa() {
		return UtilLocale.calToString(this, UtilLocale.DateFmt.Ha);
	}

	/**
	 * The time as the older screens keep it in their database, in this calendar's zone.
	 */
	public String getStringTime() {
		return getStringFormat().format(getTime());
	}

	private SimpleDateFormat getStringFormat() {
		SimpleDateFormat format = new SimpleDateFormat(STRING_TIME, Locale.US);
		format.setTimeZone(getTimeZone());
		return format;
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
