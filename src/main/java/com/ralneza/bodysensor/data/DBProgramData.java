package com.ralneza.bodysensor.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerDBDelegate;
import com.ixvanix.bluetooth.util.DateUtil;
import com.ixvanix.bluetooth.util.Util;
import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.UtilTZ;
import com.ralneza.bodysensor.data.activity.DailyRecordData;
import com.ralneza.bodysensor.data.activity.HourlyRecordData;
import com.ralneza.bodysensor.data.group.AttendanceMember;
import com.ralneza.bodysensor.data.group.DBAttendanceDetail;
import com.ralneza.bodysensor.data.group.DBAttendanceHistory;
import com.ralneza.bodysensor.data.group.DBGroupManager;
import com.ralneza.bodysensor.data.group.DBGroupMemberManager;
import com.ralneza.bodysensor.data.group.GroupKind;
import com.ralneza.bodysensor.data.group.GroupMemberData;
import com.ralneza.bodysensor.data.group.HistoryData;
import com.ralneza.bodysensor.data.heart.HeartRateData;
import com.ralneza.bodysensor.data.sleep.SleepLevel;
import com.ralneza.bodysensor.data.user.DBUser15MinutesRecord;
import com.ralneza.bodysensor.data.user.DBUserDailyRecord;
import com.ralneza.bodysensor.data.user.DBUserDevice;
import com.ralneza.bodysensor.data.user.DBUserHeartRateRecord;
import com.ralneza.bodysensor.data.user.DBUserHourlyRecord;
import com.ralneza.bodysensor.data.user.DBUserProfile;
import com.ralneza.bodysensor.data.user.DBUserSleepLog;
import com.ralneza.bodysensor.data.user.DBUserSleepScore;
import com.ralneza.bodysensor.util.UtilCVT;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilDBG;
import com.ralneza.bodysensor.util.UtilFormula;
import com.ralneza.bodysensor.util.UtilTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The program's database (DBUtils.DB_NAME, version DBUtils.VERSION): the user's profile, the
 * devices with their sync cursors, and the records of the syncs. It is also the band SDK's DB
 * delegate: a sync hands it the hourly, 15-minute, daily and heart-rate records of a device, and
 * each 15-minute slot inside the profile's sleep window makes that night's sleep log and rescores
 * the night.
 * Times are stored in unix seconds. Days and nights are keyed by their local midnight, as
 * UtilCalendar.getFirstSecondBDay() gives it; a night is keyed by the day it ends.
 */
public class DBProgramData extends SQLiteOpenHelper implements MGActivityTrackerDBDelegate {
	private static DBProgramData sInstance = null;

	/**
	 * The profile a first start holds: 18 years old, 170 cm, 60 kg, stride 70 cm, asleep from
	 * 23:00 to 07:00, a goal of 6000.
	 */
	public static final int PERSON_AGE_DEFAULT = 18;
	public static final double PERSON_HEIGHT_DEFAULT = 170;
	public static final double PERSON_WEIGHT_DEFAULT = 60;
	public static final double PERSON_STRIDE_DEFAULT = 70;
	public static final int PERSON_SLEEP_BEGIN_DEFAULT = 23 * 60;
	public static final int PERSON_SLEEP_END_DEFAULT = 7 * 60;
	public static final int PERSON_GOAL_DEFAULT = 6000;

	/**
	 * Hourly move thresholds of the sleep scoring: under 20 is deep, under 40 light, else awake.
	 */
	public static final int DEEP_SLEEP_MOVE_COUNT = 20;
	public static final int LIGHT_SLEEP_MOVE_COUNT = 40;
	public static final int SLEEP_SLOT_MINUTES = 15;

	// Columns
	private static final String ID = "_id";
	private static final String NAME = "name";
	private static final String GENDER = "gender";
	private static final String BIRTHDAY = "birthday";
	private static final String HEIGHT = "height";
	private static final String WEIGHT = "weight";
	private static final String STRIDE = "stride";
	private static final String PHOTO = "photo";
	private static final String SLEEP_BEGIN = "sleepLogBegin";
	private static final String SLEEP_END = "sleepLogEnd";
	private static final String TARGET_MAC = "targetDeviceMac";
	private static final String GOAL = "goal";
	private static final String MAC = "mac";
	private static final String PROFILE_ID = "profileId";
	private static final String LAST_DAILY_SYNC = "lastDailySyncTime";
	private static final String LAST_HOURLY_SYNC = "lastHourlySyncTime";
	private static final String DEVICE_MAC = "deviceMac";
	private static final String DATE = "date";
	private static final String STEPS = "steps";
	private static final String ENERGY = "energy";
	private static final String CALORIES = "calories";
	private static final String DISTANCE = "distance";
	private static final String MOVE = "move";
	private static final String START_TIME = "startTime";
	private static final String STOP_TIME = "stopTime";
	private static final String DURATION = "duration";
	private static final String SCORE = "score";
	private static final String TIMES_WOKE = "timesWoke";
	private static final String GROUP_ID = "group_Id";
	private static final String EMAIL = "email";
	private static final String SCHOOL_ID = "school_Id";
	private static final String SEAT_NUMBER = "seatNumber";
	private static final String IS_SYNCED = "isSynced";
	private static final String KIND = "kind";

