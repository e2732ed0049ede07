/*
 * Wraps the default SharedPreferences in one process-wide instance. initInstance must run first,
 * because getInstance only returns the stored field. Each getter supplies its own default for a
 * key that was never written, and each setter writes through apply(). apply() changes the
 * in-memory values at once and saves them to disk in the background. Settings named by a
 * PreferenceKey enum go through the private helpers at the end, which resolve the key with
 * getKey(). The remaining settings use the string constants below with mPref directly.
 */
package com.ralneza.bodysensor;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixvanix.bluetooth.activitytracker.GoalType;
import com.ixvanix.bluetooth.activitytracker.LanguageType;
import com.ixvanix.bluetooth.activitytracker.UnitType;
import com.ralneza.bodysensor.sharepreference.AppSystemKey;
import com.ralneza.bodysensor.sharepreference.DeviceSystemKey;
import com.ralneza.bodysensor.sharepreference.FacebookAccountKey;
import com.ralneza.bodysensor.sharepreference.HeartRateKey;
import com.ralneza.bodysensor.sharepreference.IncomingCallKey;
import com.ralneza.bodysensor.sharepreference.PreferenceKey;
import com.ralneza.bodysensor.sharepreference.WeiboAccountKey;

/**
 * The app's settings, kept in the default shared preferences under the keys of the
 * sharepreference enums. Enum settings are stored as their getValue(). Times of day are minutes
 * since midnight; task alerts are unix seconds.
 */
public class SharedPrefWrapper {

	// Keys of the settings that no sharepreference enum names.
	private static final String KEY_SOS_ENABLE = "key_device_sos_enable";
	/**
	 * Out-of-range alerting and its quiet period. The period's start and end are read as ints,
	 * with 0 when unset.
	 */
	private static final String KEY_OUT_OF_RANGE_ENABLE = "key_device_out_of_range_enable";
	private static final String KEY_OUT_OF_RANGE_NO_DISTURBING_ENABLE = "key_out_of_range_no_disturbing_enable";
	private static final String KEY_OUT_OF_RANGE_NO_DISTURBING_START = "key_out_of_range_no_disturbing_start";
	private static final String KEY_OUT_OF_RANGE_NO_DISTURBING_END = "key_out_of_range_no_disturbing_end";
	private static final String KEY_WEEKLY_ALARM_MASK = "key_device_weekly_alarm_mask";
	private static final String KEY_WEEKLY_ALARM_TIME = "key_device_weekly_alarm_time";
	/**
	 * A prefix, not a whole key: the slot number is appended, so slot 2 is stored under
	 * "key_device_task_alert_unix_time_2". The title prefix below works the same way, so a slot's
	 * time and title share their suffix.
	 */
	private static final String KEY_TASK_ALERT_UNIX_TIME = "key_device_task_alert_unix_time_";
	private static final String KEY_TASK_ALERT_TITLE = "key_device_task_alert_title_";
	private static final String KEY_MOVE_ALERT_ENABLE = "key_device_move_alert_enable";
	private static final String KEY_MOVE_ALERT_START = "key_device_move_alert_start";
	private static final String KEY_MOVE_ALERT_END = "key_device_move_alert_end";
	private static final String KEY_SMART_KEY = "key_device_smart_key";

	/**
	 * Stays null until initInstance runs, so getInstance returns null before then.
	 */
	private static SharedPrefWrapper sInstance;

	private final SharedPreferences mPref;

