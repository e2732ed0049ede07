/*
 * Checks UtilCalendar's day, week, month and year bounds and its Unix-second conversions. setUp
 * saves the JVM's default zone and locale and swaps them, and tearDown puts them back so later
 * tests see the original settings.
 */
package com.ralneza.bodysensor.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilCalendarTest {

	private TimeZone mZone;
	private Locale mLocale;

	@Before
	public void setUp() {
		mZone = TimeZone.getDefault();
		mLocale = Locale.getDefault();
		// A zone with summer time, and a locale whose weeks start on Sunday.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		Locale.setDefault(Locale.US);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(mZone);
		Locale.setDefault(mLocale);
	}

	/**
	 * Compares instants rather than fields, so two calendars match whenever they mark the same
	 * moment.
	 */
	private static void assertAt(UtilCalendar expected, UtilCalendar actual) {
		assertEquals(expected.getTime(), actual.getTime());
	}

	@Test
	public void weekRunsFromMondayToSunday() {
		UtilCalendar sunday = new UtilCalendar(2024, Calendar.MARCH, 10, 15, 30, 20);
		UtilCalendar monday = new UtilCalendar(2024, Calendar.MARCH, 4, 0, 0, 0);
		UtilCalendar sundayEnd = new UtilCalendar(2024, Calendar.MARCH, 10, 23, 59, 59);

		// 10 March 2024 is a Sunday, and under Locale.US a week would begin that day, yet the
		// expected first second is Monday 4 March, so the week bounds do not follow the locale.
		assertAt(monday, sunday.getFirstSecondBWeek());
		assertAt(sundayEnd, sunday.getLastSecondBWeek());
		assertAt(monday, new UtilCalendar(2024, Calendar.MARCH, 4, 8, 0, 0).getFirstSecondBWeek());
		assertAt(sundayEnd, monday.getLastSecondBWeek());
		// the bounds are new objects
		assertAt(new UtilCalendar(2024, Calendar.MARCH, 10, 15, 30, 20), sunday);
	}

	@Test
	public void monthAndYearEndOnTheirLastSecond() {
		UtilCalendar leapFeb = new UtilCalendar(2024, Calendar.FEBRUARY, 15, 12, 0, 0);
		assertAt(new UtilCalendar(2024, Calendar.FEBRUARY, 1, 0, 0, 0), leapFeb.getFirstSecondBMonth());
		assertAt(new UtilCalendar(2024, Calendar.FEBRUARY, 29, 23, 59, 59), leapFeb.getLastSecondBMonth());

		// The charts count the days of a month this way; March holds the change to summer time.
		UtilCalendar march = new UtilCalendar(2024, Calendar.MARCH, 31, 23, 0, 0);
		// Berlin moves to summer time on 31 March 2024, so the month is an hour short: 31 × 86400
		// − 1 − 3600 = 2674799 s, which divided by 86400 gives 30, plus one gives 31.
		assertEquals(31, march.getLastSecondBMonth().getDiffSeconds(march.getFirstSecondBMonth()) / 86400 + 1);

		UtilCalendar december = new UtilCalendar(2023, Calendar.DECEMBER, 31, 23, 59, 59);
		assertAt(new UtilCalendar(2023, Calendar.JANUARY, 1, 0, 0, 0), december.getFirstSecondBYear());
		// The input is already the last second of the last day, so the year's end equals it.
		assertAt(december, december.getLastSecondBYear());
		assertAt(new UtilCalendar(2023, Calendar.DECEMBER, 31, 0, 0, 0), december.getFirstSecondBDay());
	}

	@Test
	public void unixTimeIsInSeconds() {
		UtilCalendar cal = new UtilCalendar(1700000000L);
		assertEquals(1700000000L, cal.getUnixTime());
		assertEquals(1700000000000L, cal.getTimeInMillis());
		// getDiffSeconds gives this time minus the argument, in seconds: a time one hour earlier
		// gives −3600.
		assertEquals(-3600, new UtilCalendar(1700000000L - 3600).getDiffSeconds(cal));
	}
}