	private static final String BY_DEVICE_AND_DATE = DEVICE_MAC + "=? AND " + DATE + "=?";
	private static final String BY_DEVICE_AND_RANGE = DEVICE_MAC + "=? AND " + DATE + ">=? AND " + DATE + "<=?";

	private final SQLiteDatabase mDB;

	private DBProgramData(Context context) {
		super(context, DBUtils.DB_NAME, null, DBUtils.VERSION);
		mDB = getWritableDatabase();
		// The heart-rate table keeps its own singleton over this database.
		if (DBUserHeartRateRecord.getInstance() != null)
			DBUserHeartRateRecord.getInstance().releaseInstance();
		DBUserHeartRateRecord.init(mDB);
		// So does the device table.
		if (DBDeviceManager.getInstance() != null)
			DBDeviceManager.getInstance().releaseInstance();
		DBDeviceManager.init(mDB, this);
	}

	/**
	 * Called by MXWApp.onCreate, before anything asks for the instance. Opening creates or
	 * upgrades the database.
	 */
	public static void initInstance(Context context) {
		if (sInstance != null)
			sInstance.close();
		sInstance = new DBProgramData(context.getApplicationContext());
	}

	public static DBProgramData getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		DBUtils.createUserDB(db);
		DBUtils.createGroupDB(db);

