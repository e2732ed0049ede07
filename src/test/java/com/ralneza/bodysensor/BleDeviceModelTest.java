/*
 * Runs the band through the app's own start and checks what lands in DBProgramData and on
 * EventBus. Both tests begin with FreshProcess.startWithPairedBand, which returns once MXWApp
 * reports the device ready. The sync test loads the band with hourly, heart-rate and movement
 * records, asks BleDeviceModel to sync, and waits for the daily sync date to reach yesterday's
 * midnight before querying hours, days, sleep and heart rates. The key test registers this class
 * on the default EventBus, where onEvent collects each event type in order; tearDown unregisters
 * it.
 */
package com.ralneza.bodysensor;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.DSleepData;
import com.ralneza.bodysensor.data.SleepLogData;
import com.ralneza.bodysensor.data.activity.DailyRecordData;
import com.ralneza.bodysensor.data.activity.HourlyRecordData;
import com.ralneza.bodysensor.data.heart.HeartRateData;
import com.ralneza.bodysensor.event.DeviceEvent;
import com.ralneza.bodysensor.util.UtilCalendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;
import standin.band.BandStandIn;

/**
 * The band through the app's own start: MXWApp's BleDeviceModel connects to the paired band,
 * sets it up, syncs it into data.DBProgramData and posts its key presses on EventBus.
 */
@RunWith(RobolectricTestRunner.class)
public class BleDeviceModelTest {
	private static final String MAC = BandStandIn.ADDRESS;

	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * Copy-on-write, because events may be posted off the test thread while it polls the size.
	 */
	private final List<DeviceEvent.EventType> mEvents = new CopyOnWriteArrayList<>();

	@After
	public void tearDown() {
		// Runs after each test, the sync test too, though only the key test registers.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus of this package finds the handler by the name onEvent and its DeviceEvent
	 * parameter.
	 */
	public void onEvent(DeviceEvent event) {
		mEvents.add(event.getType());
	}

	@Test
	public void syncStoresTheBandsRecordsThroughTheDataLayer() {
		BandStandIn band = FreshProcess.startWithPairedBand(mApp, BandStandIn.E3H);
		// The current hour today, so the record falls inside today's query.
		Date hour = at(0, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), 0);
		band.addHourlyRecord(hour, 400, 100);
		band.addHeartRates(hour, 72, 75);
		// A second slot at minute 40 with one reading.
		band.addHeartRates(minutes(hour, 40), 150);
		// Yesterday's two hours, 09:00 and 10:30, add up to the day totals of 1500 energy and 600
		// steps checked below.
		band.addHourlyRecord(at(-1, 9, 0), 1000, 400);
		band.addHourlyRecord(at(-1, 10, 30), 500, 200);
		// last night, in the profile's sleep window 23:00 to 07:00: an awake and a light hour
		band.addMoves(at(-1, 2, 0), 10, 10, 10, 10);
		band.addMoves(at(-1, 4, 0), 5, 0, 15, 0);

		BleDeviceModel.getInstance().syncActivityTracker();
		DBProgramData pd = DBProgramData.getInstance();
		// The daily sync date reaching yesterday's midnight is taken as the sync being done.
		BandStandIn.waitFor("sync", () -> at(-1, 0, 0).equals(pd.getLastDailySyncDate(MAC)));

		UtilCalendar today = new UtilCalendar(at(0, 0, 0));
		// From today's midnight to its last second; the last entry is taken as the current hour.
		List<HourlyRecordData> hours = pd.queryHourlyData(today, today.getLastSecondBDay(), MAC);
		HourlyRecordData last = hours.get(hours.size() - 1);
		assertEquals(hour, last.mTimeStamp.getTime());
		// energy above the steps counts a third: (400 - 100) / 3 + 100
		assertEquals(100, last.mStep);
		assertEquals(200, last.mAppEnergy, 0);

		UtilCalendar yesterday = new UtilCalendar(at(-1, 0, 0));
		List<DailyRecordData> days = pd.queryDailyData(yesterday, yesterday, today, MAC);
		// the band's day totals 1500 and 600: (1500 - 600) / 3 + 600
		assertEquals(600, days.get(0).mStep);
		assertEquals(900, days.get(0).mAppEnergy, 0);

		// One sleep log for yesterday, spanning the profile's window from 23:00 two days back to
		// 07:00 yesterday.
		assertEquals(1, pd.querySleepLogSize(yesterday, MAC));
		SleepLogData log = pd.querySleepLog(yesterday, 0, MAC);
		assertEquals(new UtilCalendar(at(-2, 23, 0)).getUnixTime(), log.mStartTime.getUnixTime());
		assertEquals(new UtilCalendar(at(-1, 7, 0)).getUnixTime(), log.mStopTime.getUnixTime());
		DSleepData night = pd.queryDSleepData(yesterday, yesterday, MAC).get(0);
		// 8 hours: 6 deep, 1 light (20 moves), 1 awake (40 moves)
		assertEquals(100 * (6 + 0.7 + 0.1) / 8, night.mScore, 1e-9);
		// Only the awake hour counts as a waking.
		assertEquals(1, night.mTimesWoke);

		List<String> rates = new ArrayList<>();
		// Each reading as its offset from the hour in milliseconds: 60000 is one minute, 2400000
		// is forty.
		for (HeartRateData rate : pd.queryHeartRateRecords(MAC, hour, minutes(hour, 59)))
			rates.add(rate.getDate().getTime() - hour.getTime() + "=" + rate.getHeartRate());
		// a slot's readings a minute apart from its start, each byte unsigned
		assertEquals(Arrays.asList("0=72", "60000=75", "2400000=150"), rates);
	}

	@Test
	public void smartKeyAndSosReachTheForegroundAsEvents() {
		BandStandIn band = FreshProcess.startWithPairedBand(mApp, BandStandIn.E3H);
		// MainActivity is in the foreground while the keys are pressed.
		Robolectric.buildActivity(MainActivity.class).setup();
		EventBus.getDefault().register(this);
		BandStandIn.waitFor("key notifications", band::notifying);
		// set up when ready, from the profile: stride 70 cm (0x46), weight 60.0 kg (0x0258)
		BandStandIn.waitFor("user setting", () -> band.writtenCommands().contains("F061:044602584B"));

		band.pressSmartKey();
		// Each press is awaited on its own, so the order of the two events is checked.
		BandStandIn.waitFor("find phone", () -> mEvents.size() == 1);
		band.pressSOS();
		BandStandIn.waitFor("SOS", () -> mEvents.size() == 2);
		assertEquals(Arrays.asList(DeviceEvent.EventType.FindPhone, DeviceEvent.EventType.SOS), mEvents);
	}

	private static Date at(int days, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hour, minute, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * Adds whole minutes: 40 adds 2,400,000 ms.
	 */
	private static Date minutes(Date d, int minutes) {
		return new Date(d.getTime() + minutes * 60000L);
	}
}