	private SharedPrefWrapper(Context context) {
		mPref = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Called by MXWApp.onCreate, before anything asks for the instance.
	 */
	public static void initInstance(Context context) {
		// Passing getApplicationContext means the preferences are not looked up through whatever
		// Activity or Service the caller hands in. A second call builds a new instance and
		// replaces the first one.
		sInstance = new SharedPrefWrapper(context.getApplicationContext());
	}

	public static SharedPrefWrapper getInstance() {
		return sInstance;
	}

	// App ========================================
	public boolean isAppFirstStart() {
		// Defaults to true, so a fresh install counts as a first start until
		// setAppFirstStart(false) has been written.
		return getBoolean(AppSystemKey.IS_FIRST_LAUNCH, true);
	}

	public void setAppFirstStart(boolean firstStart) {
		putBoolean(AppSystemKey.IS_FIRST_LAUNCH, firstStart);
	}

	public UnitType getProfileUnit() {
		// The unit is stored as an int code and mapped back with getTypeOfValue. METRIC's code is
		// the fallback when nothing is stored.
		return UnitType.getTypeOfValue(getInt(AppSystemKey.UNIT, UnitType.METRIC.getValue()));
	}

	public boolean isPhoneConnectionEnable() {
		return getBoolean(AppSystemKey.ENABLE_PHONE_CONNECTION, true);
	}

	// Device ========================================
	public void setTargetDeviceBattery(int level) {
		putInt(DeviceSystemKey.BATTERY, level);
	}

	public GoalType getDeviceGoalType() {
		// Defaults to the STEP goal. The language getter below falls back to ENGLISH in the same
		// way.
		return GoalType.getTypeOfValue(getInt(DeviceSystemKey.GOAL_TYPE, GoalType.STEP.getValue()));
	}

	public void setDeviceGoalType(GoalType goalType) {
		putInt(DeviceSystemKey.GOAL_TYPE, goalType.getValue());
	}

	public LanguageType getDeviceLanguage() {
		return LanguageType.getTypeOfValue(getInt(DeviceSystemKey.LANGUAGE, LanguageType.ENGLISH.getValue()));
	}

	public void setDeviceLanguage(LanguageType language) {
		putInt(DeviceSystemKey.LANGUAGE, language.getValue());
	}

	public boolean isDeviceVibrationEnable() {
		return getBoolean(DeviceSystemKey.VIBRATION, true);
	}

	public boolean isFindPhoneEnable() {
		return getBoolean(DeviceSystemKey.ENABLE_FIND_PHONE, true);
	}

	/**
	 * The smart key's function: 0 none, 1 find phone (the default, as find phone is on), 2 remote
	 * camera, 3 remote video.
	 */
	public int getDeviceSmartKey() {
		// This string key is separate from any DeviceSystemKey entry. Writing the mode here does
		// not touch the ENABLE_FIND_PHONE flag read just above.
		return mPref.getInt(KEY_SMART_KEY, 1);
	}

	public void setDeviceSmartKey(int mode) {
		mPref.edit().putInt(KEY_SMART_KEY, mode).apply();
	}

	public boolean isDeviceSOSEnable() {
		// SOS and out-of-range alerting both default to on. Their no-disturbing flag and the move
		// alert default to off.
		return mPref.getBoolean(KEY_SOS_ENABLE, true);
	}

	public boolean isDeviceOutOfRangeEnable() {
		return mPref.getBoolean(KEY_OUT_OF_RANGE_ENABLE, true);
	}

	public boolean isOutOfRangeNoDisturbingEnable() {
		return mPref.getBoolean(KEY_OUT_OF_RANGE_NO_DISTURBING_ENABLE, false);
	}

	public int getOutOfRangeNoDisturbingStart() {
		return mPref.getInt(KEY_OUT_OF_RANGE_NO_DISTURBING_START, 0);
	}

	public int getOutOfRangeNoDisturbingEnd() {
		return mPref.getInt(KEY_OUT_OF_RANGE_NO_DISTURBING_END, 0);
	}

	/**
	 * A bit a weekday.
	 */
	public int getDeviceWeeklyAlarmMask() {
		// 0 when unset, which means no weekday is selected.
		return mPref.getInt(KEY_WEEKLY_ALARM_MASK, 0);
	}

	public int getDeviceWeeklyAlarmTime() {
		return mPref.getInt(KEY_WEEKLY_ALARM_TIME, 0);
	}

	/**
	 * @param slot 0, 1 or 2
	 */
	public long getDeviceTaskAlertUnixTime(int slot) {
		// A slot that was never written reads as 0. Setters should keep using putLong for this
		// key, since reading a key stored as another type throws ClassCastException.
		return mPref.getLong(KEY_TASK_ALERT_UNIX_TIME + slot, 0);
	}

	public void setDeviceTaskAlertUnixTime(int slot, long unixTime) {
		mPref.edit().putLong(KEY_TASK_ALERT_UNIX_TIME + slot, unixTime).apply();
	}

	/**
	 * "" when the slot holds no task.
	 */
	public String getDeviceTaskAlertTitle(int slot) {
		return mPref.getString(KEY_TASK_ALERT_TITLE + slot, "");
	}

	public void setDeviceTaskAlertTitle(int slot, String title) {
		mPref.edit().putString(KEY_TASK_ALERT_TITLE + slot, title).apply();
	}

	public boolean isDeviceMoveAlertEnable() {
		return mPref.getBoolean(KEY_MOVE_ALERT_ENABLE, false);
	}

	public int getDeviceMoveAlertStart() {
		return mPref.getInt(KEY_MOVE_ALERT_START, 0);
	}

	public int getDeviceMoveAlertEnd() {
		return mPref.getInt(KEY_MOVE_ALERT_END, 0);
	}

	// Heart rate ========================================
	/**
	 * The index of the chosen frequency in its list.
	 */
	public int getHeartRateMeasurementFrequency() {
		// Stored as a position, not a frequency. Reordering that list changes what a stored index
		// means.
		return getInt(HeartRateKey.MEASUREMENT_FREQUENCY, 0);
	}

	public void setHeartRateMeasurementFrequency(int index) {
		putInt(HeartRateKey.MEASUREMENT_FREQUENCY, index);
	}

	// Incoming call ========================================
	public boolean isInComingCallNoDisturbingEnable() {
		return getBoolean(IncomingCallKey.ENABLE_NO_DISTURBING, false);
	}

	public int getInComingCallNoDisturbingStart() {
		// Minutes since midnight, as the class comment says. The 0 defaults for start and end both
		// mean midnight.
		return getInt(IncomingCallKey.NO_DISTURBING_START, 0);
	}

	public int getInComingCallNoDisturbingEnd() {
		return getInt(IncomingCallKey.NO_DISTURBING_END, 0);
	}

	// Facebook ========================================
	public String getFBUID() {
		// Returns "" rather than null when nothing is stored, because getString passes "" as the
		// default.
		return getString(FacebookAccountKey.UID);
	}

	public void setFBUID(String uid) {
		putString(FacebookAccountKey.UID, uid);
	}

	public String getFBAccessToken() {
		return getString(FacebookAccountKey.ACCESS_TOKEN);
	}

	public void setFBAccessToken(String token) {
		putString(FacebookAccountKey.ACCESS_TOKEN, token);
	}

	public boolean isFBMainAccount() {
		return getBoolean(FacebookAccountKey.IS_MAIN_ACCOUNT, false);
	}

	public void setFBMainAccount(boolean isMain) {
		putBoolean(FacebookAccountKey.IS_MAIN_ACCOUNT, isMain);
	}

	public void clearFBPref() {
		// Removes every FacebookAccountKey entry, so the UID, the token and the main-account flag
		// are all reset. The getters then return their defaults again.
		remove(FacebookAccountKey.values());
	}

	// Weibo ========================================
	public String getWeiboUID() {
		return getString(WeiboAccountKey.UID);
	}

	public void setWeiboUID(String uid) {
		putString(WeiboAccountKey.UID, uid);
	}

	public String getWeiboAccessToken() {
		return getString(WeiboAccountKey.ACCESS_TOKEN);
	}

	public void setWeiboAccessToken(String token) {
		putString(WeiboAccountKey.ACCESS_TOKEN, token);
	}

	/**
	 * Milliseconds since 1970, as the Weibo token holds it.
	 */
	public long getWeiboExpiresTime() {
		// This key comes from an enum, but its value is a long, and the private helpers only
		// handle booleans, ints and strings. So it reads and writes mPref directly, with 0 as the
		// unset value.
		return mPref.getLong(WeiboAccountKey.EXPIRES_TIME.getKey(), 0);
	}

	public void setWeiboExpiresTime(long expiresTime) {
		mPref.edit().putLong(WeiboAccountKey.EXPIRES_TIME.getKey(), expiresTime).apply();
	}

	public boolean isWeiboMainAccount() {
		return getBoolean(WeiboAccountKey.IS_MAIN_ACCOUNT, false);
	}

	public void setWeiboMainAccount(boolean isMain) {
		putBoolean(WeiboAccountKey.IS_MAIN_ACCOUNT, isMain);
	}

	public void clearWeiboPref() {
		// Clears every WeiboAccountKey entry, including EXPIRES_TIME, so getWeiboExpiresTime reads
		// 0 afterwards.
		remove(WeiboAccountKey.values());
	}

	// ========================================
	private boolean getBoolean(PreferenceKey key, boolean defValue) {
		// The helpers below store each enum-named setting under the key's getKey() string.
		return mPref.getBoolean(key.getKey(), defValue);
	}

	private void putBoolean(PreferenceKey key, boolean value) {
		// Each put opens its own editor and applies it. Two setters called in a row are two
		// separate writes, not one atomic change.
		mPref.edit().putBoolean(key.getKey(), value).apply();
	}

	private int getInt(PreferenceKey key, int defValue) {
		return mPref.getInt(key.getKey(), defValue);
	}

	private void putInt(PreferenceKey key, int value) {
		mPref.edit().putInt(key.getKey(), value).apply();
	}

	/**
	 * "" when nothing is stored.
	 */
	private String getString(PreferenceKey key) {
		return mPref.getString(key.getKey(), "");
	}

	private void putString(PreferenceKey key, String value) {
		mPref.edit().putString(key.getKey(), value).apply();
	}

	private void remove(PreferenceKey[] keys) {
		// One editor gathers every removal, so all the keys disappear together in a single apply
		// instead of one write per key.
		SharedPreferences.Editor editor = mPref.edit();
		for (PreferenceKey key : keys)
			editor.remove(key.getKey());
		editor.apply();
	}
}