		UtilCalendar birthday = new UtilCalendar((Date) null).getFirstSecondBDay();
		birthday.add(Calendar.YEAR, -PERSON_AGE_DEFAULT);
		ContentValues cv = new ContentValues();
		cv.put(NAME, "");
		cv.put(GENDER, 0);
		cv.put(BIRTHDAY, birthday.getUnixTime());
		cv.put(HEIGHT, PERSON_HEIGHT_DEFAULT);
		cv.put(WEIGHT, PERSON_WEIGHT_DEFAULT);
		cv.put(STRIDE, PERSON_STRIDE_DEFAULT);
		cv.put(SLEEP_BEGIN, PERSON_SLEEP_BEGIN_DEFAULT);
		cv.put(SLEEP_END, PERSON_SLEEP_END_DEFAULT);
		cv.put(TARGET_MAC, "");
		cv.put(GOAL, PERSON_GOAL_DEFAULT);
		db.insert(DBUserProfile.TABLE, null, cv);
	}

	/**
	 * Another schema version starts over: every table is dropped and made again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DBUtils.deleteDatabaseUserInfo(db);
		DBUtils.deleteDatabaseUserRecords(db);
		DBUtils.deleteDatabaseGroupInfo(db);
		DBUtils.deleteDatabaseGroupRecords(db);
		onCreate(db);
	}

	// Profile ========================================

	/**
	 * One column of the profile row: a Long, Double, String, byte[] or null.
	 */
	private Object getProfileValue(String column) {
		Cursor c = mDB.query(DBUserProfile.TABLE, new String[]{column}, null, null, null, null, null);
		try {
			if (!c.moveToFirst())
				return null;
			switch (c.getType(0)) {
				case Cursor.FIELD_TYPE_INTEGER:
					return c.getLong(0);
				case Cursor.FIELD_TYPE_FLOAT:
					return c.getDouble(0);
				case Cursor.FIELD_TYPE_STRING:
					return c.getString(0);
				case Cursor.FIELD_TYPE_BLOB:
					return c.getBlob(0);
				default:
					return null;
			}
		} finally {
			c.close();
		}
	}

	public long getProfileId() {
		return (Long) getProfileValue(ID);
	}

	/**
	 * @return the MAC of the profile's device, "" when none is paired
	 */
	public String getTargetDeviceMac() {
		String mac = (String) getProfileValue(TARGET_MAC);
		return mac == null ? "" : mac;
	}

	public String getPersonName() {
		return (String) getProfileValue(NAME);
	}

	/**
	 * @return 0 male, 1 female
	 */
	public int getPersonGender() {
		return ((Number) getProfileValue(GENDER)).intValue();
	}

	/**
	 * @return unix seconds
	 */
	public long getPersonBirthday() {
		return ((Number) getProfileValue(BIRTHDAY)).longValue();
	}

	public double getPersonHeight() {
		return ((Number) getProfileValue(HEIGHT)).doubleValue();
	}

	public double getPersonWeight() {
		return ((Number) getProfileValue(WEIGHT)).doubleValue();
	}

	public double getPersonStride() {
		return ((Number) getProfileValue(STRIDE)).doubleValue();
	}

	/**
	 * @return PNG bytes, or null with no photo
	 */
	public byte[] getPersonPhotoData() {
		return (byte[]) getProfileValue(PHOTO);
	}

	/**
	 * @return the start of the sleep window in minutes since midnight
	 */
	public int getPersonSMBegin() {
		return ((Number) getProfileValue(SLEEP_BEGIN)).intValue();
	}

	/**
	 * @return the end of the sleep window in minutes since midnight
	 */
	public int getPersonSMEnd() {
		return ((Number) getProfileValue(SLEEP_END)).intValue();
	}

	/**
	 * @return the daily goal, in steps or energy as SharedPrefWrapper's goal type says
	 */
	public int getPersonGoal() {
		return ((Number) getProfileValue(GOAL)).intValue();
	}

	/**
	 * The profile's unit, as UnitType's value: 0 metric, 1 imperial.
	 */
	public int getPersonUnit() {
		return SharedPrefWrapper.getInstance().getProfileUnit().getValue();
	}

	public void setPersonGoal(int goal) {
		ContentValues cv = new ContentValues();
		cv.put(GOAL, goal);
		mDB.update(DBUserProfile.TABLE, cv, null, null);
	}

	/**
	 * Stores the user's profile. Its targetDeviceMac is not taken: the profile screen does not
	 * set it, and the target device changes only through pairing.
	 */
	public void saveUserProfile(ProfileData profile) {
		mDB.update(DBUserProfile.TABLE, getProfileValues(profile), null, null);
	}

	/**
	 * The columns that the user's profile and a group member's share, but the target device.
	 */
	private static ContentValues getProfileValues(ProfileData profile) {
		ContentValues cv = new ContentValues();
		cv.put(NAME, profile.name);
		cv.put(GENDER, profile.gender);
		cv.put(BIRTHDAY, profile.birthday);
		cv.put(HEIGHT, profile.height);
		cv.put(WEIGHT, profile.weight);
		cv.put(STRIDE, profile.stride);
		cv.put(PHOTO, profile.photo);
		cv.put(SLEEP_BEGIN, profile.sleepLogBegin);
		cv.put(SLEEP_END, profile.sleepLogEnd);
		return cv;
	}

	/**
	 * Makes the device the one the profile follows (the band BleDeviceModel connects to).
	 */
	public void setTargetDeviceMac(String mac) {
		ContentValues cv = new ContentValues();
		cv.put(TARGET_MAC, mac);
		mDB.update(DBUserProfile.TABLE, cv, null, null);
	}

	/**
	 * Stores a group member under its _Id; a member not stored yet (-1) gets a new row and its id.
	 */
	public void saveGroupMember(GroupMemberData member) {
		ContentValues cv = getProfileValues(member);
		cv.put(TARGET_MAC, member.targetDeviceMac);
		cv.put(GROUP_ID, member.group_Id);
		cv.put(EMAIL, member.email);
		cv.put(SCHOOL_ID, member.school_Id);
		cv.put(SEAT_NUMBER, member.seatNumber);
		cv.put(IS_SYNCED, member.isSynced ? 1 : 0);
		if (member._Id < 0)
			member._Id = mDB.insert(DBGroupMemberManager.TABLE, null, cv);
		else
			mDB.update(DBGroupMemberManager.TABLE, cv, ID + "=?", new String[]{String.valueOf(member._Id)});
	}

	// Devices ========================================

	/**
	 * The devices of the profile.
	 */
	public List<DeviceData> queryDevices() {
		List<DeviceData> list = new ArrayList<>();
		Cursor c = mDB.query(DBUserDevice.TABLE, null, PROFILE_ID + "=?", new String[]{String.valueOf(getProfileId())},
				null, null, null);
		while (c.moveToNext()) {
			DeviceData device = new DeviceData();
			device._Id = c.getLong(c.getColumnIndex(ID));
			device.profileId = c.getLong(c.getColumnIndex(PROFILE_ID));
			device.mac = c.getString(c.getColumnIndex(MAC));
			device.displayName = c.getString(c.getColumnIndex(NAME));
			device.lastDailySyncTime = c.getLong(c.getColumnIndex(LAST_DAILY_SYNC));
			device.lastHourlySyncTime = c.getLong(c.getColumnIndex(LAST_HOURLY_SYNC));
			list.add(device);
		}
		c.close();
		return list;
	}

	/**
	 * Adds a paired device to the profile; a device already stored keeps its row and sync cursors.
	 */
	public void addDevice(String mac, String name) {
		ContentValues cv = new ContentValues();
		cv.put(PROFILE_ID, getProfileId());
		cv.put(MAC, mac);
		cv.put(NAME, name);
		mDB.insertWithOnConflict(DBUserDevice.TABLE, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public DeviceData getDeviceDataByAddress(String address) {
		return DBDeviceManager.getInstance().getDeviceDataByAddress(address);
	}

	public void updateDeviceData(DeviceData device) {
		DBDeviceManager.getInstance().updateDeviceData(device);
	}

	// Sync cursors ========================================

	private Date getSyncDate(String mac, String column) {
		Cursor c = mDB.query(DBUserDevice.TABLE, new String[]{column}, MAC + "=?", new String[]{mac}, null, null, null);
		long unixTime = c.moveToFirst() ? c.getLong(0) : 0;
		c.close();
		return unixTime == 0 ? null : new Date(UtilTime.getMillisecond(unixTime));
	}

	/**
	 * A device synced for the first time gets its row here, under the current profile.
	 */
	private void setSyncDate(String mac, String column, Date date) {
		ContentValues cv = new ContentValues();
		cv.put(column, UtilTime.getUnixTime(date));
		if (mDB.update(DBUserDevice.TABLE, cv, MAC + "=?", new String[]{mac}) == 0) {
			cv.put(MAC, mac);
			cv.put(PROFILE_ID, getProfileId());
			mDB.insert(DBUserDevice.TABLE, null, cv);
		}
	}

	@Override
	public Date getLastHourlySyncDate(String address) {
		return getSyncDate(address, LAST_HOURLY_SYNC);
	}

	@Override
	public void updateLastHourlySyncDate(String address, Date date) {
		setSyncDate(address, LAST_HOURLY_SYNC, date);
	}

	@Override
	public Date getLastDailySyncDate(String address) {
		return getSyncDate(address, LAST_DAILY_SYNC);
	}

	@Override
	public void updateLastDailySyncDate(String address, Date date) {
		setSyncDate(address, LAST_DAILY_SYNC, date);
	}

	// Activity records ========================================

	/**
	 * The SDK's "calories" is the band's energy, already scaled as the app shows it. Calories and
	 * distance come from the steps and the profile.
	 */
	private ContentValues getActivityValues(String mac, Date date, int energy, int steps) {
		double stride = getPersonStride();
		ContentValues cv = new ContentValues();
		cv.put(DEVICE_MAC, mac);
		cv.put(DATE, UtilTime.getUnixTime(date));
		cv.put(STEPS, steps);
		cv.put(ENERGY, energy);
		cv.put(CALORIES, UtilFormula.calculateCalories(steps, stride, getPersonWeight()));
		cv.put(DISTANCE, UtilFormula.calculateDistanceInKM(steps, stride));
		return cv;
	}

	@Override
	public void updateHourlyEnergyRecord(String address, Date date, int calories, int steps) {
		ContentValues cv = getActivityValues(address, DateUtil.startOfHour(date), calories, steps);
		mDB.insertWithOnConflict(DBUserHourlyRecord.TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	@Override
	public void updateDailyEnergyRecord(String address, Date date, int calories, int steps) {
		ContentValues cv = getActivityValues(address, DateUtil.startOfDay(date), calories, steps);
		cv.put(GOAL, getPersonGoal());
		mDB.insertWithOnConflict(DBUserDailyRecord.TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	// Records of generation B's BLE layer ========================================
	// They are the target band's, the device of the profile that B passes, with the energy rule
	// of the SDK's commands (Util.scaleEnergy).

	/**
	 * Day records of 10 bytes: packed date (2), the band's energy (4), steps (4).
	 */
	public void saveDayData(List<byte[]> dayData, long profileId) {
		String mac = getTargetDeviceMac();
		for (byte[] bytes : dayData) {
			int steps = UtilCVT.bytesToInt(Arrays.copyOfRange(bytes, 6, 10));
			updateDailyEnergyRecord(mac, DateUtil.parsePackedDate(Arrays.copyOf(bytes, 2)),
					Util.scaleEnergy(UtilCVT.bytesToInt(Arrays.copyOfRange(bytes, 2, 6)), steps), steps);
		}
	}

	/**
	 * Hour records of 11 bytes: packed date and hour (3), the band's energy (4), steps (4).
	 *
	 * @param iMinuteOffset the zone of the band's clock, in minutes east of UTC
	 */
	public void saveRecordData(List<byte[]> recordData, long profileId, int iMinuteOffset) {
		String mac = getTargetDeviceMac();
		for (byte[] bytes : recordData) {
			int steps = UtilCVT.bytesToInt(Arrays.copyOfRange(bytes, 7, 11));
			updateHourlyEnergyRecord(mac, getBandTime(bytes, iMinuteOffset),
					Util.scaleEnergy(UtilCVT.bytesToInt(Arrays.copyOfRange(bytes, 3, 7)), steps), steps);
		}
	}

	/**
	 * Move records of 11 bytes: packed date and hour (3), the move counts of its four quarter hours
	 * (4), then 4 tilt bytes, which are not kept.
	 */
	public void saveSleepData(List<byte[]> moveData, long profileId, int iMinuteOffset) {
		String mac = getTargetDeviceMac();
		for (byte[] bytes : moveData) {
			Date hour = getBandTime(bytes, iMinuteOffset);
			for (int i = 0; i < 4; i++)
				update15MinutesBasedMoveRecord(mac, DateUtil.addMinutes(hour, 15 * i), bytes[3 + i] & 0xFF);
		}
	}

	private static Date getBandTime(byte[] record, int iMinuteOffset) {
		return new com.ralneza.bodysensor.UtilCalendar(Arrays.copyOf(record, 3), UtilTZ.getTZWithOffset(iMinuteOffset)).getTime();
	}

	/**
	 * The rows of a device from one time to another, both included, in time order.
	 */
	private Cursor queryRange(String table, UtilCalendar from, UtilCalendar to, String mac) {
		return mDB.query(table, null, BY_DEVICE_AND_RANGE,
				new String[]{mac, Long.toString(from.getUnixTime()), Long.toString(to.getUnixTime())},
				null, null, DATE);
	}

	public List<HourlyRecordData> queryHourlyData(UtilCalendar from, UtilCalendar to, String mac) {
		List<HourlyRecordData> list = new ArrayList<>();
		Cursor c = queryRange(DBUserHourlyRecord.TABLE, from, to, mac);
		while (c.moveToNext()) {
			list.add(new HourlyRecordData(new UtilCalendar(c.getLong(c.getColumnIndex(DATE))),
					c.getInt(c.getColumnIndex(STEPS)),
					c.getDouble(c.getColumnIndex(ENERGY)),
					c.getDouble(c.getColumnIndex(CALORIES)),
					c.getDouble(c.getColumnIndex(DISTANCE))));
		}
		c.close();
		return list;
	}

	/**
	 * The days from one time to another. The band gives no day record for the current day, so
	 * when today lies in the range its row is summed from today's hourly records, with the
	 * current goal, and takes the place of any stored row for today.
	 */
	public List<DailyRecordData> queryDailyData(UtilCalendar from, UtilCalendar to, UtilCalendar today, String mac) {
		List<DailyRecordData> list = new ArrayList<>();
		UtilCalendar todayStart = today.getFirstSecondBDay();
		boolean inRange = !today.before(from) && !today.after(to);
		Cursor c = queryRange(DBUserDailyRecord.TABLE, from, to, mac);
		while (c.moveToNext()) {
			long date = c.getLong(c.getColumnIndex(DATE));
			if (inRange && date == todayStart.getUnixTime())
				continue;
			list.add(new DailyRecordData(new UtilCalendar(date),
					c.getInt(c.getColumnIndex(STEPS)),
					c.getDouble(c.getColumnIndex(ENERGY)),
					c.getDouble(c.getColumnIndex(CALORIES)),
					c.getDouble(c.getColumnIndex(DISTANCE)),
					c.getInt(c.getColumnIndex(GOAL))));
		}
		c.close();
		if (inRange) {
			int steps = 0;
			double energy = 0, calories = 0, distance = 0;
			for (HourlyRecordData hour : queryHourlyData(todayStart, today.getLastSecondBDay(), mac)) {
				steps += hour.mStep;
				energy += hour.mAppEnergy;
				calories += hour.mCalories;
				distance += hour.mDistance;
			}
			list.add(new DailyRecordData(todayStart, steps, energy, calories, distance, getPersonGoal()));
		}
		return list;
	}

	// Heart rate ========================================

	@Override
	public void updateHeartRateRecord(String address, Date date, int[] value) {
		DBUserHeartRateRecord.getInstance().saveHeartRates(address, date, value);
	}

	public List<HeartRateData> queryHeartRateRecords(String mac, Date from, Date to) {
		return DBUserHeartRateRecord.getInstance().queryHeartRateRecords(mac, from, to);
	}

	public HeartRateData queryMaxHeartRate(String mac, Date from, Date to) {
		return DBUserHeartRateRecord.getInstance().queryMaxHeartRate(mac, from, to);
	}

	public HeartRateData queryMinHeartRate(String mac, Date from, Date to) {
		return DBUserHeartRateRecord.getInstance().queryMinHeartRate(mac, from, to);
	}

	public HeartRateData queryAvgHeartRate(String mac, Date from, Date to) {
		return DBUserHeartRateRecord.getInstance().queryAvgHeartRate(mac, from, to);
	}

	// Sleep ========================================

	/**
	 * Stores the slot's moves. A slot inside the profile's sleep window adds the night's sleep
	 * log, from the window's start to its end, unless the night holds it already, and rescores the
	 * night.
	 */
	@Override
	public void update15MinutesBasedMoveRecord(String address, Date date, int moveIndex) {
		ContentValues cv = new ContentValues();
		cv.put(DEVICE_MAC, address);
		cv.put(DATE, UtilTime.getUnixTime(date));
		cv.put(MOVE, moveIndex);
		mDB.insertWithOnConflict(DBUser15MinutesRecord.TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);

		int begin = getPersonSMBegin();
		int end = getPersonSMEnd();
		UtilCalendar slot = new UtilCalendar(date);
		int minute = slot.get(Calendar.HOUR_OF_DAY) * 60 + slot.get(Calendar.MINUTE);
		UtilCalendar night = slot.getFirstSecondBDay();
		// A window that crosses midnight (23:00 to 07:00) belongs to the day it ends.
		boolean crossesMidnight = begin > end;
		if (crossesMidnight && minute >= begin) {
			night.add(Calendar.DATE, 1);
		} else if (crossesMidnight ? minute >= end : (minute < begin || minute >= end)) {
			return;
		}
		UtilCalendar start = (UtilCalendar) night.clone();
		if (crossesMidnight)
			start.add(Calendar.DATE, -1);
		start.set(Calendar.HOUR_OF_DAY, begin / 60);
		start.set(Calendar.MINUTE, begin % 60);
		UtilCalendar stop = (UtilCalendar) night.clone();
		stop.set(Calendar.HOUR_OF_DAY, end / 60);
		stop.set(Calendar.MINUTE, end % 60);
		addSleepLog(night, start, stop, address);
	}

	/**
	 * The sleep logs of a night, by start and then stop.
	 */
	private List<SleepLogData> querySleepLogs(UtilCalendar date, String mac) {
		List<SleepLogData> list = new ArrayList<>();
		Cursor c = mDB.query(DBUserSleepLog.TABLE, null, BY_DEVICE_AND_DATE,
				new String[]{mac, Long.toString(date.getUnixTime())}, null, null, START_TIME + "," + STOP_TIME);
		while (c.moveToNext()) {
			list.add(new SleepLogData(c.getLong(c.getColumnIndex(ID)),
					new UtilCalendar(c.getLong(c.getColumnIndex(DATE))),
					new UtilCalendar(c.getLong(c.getColumnIndex(START_TIME))),
					new UtilCalendar(c.getLong(c.getColumnIndex(STOP_TIME)))));
		}
		c.close();
		return list;
	}

	/**
	 * @param date the night's key, the local midnight of the day it ends
	 */
	public int querySleepLogSize(UtilCalendar date, String mac) {
		return querySleepLogs(date, mac).size();
	}

	/**
	 * @param index into the night's logs by start, then stop
	 * @return null when the night holds no such log
	 */
	public SleepLogData querySleepLog(UtilCalendar date, int index, String mac) {
		List<SleepLogData> logs = querySleepLogs(date, mac);
		if (index < 0 || index >= logs.size()) {
			UtilDBG.e("querySleepLog, index out of range");
			return null;
		}
		return logs.get(index);
	}

	/**
	 * Adds a sleep log unless the night holds the same one, and rescores the night.
	 */
	public void addSleepLog(UtilCalendar date, UtilCalendar start, UtilCalendar stop, String mac) {
		String[] args = new String[]{mac, Long.toString(date.getUnixTime()),
				Long.toString(start.getUnixTime()), Long.toString(stop.getUnixTime())};
		Cursor c = mDB.query(DBUserSleepLog.TABLE, new String[]{ID},
				BY_DEVICE_AND_DATE + " AND " + START_TIME + "=? AND " + STOP_TIME + "=?", args, null, null, null);
		int count = c.getCount();
		c.close();
		if (count == 0) {
			ContentValues cv = new ContentValues();
			cv.put(DEVICE_MAC, mac);
			cv.put(DATE, date.getUnixTime());
			cv.put(START_TIME, start.getUnixTime());
			cv.put(STOP_TIME, stop.getUnixTime());
			mDB.insert(DBUserSleepLog.TABLE, null, cv);
		}
		updateDSleepData(date, mac);
	}

	/**
	 * Stores a changed log under its _Id, and rescores the night it left and the night it is in.
	 */
	public void updateSleepLog(SleepLogData log, String mac) {
		String[] args = new String[]{Long.toString(log._Id)};
		Cursor c = mDB.query(DBUserSleepLog.TABLE, new String[]{DATE}, ID + "=?", args, null, null, null);
		UtilCalendar oldDate = c.moveToFirst() ? new UtilCalendar(c.getLong(0)) : null;
		c.close();
		ContentValues cv = new ContentValues();
		cv.put(DATE, log.mDate.getUnixTime());
		cv.put(START_TIME, log.mStartTime.getUnixTime());
		cv.put(STOP_TIME, log.mStopTime.getUnixTime());
		mDB.update(DBUserSleepLog.TABLE, cv, ID + "=?", args);
		if (oldDate != null)
			updateDSleepData(oldDate, mac);
		updateDSleepData(log.mDate, mac);
	}

	public void deleteSleepLog(UtilCalendar date, int index, String mac) {
		SleepLogData log = querySleepLog(date, index, mac);
		if (log == null)
			return;
		mDB.delete(DBUserSleepLog.TABLE, ID + "=?", new String[]{Long.toString(log._Id)});
		updateDSleepData(date, mac);
	}

	/**
	 * Rescores a night from its longest log (the earlier of equal ones), or drops its summary when
	 * it holds no log.
	 */
	private void updateDSleepData(UtilCalendar date, String mac) {
		List<SleepLogData> logs = querySleepLogs(date, mac);
		if (logs.isEmpty()) {
			mDB.delete(DBUserSleepScore.TABLE, BY_DEVICE_AND_DATE, new String[]{mac, Long.toString(date.getUnixTime())});
			return;
		}
		SleepLogData longest = logs.get(0);
		for (SleepLogData log : logs) {
			if (log.mStopTime.getDiffSeconds(log.mStartTime) > longest.mStopTime.getDiffSeconds(longest.mStartTime))
				longest = log;
		}
		SleepScore score = calculateSleepScore(date, longest.mStartTime, longest.mStopTime, mac);
		ContentValues cv = new ContentValues();
		cv.put(DEVICE_MAC, mac);
		cv.put(DATE, date.getUnixTime());
		cv.put(DURATION, score.mDiffMinute);
		cv.put(SCORE, score.mSleepScore);
		cv.put(TIMES_WOKE, score.mTimesWoke);
		mDB.insertWithOnConflict(DBUserSleepScore.TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Scores the window from start to stop. Its list holds each 15-minute slot that lies wholly in
	 * the window, with the moves stored for it (0 when none). The slots of each clock hour are
	 * summed: under DEEP_SLEEP_MOVE_COUNT the hour is deep, under LIGHT_SLEEP_MOVE_COUNT light,
	 * else awake, and its slots take that level. The score weighs deep hours 1.0, light 0.7 and
	 * awake 0.1 over all hours, times 100; times woke counts the awake hours.
	 */
	public SleepScore calculateSleepScore(UtilCalendar date, UtilCalendar start, UtilCalendar stop, String mac) {
		SleepScore score = new SleepScore(date, start, stop);
		score.mDiffMinute = stop.getDiffSeconds(start) / 60;

		// The first slot starts on the first quarter-hour mark at or after start.
		UtilCalendar slot = (UtilCalendar) start.clone();
		slot.set(Calendar.SECOND, 0);
		slot.set(Calendar.MILLISECOND, 0);
		slot.add(Calendar.MINUTE, (SLEEP_SLOT_MINUTES - slot.get(Calendar.MINUTE) % SLEEP_SLOT_MINUTES) % SLEEP_SLOT_MINUTES);
		Map<Long, Integer> moves = new HashMap<>();
		Cursor c = queryRange(DBUser15MinutesRecord.TABLE, slot, stop, mac);
		while (c.moveToNext())
			moves.put(c.getLong(c.getColumnIndex(DATE)), c.getInt(c.getColumnIndex(MOVE)));
		c.close();

		List<SleepMoveData> slots = new ArrayList<>();
		while (stop.getDiffSeconds(slot) >= SLEEP_SLOT_MINUTES * 60) {
			Integer move = moves.get(slot.getUnixTime());
			slots.add(new SleepMoveData((UtilCalendar) slot.clone(), move == null ? 0 : move));
			slot.add(Calendar.MINUTE, SLEEP_SLOT_MINUTES);
		}
		score.mListSleepMove = slots;

		int deep = 0, light = 0, awake = 0;
		for (int i = 0, j; i < slots.size(); i = j) {
			int hour = slots.get(i).mTime.get(Calendar.HOUR_OF_DAY);
			int hourMoves = 0;
			for (j = i; j < slots.size() && slots.get(j).mTime.get(Calendar.HOUR_OF_DAY) == hour; j++)
				hourMoves += slots.get(j).mMove;
			SleepLevel level;
			if (hourMoves < DEEP_SLEEP_MOVE_COUNT) {
				level = SleepLevel.DEEP;
				deep++;
			} else if (hourMoves < LIGHT_SLEEP_MOVE_COUNT) {
				level = SleepLevel.LIGHT;
				light++;
			} else {
				level = SleepLevel.AWAKE;
				awake++;
			}
			for (int k = i; k < j; k++)
				slots.get(k).mLevel = level;
		}
		int hours = deep + light + awake;
		score.mSleepScore = hours == 0 ? 0 : 100.0 * (deep * 1.0 + light * 0.7 + awake * 0.1) / hours;
		score.mTimesWoke = awake;
		return score;
	}

	/**
	 * The night summaries whose dates lie from one time to another, both included.
	 */
	public List<DSleepData> queryDSleepData(UtilCalendar from, UtilCalendar to, String mac) {
		List<DSleepData> list = new ArrayList<>();
		Cursor c = queryRange(DBUserSleepScore.TABLE, from, to, mac);
		while (c.moveToNext()) {
			list.add(new DSleepData(new UtilCalendar(c.getLong(c.getColumnIndex(DATE))),
					c.getInt(c.getColumnIndex(DURATION)),
					c.getDouble(c.getColumnIndex(SCORE)),
					c.getInt(c.getColumnIndex(TIMES_WOKE))));
		}
		c.close();
		return list;
	}

	// Group mode ========================================

	/**
	 * A new group of that kind; returns its id.
	 */
	public long addGroup(String name, GroupKind kind) {
		ContentValues cv = new ContentValues();
		cv.put(NAME, name);
		cv.put(KIND, kind.getValue());
		return mDB.insert(DBGroupManager.TABLE, null, cv);
	}

	/**
	 * The group that group mode shows (the first one made), -1 while there is none.
	 */
	public long queryGroupId() {
		Cursor c = mDB.query(DBGroupManager.TABLE, new String[]{ID}, null, null, null, null, ID, "1");
		long id = c.moveToFirst() ? c.getLong(0) : -1;
		c.close();
		return id;
	}

	public GroupKind queryGroupKind(long groupId) {
		Cursor c = mDB.query(DBGroupManager.TABLE, new String[]{KIND}, ID + "=?", new String[]{String.valueOf(groupId)},
				null, null, null);
		c.moveToFirst();
		GroupKind kind = GroupKind.getTypeOfValue(c.getInt(0));
		c.close();
		return kind;
	}

	/**
	 * The members of a group, in the order they were added.
	 */
	public List<GroupMemberData> queryGroupMembers(long groupId) {
		List<GroupMemberData> list = new ArrayList<>();
		Cursor c = mDB.query(DBGroupMemberManager.TABLE, null, GROUP_ID + "=?", new String[]{String.valueOf(groupId)},
				null, null, ID);
		while (c.moveToNext()) {
			GroupMemberData member = new GroupMemberData();
			member._Id = c.getLong(c.getColumnIndex(ID));
			member.group_Id = c.getLong(c.getColumnIndex(GROUP_ID));
			member.email = c.getString(c.getColumnIndex(EMAIL));
			member.school_Id = c.getString(c.getColumnIndex(SCHOOL_ID));
			member.seatNumber = c.getInt(c.getColumnIndex(SEAT_NUMBER));
			member.isSynced = c.getInt(c.getColumnIndex(IS_SYNCED)) != 0;
			member.name = c.getString(c.getColumnIndex(NAME));
			member.gender = c.getInt(c.getColumnIndex(GENDER));
			member.birthday = c.getLong(c.getColumnIndex(BIRTHDAY));
			member.height = c.getDouble(c.getColumnIndex(HEIGHT));
			member.weight = c.getDouble(c.getColumnIndex(WEIGHT));
			member.stride = c.getDouble(c.getColumnIndex(STRIDE));
			member.photo = c.getBlob(c.getColumnIndex(PHOTO));
			member.sleepLogBegin = c.getInt(c.getColumnIndex(SLEEP_BEGIN));
			member.sleepLogEnd = c.getInt(c.getColumnIndex(SLEEP_END));
			member.targetDeviceMac = c.getString(c.getColumnIndex(TARGET_MAC));
			list.add(member);
		}
		c.close();
		return list;
	}

	/**
	 * Stores one session of a group: its date, and whether each member attended.
	 */
	public void saveAttendance(long groupId, Date date, List<AttendanceMember> members) {
		mDB.beginTransaction();
		try {
			long historyId = DBAttendanceHistory.inertNewHistory(mDB, groupId, date);
			DBAttendanceDetail.bulkInsertAttendanceDetail(mDB, historyId, members);
			mDB.setTransactionSuccessful();
		} finally {
			mDB.endTransaction();
		}
	}

	/**
	 * The sessions of a group, newest first.
	 */
	public List<HistoryData> queryAttendanceHistory(long groupId) {
		return DBAttendanceHistory.queryHistoryByGroupId(mDB, groupId);
	}

	public List<AttendanceMember> queryAttendanceMembers(long historyId) {
		return DBAttendanceDetail.queryAttendanceMembers(mDB, historyId);
	}
}
