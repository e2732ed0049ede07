package com.ralneza.bodysensor.util;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times as the device's locale writes them.
 */
public class UtilLocale {

	/**
	 * The fields shown; each locale orders and spells them its own way.
	 */
	public enum DateFmt {
		YMD("yMd"),
		YM("yMMMM"),
		YMDWeek("yMdEEE"),
		HMa("hma"),
		Ha("ha"),
		WeekHMa("EEEhma");

		private final String mSkeleton;

		DateFmt(String skeleton) {
			mSkeleton = skeleton;
		}
	}

	/**
	 * Formats the calendar's time in the calendar's own time zone.
	 */
	public static String calToString(Calendar cal, DateFmt fmt) {
		Locale locale = Locale.getDefault();
		SimpleDateFormat format = new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, fmt.mSkeleton), locale);
		format.setTimeZone(cal.getTimeZone());
		return format.format(cal.getTime());
	}

	public static String dateToString(Date date, DateFmt fmt) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return calToString(cal, fmt);
	}
}
