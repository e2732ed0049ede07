/*
 * Drives the trend tab of MainActivity against records written straight through
 * MGActivityTracker's DB delegate and DBProgramData. It checks the shown text and also chart data
 * read by reflection from the chart views. setUp clears the first-start flag, points DBProfile's
 * target at MAC by SQL and fixes mToday. Each test writes its records before startTrend() builds
 * the activity and taps the trend tab. Navigation uses the period radio buttons and the previous
 * and next buttons; each click is followed by idling the main looper. Weeks run from Monday, as
 * the week indices below assume.
 */
package com.ralneza.bodysensor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerDBDelegate;
import com.ixvanix.bluetooth.dao.DBManager;
import com.ixvanix.bluetooth.dao.Device;
import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.SleepLogData;
import com.ralneza.bodysensor.data.heart.HeartRateTrendData;
import com.ralneza.bodysensor.ui.ViewTrendChart;
import com.ralneza.bodysensor.util.UtilCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FTabTrendTest {
	/**
	 * The target for most tests; the heart-rate test switches to another address.
	 */
	private static final String MAC = "C0:11:22:33:44:55";

	/**
	 * Kept so the heart-rate test can pause and resume the running activity.
	 */
	private ActivityController<MainActivity> mController;
	private MainActivity mActivity;
	private DBProgramData mPD;
	private MGActivityTrackerDBDelegate mDelegate;
	/**
	 * The first second of today, built from a UtilCalendar given a null Date.
	 */
	private UtilCalendar mToday;

	@Before
	public void setUp() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("app_first_start_db_ver_5", false).commit();
		mPD = DBProgramData.getInstance();
		mDelegate = ((MGActivityTracker) MGActivityTracker.getInstance(RuntimeEnvironment.getApplication())).getDelegate();
		setTarget(MAC);
		mToday = new UtilCalendar((Date) null).getFirstSecondBDay();
	}

	private void setTarget(String mac) {
		// Updates every row of DBProfile, so whatever profile the app reads gets this target.
		mPD.getWritableDatabase().execSQL("UPDATE DBProfile SET targetDeviceMac=?", new Object[]{mac});
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void startTrend() {
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mActivity = mController.get();
		click(R.id.main_tab_trend);
	}

	private void click(int id) {
		mActivity.findViewById(id).performClick();
		idle();
	}

	private void click(int id, int times) {
		// Each click idles on its own; a count of zero or less clicks nothing.
		for (int i = 0; i < times; i++)
			click(id);
	}

	private String text(int id) {
		return ((TextView) mActivity.findViewById(id)).getText().toString();
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's runtime class, so the field must be declared
		// there and not in a superclass.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private ViewTrendChart.ViewChartData chart(int id) throws Exception {
		// Reads the private mChartData of a ViewTrendChart to check sizes, values and the maximum
		// index.
		return (ViewTrendChart.ViewChartData) field(mActivity.findViewById(id), "mChartData");
	}

	/** The day of cal moved by days, at hour:00 */
	private static UtilCalendar at(UtilCalendar cal, int days, int hour) {
		// Starts from the day's first second, so minutes and seconds stay zero after the hour is
		// set.
		UtilCalendar result = cal.getFirstSecondBDay();
		// Adding days rolls over month and year ends.
		result.add(Calendar.DATE, days);
		result.set(Calendar.HOUR_OF_DAY, hour);
		return result;
	}

	private static boolean samePeriod(UtilCalendar a, UtilCalendar b, int field) {
		// True when the years match and, unless field is YEAR, the field's values match too. For
		// MONTH, the same month of the same year.
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && (field == Calendar.YEAR || a.get(field) == b.get(field));
	}

	@Test
	public void activityShowsEachPeriodsTotalsAndBarsAndMovesBackAndForth() throws Exception {
		// The Monday of this week moved back seven days, and its Sunday at 0:00.
		UtilCalendar lastMonday = mToday.getFirstSecondBWeek();
		lastMonday.add(Calendar.DATE, -7);
		UtilCalendar lastSunday = at(lastMonday, 6, 0);
		// as the sync stores them: hourly rows of today and yesterday, day rows up to yesterday
		mDelegate.updateHourlyEnergyRecord(MAC, at(mToday, 0, 8).getTime(), 150, 500);
		mDelegate.updateHourlyEnergyRecord(MAC, at(mToday, 0, 9).getTime(), 320, 1200);
		mDelegate.updateHourlyEnergyRecord(MAC, at(mToday, -1, 23).getTime(), 99, 99);
		// Day rows for last Monday, 14000 steps, and last Sunday, 5000 steps.
		mDelegate.updateDailyEnergyRecord(MAC, lastMonday.getTime(), 9000, 14000);
		mDelegate.updateDailyEnergyRecord(MAC, lastSunday.getTime(), 3000, 5000);
		startTrend();

		// Day: today's hours, steps first (the default goal type), 1700 of the goal of 6000
		assertEquals("1700", text(R.id.text_trend_activity_main));
		// 150 + 320 energy.
		assertEquals("470", text(R.id.text_trend_activity_minor));
		// 1700 of 6000 is 28.3%, shown as 28%.
		assertEquals("28%", text(R.id.text_trend_activity_goal));
		ViewTrendChart.ViewChartData bars = chart(R.id.chart_trend_a);
		// One bar per hour; the largest is hour 9, with 1200.
		assertEquals(24, bars.mSize);
		assertEquals(500, bars.mValues[8], 0);
		assertEquals(1200, bars.mValues[9], 0);
		assertEquals(9, bars.mMaxValueIndex);
		click(R.id.btn_trend_previous);
		// Yesterday's 23:00 row alone makes up the previous day.
		assertEquals("99", text(R.id.text_trend_activity_main));
		assertEquals(99, chart(R.id.chart_trend_a).mValues[23], 0);
		click(R.id.btn_trend_next);
		assertEquals("1700", text(R.id.text_trend_activity_main));

		// Week: today's row is summed from its hours; last week holds two day rows
		click(R.id.rgb_trend_week);
		// Maps DAY_OF_WEEK to a Monday-based index: Monday (2) gives 0, Wednesday (4) gives 2 and
		// Sunday (1) gives 6.
		int todayIndex = (mToday.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		assertEquals("1700", text(R.id.text_trend_activity_main));
		assertEquals(1700, chart(R.id.chart_trend_a).mValues[todayIndex], 0);
		click(R.id.btn_trend_previous);
		// 14000 + 5000; only the 14000 day is above the goal, hence 1/7.
		assertEquals("19000", text(R.id.text_trend_activity_main));
		assertEquals("1/7", text(R.id.text_trend_activity_goal));
		bars = chart(R.id.chart_trend_a);
		assertEquals(7, bars.mSize);
		assertEquals(14000, bars.mValues[0], 0);
		assertEquals(5000, bars.mValues[6], 0);
		// -1 marks a day with no row, here Thursday.
		assertEquals(-1, bars.mValues[3], 0);
		click(R.id.btn_trend_next);
		assertEquals("1700", text(R.id.text_trend_activity_main));

		// Month and year, in thousands of steps
		for (int field : new int[]{Calendar.MONTH, Calendar.YEAR}) {
			click(field == Calendar.MONTH ? R.id.rgb_trend_month : R.id.rgb_trend_year);
			// Last week's days count only when they fall in the current month or year. A total of
			// 1700 + 14000 + 5000 = 20700 is shown in thousands as "20".
			int total = 1700 + (samePeriod(lastMonday, mToday, field) ? 14000 : 0) + (samePeriod(lastSunday, mToday, field) ? 5000 : 0);
			assertEquals(Integer.toString(total / 1000), text(R.id.text_trend_activity_main));
			String range = text(R.id.text_trend_range);
			click(R.id.btn_trend_previous);
			// Previous must change the range and next must bring back the same text.
			assertFalse(range.equals(text(R.id.text_trend_range)));
			click(R.id.btn_trend_next);
			assertEquals(range, text(R.id.text_trend_range));
		}
		// The loop ends in year mode, so the range shows the current year.
		assertEquals(Integer.toString(mToday.get(Calendar.YEAR)), text(R.id.text_trend_range));
	}

	@Test
	public void periodsKeepToTheirDaysAtMonthAndYearEdges() throws Exception {
		// day rows around the end of February 2024 (a leap year) and the turn of 2024 to 2025
		mDelegate.updateDailyEnergyRecord(MAC, new UtilCalendar(2024, 1, 29, 0, 0, 0).getTime(), 800, 8000);
		mDelegate.updateDailyEnergyRecord(MAC, new UtilCalendar(2024, 2, 1, 0, 0, 0).getTime(), 600, 6000);
		mDelegate.updateDailyEnergyRecord(MAC, new UtilCalendar(2024, 11, 31, 0, 0, 0).getTime(), 700, 7000);
		mDelegate.updateDailyEnergyRecord(MAC, new UtilCalendar(2025, 0, 1, 0, 0, 0).getTime(), 500, 5000);
		startTrend();
		int year = mToday.get(Calendar.YEAR);

		click(R.id.rgb_trend_month);
		// The clicks go back from the current month to February 2024, whose month index is 1.
		click(R.id.btn_trend_previous, (year - 2024) * 12 + mToday.get(Calendar.MONTH) - 1);
		assertEquals("February 2024", text(R.id.text_trend_range));
		// 8000 steps shown in thousands.
		assertEquals("8", text(R.id.text_trend_activity_main));
		// goal hits (above the goal of 6000) over the days of the month
		assertEquals("1/29", text(R.id.text_trend_activity_goal));
		assertEquals(29, chart(R.id.chart_trend_a).mSize);
		// Index 28 is day 29.
		assertEquals(8000, chart(R.id.chart_trend_a).mValues[28], 0);
		click(R.id.btn_trend_next);
		assertEquals("March 2024", text(R.id.text_trend_range));
		assertEquals("6", text(R.id.text_trend_activity_main));
		// 6000 equals the goal and does not count as a hit.
		assertEquals("0/31", text(R.id.text_trend_activity_goal));
		assertEquals(6000, chart(R.id.chart_trend_a).mValues[0], 0);
		// Nine steps forward go from March to December.
		click(R.id.btn_trend_next, 9);
		assertEquals("December 2024", text(R.id.text_trend_range));
		assertEquals("7", text(R.id.text_trend_activity_main));
		click(R.id.btn_trend_next);
		assertEquals("January 2025", text(R.id.text_trend_range));
		assertEquals("5", text(R.id.text_trend_activity_main));

		// the week from Monday 30 December 2024 holds both sides of the new year
		click(R.id.rgb_trend_week);
		UtilCalendar monday = new UtilCalendar(2024, 11, 30, 12, 0, 0);
		// Measuring to Monday noon makes the division drop half a day, and the + 1 restores it.
		// This gives the whole number of days even if a clock change shifts the span by an hour;
		// days / 7 is then the number of weeks back.
		long days = (mToday.getFirstSecondBWeek().getTimeInMillis() - monday.getTimeInMillis()) / 86400000L + 1;
		click(R.id.btn_trend_previous, (int) (days / 7));
		assertEquals("12/30/2024 - 1/5/2025", text(R.id.text_trend_range));
		// 7000 + 5000; only the 7000 day beats the goal.
		assertEquals("12000", text(R.id.text_trend_activity_main));
		assertEquals("1/7", text(R.id.text_trend_activity_goal));
		// Index 1 is Tuesday 31 December and index 2 is Wednesday 1 January.
		assertEquals(7000, chart(R.id.chart_trend_a).mValues[1], 0);
		assertEquals(5000, chart(R.id.chart_trend_a).mValues[2], 0);

		click(R.id.rgb_trend_year);
		click(R.id.btn_trend_previous, year - 2024);
		assertEquals("2024", text(R.id.text_trend_range));
		// (8000 + 6000 + 7000) / 1000; 2024 has 366 days and two of them beat the goal.
		assertEquals("21", text(R.id.text_trend_activity_main));
		assertEquals("2/366", text(R.id.text_trend_activity_goal));
		ViewTrendChart.ViewChartData bars = chart(R.id.chart_trend_a);
		// Year bars are indexed by month: 1 is February, 2 is March and 11 is December.
		assertEquals(8000, bars.mValues[1], 0);
		assertEquals(6000, bars.mValues[2], 0);
		assertEquals(7000, bars.mValues[11], 0);
		click(R.id.btn_trend_next);
		assertEquals("2025", text(R.id.text_trend_range));
		// 2025 has 365 days, and its 5000 day is below the goal.
		assertEquals("0/365", text(R.id.text_trend_activity_goal));
	}

	private View dialogView(String tag) {
		// Throws NullPointerException when no fragment carries the tag.
		return ((DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
	}

	/** Opens the time picker of a sleep entry's row and sets its hour */
	private void pickHour(int row, int hour) {
		// The row opens dlg_time_picker; OK on it writes the hour back to the entry dialog.
		dialogView("df_log_sleep_entry").findViewById(row).performClick();
		idle();
		View picker = dialogView("dlg_time_picker");
		((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentHour(hour);
		picker.findViewById(R.id.btnOK).performClick();
		idle();
	}

	@Test
	public void sleepShowsTheNightsLogAndScoreAndEntriesAreAddedEditedDeleted() throws Exception {
		// a synced night in the default window 23:00-07:00: a restless first hour, then still
		UtilCalendar slot = at(mToday, -1, 23);
		// Thirty-two 15-minute slots from yesterday 23:00 reach 07:00. The first four, one hour,
		// carry movement 10 and the rest 0.
		for (int i = 0; i < 32; i++, slot.add(Calendar.MINUTE, 15))
			mDelegate.update15MinutesBasedMoveRecord(MAC, slot.getTime(), i < 4 ? 10 : 0);
		startTrend();
		click(R.id.rgb_trend_sleep);

		String day = text(R.id.text_trend_range);
		// Eight hours and zero minutes in bed.
		assertEquals("8", text(R.id.text_trend_sd_duration_h));
		assertEquals("0", text(R.id.text_trend_sd_duration_m));
		// one awake hour of eight: (7 + 0.1) / 8
		assertEquals("89", text(R.id.text_trend_sd_efficiency));
		// The one restless hour, counted as awake.
		assertEquals("1.0", text(R.id.text_trend_sd_awake));
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.textbtn_trend_sd_edit).getVisibility());
		// A synced night can be edited but not deleted.
		assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.imgbtn_trend_sd_delete).getVisibility());

		// add a longer entry, from 22:00
		click(R.id.view_add_sleep_entry);
		// Only the start is changed to 22:00; the stop keeps the default.
		pickHour(R.id.view_sleep_entry_start, 22);
		dialogView("df_log_sleep_entry").findViewById(R.id.btnOK).performClick();
		idle();
		assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("df_log_sleep_entry"));
		assertEquals(2, mPD.querySleepLogSize(mToday, MAC));
		// After adding, the range is suffixed with the entry's position, 2 of 2. Previous moves to
		// entry 1, the new 22:00 to 07:00 entry of nine hours.
		assertEquals(day + ", 2/2", text(R.id.text_trend_range));
		click(R.id.btn_trend_previous);
		assertEquals(day + ", 1/2", text(R.id.text_trend_range));
		assertEquals("9", text(R.id.text_trend_sd_duration_h));

		// edit it to stop at 06:00
		click(R.id.textbtn_trend_sd_edit);
		pickHour(R.id.view_sleep_entry_stop, 6);
		dialogView("df_log_sleep_entry").findViewById(R.id.btnOK).performClick();
		idle();
		SleepLogData log = mPD.querySleepLog(mToday, 0, MAC);
		assertEquals(22, log.mStartTime.get(Calendar.HOUR_OF_DAY));
		// Index 0 is the edited entry, now 22:00 to 06:00, eight hours.
		assertEquals(6, log.mStopTime.get(Calendar.HOUR_OF_DAY));
		assertEquals(day + ", 1/2", text(R.id.text_trend_range));
		assertEquals("8", text(R.id.text_trend_sd_duration_h));

		// delete it after the confirmation
		click(R.id.imgbtn_trend_sd_delete);
		dialogView("dlg_message_yn").findViewById(R.id.btnOK).performClick();
		idle();
		// After the yes, only the synced 23:00 night is left, the suffix goes and delete hides
		// again.
		assertEquals(1, mPD.querySleepLogSize(mToday, MAC));
		assertEquals(23, mPD.querySleepLog(mToday, 0, MAC).mStartTime.get(Calendar.HOUR_OF_DAY));
		assertEquals(day, text(R.id.text_trend_range));
		assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.imgbtn_trend_sd_delete).getVisibility());

		// the week averages its nights
		click(R.id.rgb_trend_week);
		// The week holds one night, so its averages equal that night's 8 hours and 89.
		assertEquals("8", text(R.id.text_trend_snond_duration_h));
		assertEquals("89", text(R.id.text_trend_snond_efficiency));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void heartRateShowsForAnE3HBandWithEachReadingInOneBucket() throws Exception {
		String mac = "E3:11:22:33:44:55";
		// With this target and no known device, the heart-rate button starts GONE.
		setTarget(mac);
		startTrend();
		assertEquals(View.GONE, mActivity.findViewById(R.id.rgb_trend_heart).getVisibility());

		// Registers the target as a device of type 7.
		DBManager.getInstance(RuntimeEnvironment.getApplication()).addDevice(new Device(mac, 7));
		// the tab comes back after the band has become known as an E3H
		mController.pause().resume();
		// Readings are written only after the resume, so the heart-rate button's return does not
		// rest on records.
		idle();
		UtilCalendar lastMonday = mToday.getFirstSecondBWeek();
		lastMonday.add(Calendar.DATE, -7);
		// one reading a minute, as ReadHeartRateCommand hands them on; 0 is no reading
		mDelegate.updateHeartRateRecord(mac, at(lastMonday, 0, 10).getTime(), new int[]{70, 80, 90});
		mDelegate.updateHeartRateRecord(mac, at(lastMonday, 1, 0).getTime(), new int[]{120});
		// The 0 is not a reading, so today's minimum is 60, the average (60 + 100) / 2 = 80 and
		// the maximum 100.
		mDelegate.updateHeartRateRecord(mac, at(mToday, 0, 8).getTime(), new int[]{60, 0, 100});
		// a day with two sleep logs on the way back takes one step, as any other day
		mPD.addSleepLog(at(mToday, -1, 0), at(mToday, -2, 23), at(mToday, -1, 7), mac);
		mPD.addSleepLog(at(mToday, -1, 0), at(mToday, -1, 13), at(mToday, -1, 14), mac);
		startTrend();
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.rgb_trend_heart).getVisibility());
		click(R.id.rgb_trend_heart);
		assertEquals("60", text(R.id.text_heart_min));
		assertEquals("80", text(R.id.text_heart_avg));
		assertEquals("100", text(R.id.text_heart_max));
		// Two grid cells, one per non-zero reading.
		assertEquals(2, ((GridView) mActivity.findViewById(R.id.grid_heart_rate)).getAdapter().getCount());

		// last Monday: the reading at Tuesday 00:00 belongs to Tuesday alone
		click(R.id.btn_trend_previous, (int) ((mToday.getTimeInMillis() - lastMonday.getTimeInMillis() + 43200000L) / 86400000L));
		assertEquals("70", text(R.id.text_heart_min));
		assertEquals("90", text(R.id.text_heart_max));
		// Monday keeps its three readings; the 120 at 00:00 is Tuesday's only.
		assertEquals(3, ((GridView) mActivity.findViewById(R.id.grid_heart_rate)).getAdapter().getCount());

		click(R.id.rgb_trend_week);
		click(R.id.btn_trend_previous);
		List<HeartRateTrendData> days = (List<HeartRateTrendData>) field(mActivity.findViewById(R.id.chart_heart_rate), "mRecords");
		assertEquals(7, days.size());
		// Monday's maximum is 90, Tuesday's minimum 120, and Wednesday has no readings, so it is
		// not valid.
		assertEquals(90, days.get(0).getMax());
		assertEquals(120, days.get(1).getMin());
		assertFalse(days.get(2).isValid());

		click(R.id.rgb_trend_month);
		days = (List<HeartRateTrendData>) field(mActivity.findViewById(R.id.chart_heart_rate), "mRecords");
		// The month view is checked against today's month: one entry per day, with today's maximum
		// of 100 at its day index.
		assertEquals(mToday.getActualMaximum(Calendar.DAY_OF_MONTH), days.size());
		assertEquals(100, days.get(mToday.get(Calendar.DAY_OF_MONTH) - 1).getMax());
	}

	@Test
	public void shareOpensTheChooserWithTheScreenshot() {
		// Energy 150 and steps 500 at 8:00 today, which the share text must repeat in that order.
		mDelegate.updateHourlyEnergyRecord(MAC, at(mToday, 0, 8).getTime(), 150, 500);
		startTrend();
		click(R.id.button_share);

		// The share button starts a chooser that wraps an ACTION_SEND of a JPEG image whose stream
		// URI has the authority "media".
		Intent chooser = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals("media", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("My day: 150 energy, 500 steps, "));
	}
}
