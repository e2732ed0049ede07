/*
 * Drives the SDK's tracker against a BandStandIn band under Robolectric and checks what reaches
 * the app side. Each test first calls connect, which installs a band of the given model, registers
 * one Recorder as event, tracker and database listener, scans until the band's advertisement
 * arrives, then connects and waits until the tracker reports ready. The Recorder is the state
 * shared with the SDK: it writes each record and sync result into a log of strings and each device
 * attribute into a map. The tests poll these with BandStandIn.waitFor before asserting.
 */
package com.ixvanix.bluetooth.activitytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixvanix.bluetooth.AdvertisingData;
import com.ixvanix.bluetooth.AttributeListener;
import com.ixvanix.bluetooth.BTEventListener;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.AttributeValue;
import com.ixvanix.bluetooth.command.feature.AttributeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.band.BandStandIn;

/**
 * The SDK against the band stand-in: the rules by which the band's bytes become records. (A sync
 * and the key notifications through the app: com.ralneza.bodysensor.BleDeviceModelTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class MGActivityTrackerTest {

	private final Context mContext = RuntimeEnvironment.getApplication();
	/**
	 * One Recorder serves every listener role, so its log holds records and sync results in the
	 * order the callbacks appended them.
	 */
	private final Recorder mRecorder = new Recorder();
	/**
	 * Both fields are set by connect and stay null until a test calls it.
	 */
	private BandStandIn mBand;
	private MGActivityTrackerApi mTracker;

	@Test
	public void firstSyncStartsAtTheEarliestRecordAndTheDayKeepsItsHoursEnergy() {
		// The Recorder's last-sync dates start null, so the tracker sees this as a first sync.
		connect(BandStandIn.POWER_WATCH);
		Date nine = at(-1, 9, 0);
		// Yesterday 09:00, with 40 energy and 100 steps, as updateHourlyEnergyRecord later logs
		// them.
		mBand.addHourlyRecord(nine, 40, 100);

		mTracker.sync();
		// FINISH is appended only by onSyncFinish; a failed sync logs FAIL, which does not end
		// this wait.
		BandStandIn.waitFor("sync", () -> mRecorder.mLog.contains("FINISH"));

		List<String> log = mRecorder.mLog;
		// The first entry must be the 09:00 hour, so nothing earlier was synced before it; the
		// whole log is the failure message.
		assertTrue(log.toString(), log.get(0).startsWith("HOUR " + text(nine)));
		// energy at or below the steps stays, in the hour and in the day, so a week sums its days
		assertTrue(log.contains("HOUR " + text(nine) + " 40 100"));
		// The day record is stamped at yesterday's midnight and carries the same totals as its
		// only hour.
		assertTrue(log.contains("DAY " + text(at(-1, 0, 0)) + " 40 100"));
	}

	@Test
	public void deviceInformationComesUnderItsOwnNames() {
		connect(BandStandIn.E3H);
		// Attribute reads reach only registered AttributeListeners, and connect does not register
		// that role.
		mTracker.registerAttributeListener(mRecorder);

		mTracker.readFWRevision();
		mTracker.readHWRevision();
		mTracker.readSWRevision();
		mTracker.readSerialNumber();
		// read in this order on one thread: the serial number comes last
		BandStandIn.waitFor("serial number", () -> mRecorder.mAttributes.containsKey(AttributeType.SERIAL_NUMBER));

		Map<AttributeType, String> info = mRecorder.mAttributes;
		// The expected strings are AttributeValue.toString results for an E3H band.
		assertEquals("FW 2.1.0", info.get(AttributeType.FW_REVISION));
		assertEquals("HW 3", info.get(AttributeType.HW_REVISION));
		assertEquals("SW 5.4", info.get(AttributeType.SW_REVISION));
		assertEquals("SNC47C8D6A1234", info.get(AttributeType.SERIAL_NUMBER));
	}

	/** Scans for the band, connects and waits until it is ready, as the app does after pairing. */
	private void connect(int model) {
		mBand = BandStandIn.install(mContext, model);
		mTracker = MGActivityTracker.getInstance(mContext);
		mTracker.registerBTEventListener(mRecorder);
		mTracker.registerActivityTrackerListener(mRecorder);
		mTracker.setDBDelegate(mRecorder);

		// The scan starts before the band advertises, so onDeviceDiscover sees the advertisement
		// and sets mAdvertised.
		mTracker.scan(0);
		mBand.advertise();
		BandStandIn.waitFor("advertisement", () -> mRecorder.mAdvertised != null);
		mTracker.stopScan();
		mTracker.connect(BandStandIn.ADDRESS, 0);
		// Readiness is polled through isReady, because the Recorder's onDeviceReady does nothing.
		BandStandIn.waitFor("ready band", () -> mTracker.isReady());
	}

	/**
	 * Today shifted by the given days, at hour:minute with zero seconds and milliseconds in the
	 * default time zone; at(-1, 9, 0) is yesterday at 09:00:00.000.
	 */
	private static Date at(int days, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hour, minute, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * Millisecond precision, so a record time off by any amount breaks the string match in the
	 * asserts.
	 */
	private static String text(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(d);
	}

	/** The app's side: DB delegate and listeners, writing down what reaches them. */
	private static class Recorder implements MGActivityTrackerDBDelegate, MGActivityTrackerListener, BTEventListener,
			AttributeListener {
		/**
		 * Thread-safe collections and volatile fields, because callbacks may arrive off the test
		 * thread, which polls them.
		 */
		final List<String> mLog = new CopyOnWriteArrayList<>();
		final Map<AttributeType, String> mAttributes = new ConcurrentHashMap<>();
		volatile AdvertisingData mAdvertised;
		volatile Date mLastHourly;
		/**
		 * The last-sync dates hold only what the SDK stored through the update methods below, and
		 * start null.
		 */
		volatile Date mLastDaily;

		/**
		 * The SDK reads these to choose where a sync starts; the address is ignored, since one
		 * band is in play.
		 */
		public Date getLastHourlySyncDate(String address) {
			return mLastHourly;
		}

		public void updateLastHourlySyncDate(String address, Date date) {
			mLastHourly = date;
		}

		public Date getLastDailySyncDate(String address) {
			return mLastDaily;
		}

		public void updateLastDailySyncDate(String address, Date date) {
			mLastDaily = date;
		}

		/**
		 * Each record is logged as its type, its time from text and its values, the form the tests
		 * compare against.
		 */
		public void updateHeartRateRecord(String address, Date date, int[] value) {
			mLog.add("HR " + text(date) + " " + Arrays.toString(value));
		}

		public void update15MinutesBasedMoveRecord(String address, Date date, int moves) {
			mLog.add("MOVE " + text(date) + " " + moves);
		}

		public void updateHourlyEnergyRecord(String address, Date date, int calories, int steps) {
			mLog.add("HOUR " + text(date) + " " + calories + " " + steps);
		}

		public void updateDailyEnergyRecord(String address, Date date, int calories, int steps) {
			mLog.add("DAY " + text(date) + " " + calories + " " + steps);
		}

		/**
		 * Progress is not recorded; only how a sync ended is.
		 */
		public void onSyncProgressUpdate(int loadedRecords, int totalRecords) {
		}

		public void onSyncFinish() {
			mLog.add("FINISH");
		}

		public void onSyncFail() {
			mLog.add("FAIL");
		}

		public void onSOSTrigger() {
			mLog.add("SOS");
		}

		public void onSmartKeyTrigger() {
			mLog.add("SMART_KEY");
		}

		public void onDeviceDiscover(MGPeripheral sender, AdvertisingData advertisingData) {
			mAdvertised = advertisingData;
		}

		public void onDeviceConnect(MGPeripheral sender) {
		}

		public void onDeviceDisconnect(MGPeripheral sender, String mac, int status) {
		}

		public void onConnectTimeOut(MGPeripheral sender) {
		}

		public void onScanDeviceNotFound(MGPeripheral sender) {
		}

		public void onRssiUpdate(MGPeripheral sender, int rssi) {
		}

		public void onDeviceReady(MGPeripheral sender) {
		}

		public void onAttributeRead(AttributeType type, AttributeValue value) {
			// A later read of the same type overwrites the earlier value.
			mAttributes.put(type, value.toString());
		}
	}
}
