/*
 * Exercises DBProgramData through the delegate that synced data is written with and through the
 * queries the screens read it back by. Helpers build times relative to a day, feed four 15-minute
 * move slots per hour and check the single night summary of a week. The tests cover resynced and
 * stale activity rows, a night of moves made into a sleep log and score that edits rescore, a
 * reloaded profile that moves the sleep window, and an older schema that loses its data.
 */
package com.ralneza.bodysensor.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerDBDelegate;
import com.ralneza.bodysensor.data.activity.DailyRecordData;
import com.ralneza.bodysensor.data.activity.HourlyRecordData;
import com.ralneza.bodysensor.data.sleep.SleepLevel;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilFormula;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBProgramDataTest {
	private static final String MAC = "C0:11:22:33:44:55";

	private DBProgramData mPD;
	private MGActivityTrackerDBDelegate mDelegate;

	@Before
	public void setUp() {
		mPD = DBProgramData.getInstance();
		// the delegate that the app's start handed to the SDK, which a sync writes through
		mDelegate = ((MGActivityTracker) MGActivityTracker.getInstance(RuntimeEnvironment.getApplication())).getDelegate();
	}

	/** The day of cal moved by days, at hour:minute */
	private static UtilCalendar at(UtilCalendar cal, int days, int hour, int minute) {
		// Starts from cal's day at its first second and shifts that; at(night, -1, 22, 0) with
		// night on 12 June 00:00 gives 11 June 22:00.
		UtilCalendar result = cal.getFirstSecondBDay();
		result.add(Calendar.DATE, days);
		result.set(Calendar.HOUR_OF_DAY, hour);
		result.set(Calendar.MINUTE, minute);
		return result;
	}

	/** Moves as MoveRecordNotifyCommand hands them on: four 15-minute slots from hour on */
	private void syncMoves(UtilCalendar hour, int... moves) {
		for (int i = 0; i < 4; i++) {
			// Each slot is a clone so hour itself is not moved; moves needs at least four values,
			// and any after the fourth are ignored.
			UtilCalendar slot = (UtilCalendar) hour.clone();
			slot.add(Calendar.MINUTE, 15 * i);
			mDelegate.update15MinutesBasedMoveRecord(MAC, slot.getTime(), moves[i]);
		}
	}

	private void assertNight(UtilCalendar night, int duration, double score, int timesWoke) {
		// The query spans the whole week around night and must hold exactly one summary, dated at
		// night's own time, with the score compared within 1e-9.
		List<DSleepData> nights = mPD.queryDSleepData(night.getFirstSecondBWeek(), night.getLastSecondBWeek(), MAC);
		assertEquals(1, nights.size());
		assertEquals(night.getUnixTime(), nights.get(0).mDate.getUnixTime());
		assertEquals(duration, nights.get(0).mDuration);
		assertEquals(score, nights.get(0).mScore, 1e-9);
		assertEquals(timesWoke, nights.get(0).mTimesWoke);
	}

	@Test
	public void syncedActivityIsReadBackByTheScreens() {
		UtilCalendar now = new UtilCalendar((Date) null);
		UtilCalendar today = now.getFirstSecondBDay();
		UtilCalendar yesterday = at(now, -1, 0, 0);
		assertNull(mDelegate.getLastHourlySyncDate(MAC));

		// as ReadHourlyStatsCommand hands them on: the scaled energy, then the steps
		mDelegate.updateHourlyEnergyRecord(MAC, at(now, 0, 9, 0).getTime(), 300, 1000);
		// Arguments are energy then steps; 9:00 is written twice and the second write (320, 1200)
		// must replace the first, while 23:00 yesterday lies outside today's range.
		mDelegate.updateHourlyEnergyRecord(MAC, at(now, 0, 8, 0).getTime(), 150, 500);
		mDelegate.updateHourlyEnergyRecord(MAC, at(now, 0, 9, 0).getTime(), 320, 1200);
		mDelegate.updateHourlyEnergyRecord(MAC, at(now, -1, 23, 0).getTime(), 99, 99);
		mDelegate.updateLastHourlySyncDate(MAC, at(now, 0, 9, 0).getTime());
		// as ReadDailyEnergyCommand hands them on, with a stale row for today
		mDelegate.updateDailyEnergyRecord(MAC, yesterday.getTime(), 5000, 4000);
		mDelegate.updateDailyEnergyRecord(MAC, today.getTime(), 1, 1);
		mDelegate.updateLastDailySyncDate(MAC, yesterday.getTime());
		assertEquals(at(now, 0, 9, 0).getTime(), mDelegate.getLastHourlySyncDate(MAC));
		assertEquals(yesterday.getTime(), mDelegate.getLastDailySyncDate(MAC));

		// the home screen's and the daily trend's query: today's hours in time order, a resynced
		// hour replaced
		List<HourlyRecordData> hours = mPD.queryHourlyData(today, now.getLastSecondBDay(), MAC);
		// Only today's 8:00 and 9:00 rows come back, in time order; rows are kept per device, so
		// another address gets none.
		assertEquals(2, hours.size());
		assertEquals(8, hours.get(0).mTimeStamp.get(Calendar.HOUR_OF_DAY));
		assertEquals(1200, hours.get(1).mStep);
		assertEquals(320, hours.get(1).mAppEnergy, 0);
		assertEquals(UtilFormula.calculateCalories(1200, 70, 60), hours.get(1).mCalories, 1e-9);
		assertEquals(UtilFormula.calculateDistanceInKM(1200, 70), hours.get(1).mDistance, 1e-9);
		assertTrue(mPD.queryHourlyData(today, now.getLastSecondBDay(), "00:00:00:00:00:01").isEmpty());

		// the weekly trend's query: stored days keep the goal of their sync, today is summed from
		// its hours and replaces its stored row
		mPD.setPersonGoal(8000);
		List<DailyRecordData> days = mPD.queryDailyData(yesterday, now.getLastSecondBDay(), now, MAC);
		assertEquals(2, days.size());
		assertEquals(yesterday.getUnixTime(), days.get(0).mTimeStamp.getUnixTime());
		// Yesterday's 99 steps at 23:00 don't reach its row: stored days are read as synced, 4000
		// steps and 5000 energy.
		assertEquals(4000, days.get(0).mStep);
		assertEquals(5000, days.get(0).mAppEnergy, 0);
		assertEquals(DBProgramData.PERSON_GOAL_DEFAULT, days.get(0).mGoal);
		assertEquals(today.getUnixTime(), days.get(1).mTimeStamp.getUnixTime());
		// Today is summed from its hours, 500 + 1200 = 1700 steps and 150 + 320 = 470 energy, in
		// place of the stale 1 and 1.
		assertEquals(1700, days.get(1).mStep);
		assertEquals(470, days.get(1).mAppEnergy, 0);
		assertEquals(UtilFormula.calculateCalories(1700, 70, 60), days.get(1).mCalories, 1e-9);
		assertEquals(8000, days.get(1).mGoal);
	}

	@Test
	public void nightOfMovesMakesTheSleepLogAndScore() {
		UtilCalendar night = new UtilCalendar(2024, Calendar.JUNE, 12, 0, 0, 0);
		// from 22:00 to 07:45; the window is 23:00 to 07:00, so the moves at 22 and 7 don't count
		syncMoves(at(night, -1, 22, 0), 50, 50, 50, 50);
		syncMoves(at(night, -1, 23, 0), 25, 0, 0, 0);
		for (int hour = 0; hour < 6; hour++)
			syncMoves(at(night, 0, hour, 0), 0, 5, 5, 5);
		syncMoves(at(night, 0, 6, 0), 15, 15, 15, 15);
		syncMoves(at(night, 0, 7, 0), 50, 50, 50, 50);

		// The log starting 11 June 23:00 is filed under 12 June, and none under 11 June.
		assertEquals(0, mPD.querySleepLogSize(at(night, -1, 0, 0), MAC));
		assertEquals(1, mPD.querySleepLogSize(night, MAC));
		SleepLogData log = mPD.querySleepLog(night, 0, MAC);
		assertEquals(at(night, -1, 23, 0).getUnixTime(), log.mStartTime.getUnixTime());
		assertEquals(at(night, 0, 7, 0).getUnixTime(), log.mStopTime.getUnixTime());

		SleepScore score = mPD.calculateSleepScore(log.mDate, log.mStartTime, log.mStopTime, MAC);
		// 480 minutes from 23:00 to 07:00 make 32 slots of 15 minutes; slot 0 at 23:00 holds the
		// 25 moves.
		assertEquals(480, score.mDiffMinute);
		assertEquals(32, score.mListSleepMove.size());
		assertEquals(log.mStartTime.getUnixTime(), score.mListSleepMove.get(0).mTime.getUnixTime());
		assertEquals(25, score.mListSleepMove.get(0).mMove);
		// the first slot's 25 moves make hour 23 light; 15 a slot make hour 6 awake
		assertEquals(SleepLevel.LIGHT, score.mListSleepMove.get(3).mLevel);
		// Levels go by hour: slot 3 at 23:45 had 0 moves yet is light, slot 4 at 00:00 is deep and
		// slot 31 at 06:45 awake.
		assertEquals(SleepLevel.DEEP, score.mListSleepMove.get(4).mLevel);
		assertEquals(SleepLevel.AWAKE, score.mListSleepMove.get(31).mLevel);
		// 6 deep, 1 light and 1 awake hour: 100 x (6 + 0.7 + 0.1) / 8
		assertEquals(85.0, score.mSleepScore, 1e-9);
		assertEquals(1, score.mTimesWoke);
		assertNight(night, 480, 85.0, 1);

		// the night is scored from its longest log; deleting and editing rescore it
		mPD.addSleepLog(night, at(night, 0, 1, 0), at(night, 0, 2, 0), MAC);
		// The added 01:00 to 02:00 log is shorter than 480 minutes, so the night summary stays the
		// same.
		assertEquals(2, mPD.querySleepLogSize(night, MAC));
		assertNight(night, 480, 85.0, 1);
		// Index 0 was the 23:00 log, so the 01:00 log becomes index 0; alone it is one deep hour,
		// hence 60 minutes, 100 and no waking.
		mPD.deleteSleepLog(night, 0, MAC);
		log = mPD.querySleepLog(night, 0, MAC);
		assertEquals(at(night, 0, 1, 0).getUnixTime(), log.mStartTime.getUnixTime());
		assertNight(night, 60, 100.0, 0);
		log.mStopTime = at(night, 0, 7, 0);
		mPD.updateSleepLog(log, MAC);
		// 01:00 to 07:00 gives hours 1 to 5 deep and hour 6 awake: 360 minutes and 100 x (5 + 0.1)
		// / 6 = 85, with one waking.
		assertNight(night, 360, 100.0 * (5 + 0.1) / 6, 1);
		mPD.deleteSleepLog(night, 0, MAC);
		assertEquals(0, mPD.querySleepLogSize(night, MAC));
		assertTrue(mPD.queryDSleepData(night, night, MAC).isEmpty());
	}

	@Test
	public void profileIsKeptAcrossARestartAndSetsTheSleepWindow() {
		// No device is paired on a fresh start, and saving a profile must not set one either.
		assertEquals("", mPD.getTargetDeviceMac());
		ProfileData profile = new ProfileData();
		profile.name = "Ann";
		profile.gender = 1;
		profile.birthday = new UtilCalendar(1990, Calendar.MAY, 4, 0, 0, 0).getUnixTime();
		profile.height = 165.5;
		profile.weight = 52;
		profile.stride = 64;
		profile.photo = new byte[]{1, 2, 3};
		// Times of day are minutes from midnight: 22 x 60 + 30 = 1350 is 22:30 and 6 x 60 + 30 =
		// 390 is 06:30.
		profile.sleepLogBegin = 22 * 60 + 30;
		profile.sleepLogEnd = 6 * 60 + 30;
		mPD.saveUserProfile(profile);
		mPD.setPersonGoal(9000);

		DBProgramData.initInstance(RuntimeEnvironment.getApplication());
		mPD = DBProgramData.getInstance();
		assertEquals("Ann", mPD.getPersonName());
		assertEquals(1, mPD.getPersonGender());
		assertEquals(profile.birthday, mPD.getPersonBirthday());
		assertEquals(165.5, mPD.getPersonHeight(), 0);
		assertEquals(52, mPD.getPersonWeight(), 0);
		assertEquals(64, mPD.getPersonStride(), 0);
		assertEquals(3, mPD.getPersonPhotoData()[2]);
		assertEquals(9000, mPD.getPersonGoal());
		assertEquals("", mPD.getTargetDeviceMac());

		// the slots from 22:30 on make a log from 22:30 to 06:30, those up to 22:15 none
		mDelegate = mPD;
		// Syncs now go through the reloaded instance, which holds the 22:30 to 06:30 window,
		// rather than the delegate taken in setUp.
		UtilCalendar night = new UtilCalendar(2024, Calendar.JUNE, 12, 0, 0, 0);
		syncMoves(at(night, -1, 22, 0), 0, 0, 0, 0);
		assertEquals(1, mPD.querySleepLogSize(night, MAC));
		assertEquals(at(night, -1, 22, 30).getUnixTime(), mPD.querySleepLog(night, 0, MAC).mStartTime.getUnixTime());
		assertEquals(at(night, 0, 6, 30).getUnixTime(), mPD.querySleepLog(night, 0, MAC).mStopTime.getUnixTime());
		mPD.deleteSleepLog(night, 0, MAC);
		// Slots 21:15 to 22:00 all lie before 22:30, so no log is made.
		syncMoves(at(night, -1, 21, 15), 0, 0, 0, 0);
		assertEquals(0, mPD.querySleepLogSize(night, MAC));
	}

	@Test
	public void anOlderSchemaIsDroppedAndMadeAgain() {
		mDelegate.updateHeartRateRecord(MAC, new Date(), new int[]{70});
		mPD.setPersonGoal(9000);
		// A lower stored version makes the next open run the helper's upgrade, which the test
		// expects to drop the tables and make them again.
		mPD.getWritableDatabase().setVersion(DBUtils.VERSION - 1);

		DBProgramData.initInstance(RuntimeEnvironment.getApplication());
		mPD = DBProgramData.getInstance();
		// Both the goal and the heart-rate row are gone: the goal reads as the default and the
		// highest heart rate as 0.
		assertEquals(DBProgramData.PERSON_GOAL_DEFAULT, mPD.getPersonGoal());
		assertEquals(0, mPD.queryMaxHeartRate(MAC, new Date(0), new Date()).getHeartRate());
	}
}
