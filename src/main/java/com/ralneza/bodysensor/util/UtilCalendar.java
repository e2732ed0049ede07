package com.ralneza.bodysensor.util;

import com.ixvanix.bluetooth.util.DateUtil;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A calendar in the default time zone whose "unix time" is in seconds. The period bounds return
 * new objects and leave this one as it is; a week runs from Monday to Sunday.
 */
public class UtilCalendar extends GregorianCalendar {

	/**
	 * @param date the time to hold; null means now
	 */
	public UtilCalendar(Date date) {
		super();
		if (date != null)
			setTime(date);
	}

	/**
	 * @param unixTime seconds since 1970-01-01 UTC
	 */
	public UtilCalendar(long unixTime) {
		super();
		setTimeInMillis(unixTime * 1000L);
	}

	/**
	 * @param month 0-based, as Calendar.MONTH
	 */
	public UtilCalendar(int year, int month, int day, int hour, int minute, int second) {
		super(year, month, day, hour, minute, second);
	}

	public long getUnixTime() {
		return getTimeInMillis() / 1000L;
	}

	/**
	 * This time minus the other one, in seconds.
	 */
	public int getDiffSeconds(UtilCalendar other) {
		return (int) DateUtil.secondsBetween(getTime(), other.getTime());
	}

	public UtilCalendar getFirstSecondBDay() {
		return new UtilCalendar(DateUtil.startOfDay(getTime()));
	}

	public UtilCalendar getLastSecondBDay() {
		return lastSecondOf(getFirstSecondBDay(), DATE);
	}

	public UtilCalendar getFirstSecondBWeek() {
		UtilCalendar cal = getFirstSecondBDay();
		// Monday (2) goes back 0 days, Sunday (1) goes back 6, whatever the locale's first day.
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

	/**
	 * Turns the first second of a period into its last: one period on, one second back.
	 */
	private static UtilCalendar lastSecondOf(UtilCalendar first, int period) {
		first.add(period, 1);
		first.add(SECOND, -1);
		return first;
	}
}
