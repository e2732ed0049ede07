/*
 * Persists app settings and data synced from paired devices in one SQLite database behind a single
 * shared instance: initInstance builds the helper once, initAll opens the writable handle that
 * every other method goes through, and closeAll releases it. Settings are text key/value rows in
 * the person table, read through getPersonValue with a per-key default and written through
 * setPersonValue as insert-or-update. Raw byte entries from a device become day, record and sleep
 * rows keyed by device address and time. Saving sleep entries also records nightly windows in the
 * alarm table, and each new window recomputes that date's summary in dsleep through
 * calculateSleepScore.
 */
package com.ralneza.bodysensor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.RingtoneManager;

import com.ralneza.bodysensor.util.UtilDBG;
import com.ralneza.bodysensor.util.UtilCVT;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Extends SQLiteOpenHelper, so the framework calls onCreate when the database file is first
 * created. Table and column names are held in final string fields declared next to the methods
 * that use them, and the same names must match the CREATE TABLE text in onCreate.
 */
public class DBProgramData extends SQLiteOpenHelper {
    /**
     * Set only by initInstance and never cleared, so getInstance returns null until the first
     * initInstance call and the same object afterwards.
     */
    private static DBProgramData instance = null;

    /**
     * Used by getPersonStepGoal only when no StepGoal key is stored. It is public and not final,
     * so assigning it changes the default for every later read that finds no stored goal.
     */
    public static int PERSON_STEP_GOAL_DEFAULT = 6000;
    /**
     * Used by getPersonEnergyGoal only when no EnergyGoal key is stored; like the step default, it
     * can be reassigned at run time.
     */
    public static int PERSON_ENERGY_GOAL_DEFAULT = 6000;

    /**
     * Hourly movement thresholds for calculateSleepScore: an hour whose summed move count is below
     * DEEP_SLEEP_MOVE_COUNT is green, below LIGHT_SLEEP_MOVE_COUNT yellow, and anything else red.
     * With 20 and 40, a count of 19 is green, 20 to 39 yellow, and 40 red.
     */
    public static final int DEEP_SLEEP_MOVE_COUNT = 20;
    public static final int LIGHT_SLEEP_MOVE_COUNT = 40;
    public static final int AWAKE_SLEEP_MOVE_COUNT = 40;

    /**
     * Public, but the rest of the class is reached through the one instance that initInstance
     * creates with file name bs.db, no cursor factory and schema version 1.
     */
    public DBProgramData (Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Only the first call creates the helper, so ctx from later calls is ignored. Constructing a
     * SQLiteOpenHelper does not open the file; initAll does that.
     */
    public static void initInstance(Context ctx) {
        if (instance == null) {
            instance = new DBProgramData(ctx, "bs.db", null, 1);
        }
    }

    public static DBProgramData getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table has an integer _id key. The data tables keep the device address as text in a
        // device column and times as integers, which the save and query methods compare with
        // UtilCalendar.getUnixTime values.
        db.execSQL("CREATE TABLE person (_id INTEGER PRIMARY KEY,key TEXT NOT NULL,value TEXT NOT NULL);");
        db.execSQL("CREATE TABLE device (_id INTEGER PRIMARY KEY,name TEXT NOT NULL,address TEXT NOT NULL,lastSyncDate TEXT NOT NULL,battery INTEGER,feature INTEGER,type INTEGER);");
        db.execSQL("CREATE TABLE day (_id INTEGER PRIMARY KEY,device TEXT NOT NULL,date INTEGER,DevEnergy INTEGER,pedo INTEGER,energy REAL,calories REAL,distance REAL,energyGoal INTEGER,stepGoal INTEGER,goalType INTEGER);");
        db.execSQL("CREATE TABLE record (_id INTEGER PRIMARY KEY,device TEXT NOT NULL,time INTEGER,DevEnergy INTEGER,pedo INTEGER,energy REAL,calories REAL,distance REAL);");
        db.execSQL("CREATE TABLE sleep (_id INTEGER PRIMARY KEY,device TEXT NOT NULL,time INTEGER,moveCount INTEGER);");
        db.execSQL("CREATE TABLE alarm (_id INTEGER PRIMARY KEY,device TEXT NOT NULL,date INTEGER,startTime INTEGER,stopTime INTEGER);");
        db.execSQL("CREATE TABLE dsleep (_id INTEGER PRIMARY KEY,device TEXT NOT NULL,date INTEGER,duration INTEGER,sleepScore REAL,timesWoke INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private SQLiteDatabase mDB;

    public void initAll() {
        // Opens the file, creating it through onCreate when needed, and keeps the handle in mDB.
        // Every read and write below uses mDB, so this must run first or those calls throw
        // NullPointerException.
        mDB = getWritableDatabase();
    }

    public void closeAll() {
        // Leaves mDB null, so any data method called before the next initAll throws
        // NullPointerException.
        mDB.close();
        mDB = null;
    }

    private final String DBT_PERSON = "person";
    private final String DBT_PERSON_KEY = "key";
    private final String DBT_PERSON_VALUE = "value";

    /**
     * Looks up the settings row for the exact key, passed as a bound argument, and returns its
     * value text. With no match it returns strDefaultValue and writes nothing, so defaults are
     * never stored. The query is DISTINCT over key and value, so duplicate rows with the same
     * value count once. Several differing rows lead to UtilDBG.e, and the value of the first row
     * returned is used.
     */
    private String getPersonValue(final String strKey, String strDefaultValue) {
        final String strSelection = DBT_PERSON_KEY + "=?";
        Cursor c = mDB.query(true, DBT_PERSON, new String[]{DBT_PERSON_KEY, DBT_PERSON_VALUE}, strSelection, new String[]{strKey}, null, null, null, null);
        int iCount = c.getCount();
        if (iCount != 0) {
            if (iCount > 1) {
                UtilDBG.e("!! Assume that there is at most one row !!");
            }
            c.moveToFirst();
            String str = c.getString(c.getColumnIndex(DBT_PERSON_VALUE));
            c.close();
            return str;
        } else {
            c.close();
            return strDefaultValue;
        }
    }

    /**
     * Insert-or-update by key: counts the existing rows, inserts a new key/value row when there
     * are none, and otherwise overwrites the value in every row with that key. The cursor is
     * closed before the write. Each typed setter below stores text that its matching getter parses
     * back.
     */
    private void setPersonValue(final String strKey, final String strValue) {
        ContentValues cv = new ContentValues();
        cv.put(DBT_PERSON_KEY, strKey);
        cv.put(DBT_PERSON_VALUE, strValue);
        final String strSelection = DBT_PERSON_KEY + "=?";
        final String[] strSelectionArgs = new String[]{strKey};
        Cursor c = mDB.query(true, DBT_PERSON, new String[]{DBT_PERSON_KEY, DBT_PERSON_VALUE}, strSelection, strSelectionArgs, null, null, null, null);
        int iCount = c.getCount();
        c.close();
        if (iCount == 0) {
            mDB.insert(DBT_PERSON, null, cv);
        } else {
            if (iCount > 1) {
                UtilDBG.e("Assume that there is at most one row");
            }
            mDB.update(DBT_PERSON, cv, strSelection, strSelectionArgs);
        }
    }

    public String getPersonName() {
        return getPersonValue("name", "");
    }

    public void setPersonName(String strName) {
        setPersonValue("name", strName);
    }

    /**
     * Values are stored as text and read back with Integer.parseInt, so stored text that is not an
     * integer makes this throw NumberFormatException; an absent key gives 0. The other integer
     * getters below follow the same pattern with their own defaults.
     */
    public int getPersonGender() {
        return Integer.parseInt(getPersonValue("gender", Integer.toString(0)));
    }

    public void setPersonGender(int iGender) {
        setPersonValue("gender", Integer.toString(iGender));
    }

    /**
     * An absent key reads as 18.
     */
    public int getPersonAge() {
        return Integer.parseInt(getPersonValue("age", Integer.toString(18)));
    }

    public void setPersonAge(int iAge) {
        setPersonValue("age", Integer.toString(iAge));
    }

    /**
     * Stored with Double.toString, so the default 170 is read as the text 170.0 and parsed back to
     * 170.0.
     */
    public double getPersonHeight() {
        return Double.parseDouble(getPersonValue("height", Double.toString(170)));
    }

    public void setPersonHeight(double dHeight) {
        setPersonValue("height", Double.toString(dHeight));
    }

    /**
     * An absent key reads as 60.0. saveDayData and saveRecordData read this once per call for the
     * calorie formula.
     */
    public double getPersonWeight() {
        return Double.parseDouble(getPersonValue("weight", Double.toString(60)));
    }

    public void setPersonWeight(double dWeight) {
        setPersonValue("weight", Double.toString(dWeight));
    }

    /**
     * Kept under the key cm and read by the calorie and distance formulas in saveDayData and
     * saveRecordData, so a change affects only rows saved afterwards. An absent key reads as 70.0.
     */
    public double getPersonStride() {
        return Double.parseDouble(getPersonValue("cm", Double.toString(70)));
    }

    public void setPersonStride(double dStride) {
        setPersonValue("cm", Double.toString(dStride));
    }

    public int getPersonUnit() {
        return Integer.parseInt(getPersonValue("unit", Integer.toString(0)));
    }

    public void setPersonUnit(int iUnit) {
        setPersonValue("unit", Integer.toString(iUnit));
    }

    /**
     * Goals are read when day data is saved and copied into each day row, so changing them later
     * leaves stored days as they were.
     */
    public int getPersonEnergyGoal() {
        return Integer.parseInt(getPersonValue("EnergyGoal", Integer.toString(PERSON_ENERGY_GOAL_DEFAULT)));
    }

    public void setPersonEnergyGoal(int iEnergyGoal) {
        setPersonValue("EnergyGoal", Integer.toString(iEnergyGoal));
    }

    /**
     * An absent key reads as PERSON_STEP_GOAL_DEFAULT at the time of the call.
     */
    public int getPersonStepGoal() {
        return Integer.parseInt(getPersonValue("StepGoal", Integer.toString(PERSON_STEP_GOAL_DEFAULT)));
    }

    public void setPersonStepGoal(int iStepGoal) {
        setPersonValue("StepGoal", Integer.toString(iStepGoal));
    }

    /**
     * Returns the stored text, or an empty string when the key is absent.
     */
    public String getPersonFocusEC() {
        return getPersonValue("focusec", "");
    }

    public void setPersonFocusEC(String strFocusEC) {
        setPersonValue("focusec", strFocusEC);
    }

    /**
     * saveSleepData builds alarm windows only when this equals 1, which is also the value for an
     * absent key.
     */
    public int getPersonSM() {
        return Integer.parseInt(getPersonValue("SleepMonitor", Integer.toString(1)));
    }

    public void setPersonSM(int iSM) {
        setPersonValue("SleepMonitor", Integer.toString(iSM));
    }

    /**
     * Stored as hour and minute separated by one space, such as 23 00. saveSleepData splits on the
     * space and falls back to 23:00 when it does not get exactly two parts; a part that is not an
     * integer makes that parse throw NumberFormatException.
     */
    public String getPersonSMBegin() {
        return getPersonValue("SleepMonitorBegin", "23 00");
    }

    public void setPersonSMBegin(String strBegin) {
        setPersonValue("SleepMonitorBegin", strBegin);
    }

    /**
     * Same format as the begin value, with 7:00 as the fallback in saveSleepData. When begin is
     * later in the day than end, saveSleepData treats the window as crossing midnight.
     */
    public String getPersonSMEnd() {
        return getPersonValue("SleepMonitorEnd", "7 00");
    }

    public void setPersonSMEnd(String strEnd) {
        setPersonValue("SleepMonitorEnd", strEnd);
    }

    public int getPersonAlarm() {
        return Integer.parseInt(getPersonValue("Alarm", Integer.toString(0)));
    }

    public void setPersonAlarm(int iAlarm) {
        setPersonValue("Alarm", Integer.toString(iAlarm));
    }

    /**
     * Alarm hour and minute are stored as two separate integer keys, 7 and 0 when absent.
     */
    public int getPersonAlarmTimeH() {
        return Integer.parseInt(getPersonValue("AlarmTimeH", Integer.toString(7)));
    }

    public void setPersonAlarmTimeH(int iAlarmTimeH) {
        setPersonValue("AlarmTimeH", Integer.toString(iAlarmTimeH));
    }

    public int getPersonAlarmTimeM() {
        return Integer.parseInt(getPersonValue("AlarmTimeM", Integer.toString(0)));
    }

    public void setPersonAlarmTimeM(int iAlarmTimeM) {
        setPersonValue("AlarmTimeM", Integer.toString(iAlarmTimeM));
    }

    /**
     * An absent key reads as 1; the interval below reads as 5.
     */
    public int getPersonSnooze() {
        return Integer.parseInt(getPersonValue("Snooze", Integer.toString(1)));
    }

    public void setPersonSnooze(int iSnooze) {
        setPersonValue("Snooze", Integer.toString(iSnooze));
    }

    public int getPersonSnoozeInterval() {
        return Integer.parseInt(getPersonValue("SnoozeInterval", Integer.toString(5)));
    }

    public void setPersonSnoozeInterval(int iSnoozeInterval) {
        setPersonValue("SnoozeInterval", Integer.toString(iSnoozeInterval));
    }

    /**
     * Returns the stored text, or bellring when the key is absent.
     */
    public String getPersonAlarmSound() {
        return getPersonValue("AlarmSound", "bellring");
    }

    public void setPersonAlarmSound(String strAlarmSound) {
        setPersonValue("AlarmSound", strAlarmSound);
    }

    /**
     * Boolean.parseBoolean yields true only for the text true, ignoring case, so any other stored
     * text reads as false. An absent key reads as true.
     */
    public boolean isPersonBtDeviceOutOfRangeAlertOn() {
        final String strBtDeviceOutOfRangeAlertOn = getPersonValue("btDeviceOutOfRangeAlertOn",
                Boolean.toString(true));
        return Boolean.parseBoolean(strBtDeviceOutOfRangeAlertOn);
    }

    public void setPersonBtDeviceOutOfRangeAlertOn(boolean bOn) {
        setPersonValue("btDeviceOutOfRangeAlertOn", Boolean.toString(bOn));
    }

    /**
     * Maps the stored code back: 1 is NEAR, and 2, an absent key or any other code is FAR.
     */
    public MainActivity.BT_DEVICE_OUT_OF_RANGE_ALERT_MODE getPersonBtDeviceOutOfRangeAlertMode() {
        MainActivity.BT_DEVICE_OUT_OF_RANGE_ALERT_MODE btDeviceOutOfRangeAlertMode;

        final int iBtDeviceOutOfRangeAlertMode = Integer.parseInt(getPersonValue(
                "btDeviceOutOfRangeAlertMode",
                Integer.toString(2)));

        switch (iBtDeviceOutOfRangeAlertMode) {
            case 1:
                btDeviceOutOfRangeAlertMode = MainActivity.BT_DEVICE_OUT_OF_RANGE_ALERT_MODE.NEAR;
                break;

            case 2:
            default:
                btDeviceOutOfRangeAlertMode = MainActivity.BT_DEVICE_OUT_OF_RANGE_ALERT_MODE.FAR;
                break;
        }

        return btDeviceOutOfRangeAlertMode;
    }

    /**
     * Writes 1 for NEAR and 2 for FAR, the codes the getter maps back. Any other constant reaches
     * the default branch, which writes nothing and leaves the old value in place.
     */
    public void setPersonBtDeviceOutOfRangeAlertMode(MainActivity.BT_DEVICE_OUT_OF_RANGE_ALERT_MODE btDeviceOutOfRangeAlertMode) {
        switch (btDeviceOutOfRangeAlertMode) {
            case NEAR:
                setPersonValue("btDeviceOutOfRangeAlertMode", Integer.toString(1));
                break;

            case FAR:
                setPersonValue("btDeviceOutOfRangeAlertMode", Integer.toString(2));
                break;

            default:
                break;
        }
    }

    /**
     * When the key is absent, returns the system default alarm ringtone URI from RingtoneManager
     * as text. This default is computed on each call and is not stored.
     */
    public String getPersonBtDeviceOutOfRangeAlertRingtoneUri() {
        return getPersonValue("btDeviceOutOfRangeAlertRingtoneUri", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString());
    }

    public void setPersonBtDeviceOutOfRangeAlertRingtoneUri(String strUri) {
        setPersonValue("btDeviceOutOfRangeAlertRingtoneUri", strUri);
    }

    /**
     * An absent key reads as 1; the stored integer is returned without mapping.
     */
    public int getBtDeviceConnectMode() {
        return Integer.parseInt(getPersonValue("btDeviceConnectMode", Integer.toString(1)));
    }

    public void setBtDeviceConnectMode(int iConnectMode) {
        setPersonValue("btDeviceConnectMode", Integer.toString(iConnectMode));
    }

    /**
     * Stored under the key incomingCallSmsNotificationMode as true or false text, true when
     * absent.
     */
    public boolean isIncomingCallSmsNotificationOn() {
        final String strIncomingCallSmsNotificationOn = getPersonValue("incomingCallSmsNotificationMode",
                Boolean.toString(true));
        return Boolean.parseBoolean(strIncomingCallSmsNotificationOn);
    }

    public void setIncomingCallSmsNotificationOn(boolean bOn) {
        setPersonValue("incomingCallSmsNotificationMode", Boolean.toString(bOn));
    }

    /**
     * Stored as true or false text, false when absent.
     */
    public boolean isPowerSavingTimeOn() {
        final String strPowerSavingTimeOn = getPersonValue("powerSavingTimeOn", Boolean.toString(false));
        return Boolean.parseBoolean(strPowerSavingTimeOn);
    }

    public void setPowerSavingTimeOn(boolean bOn) {
        setPersonValue("powerSavingTimeOn", Boolean.toString(bOn));
    }

    /**
     * The default is a fixed calendar day at 23:00:00 in the device's current time zone, returned
     * as epoch milliseconds. Only the fields set here change, so the millisecond field keeps the
     * value of the current instant and the default can differ by up to 999 ms between calls.
     */
    public long getPowerSavingTimeStart() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, 2014);
        c.set(Calendar.MONTH, Calendar.FEBRUARY);
        c.set(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        final long defaultTimeStart = c.getTimeInMillis();

        final String strStart = getPersonValue("powerSavingTimeStart", Long.toString(defaultTimeStart));
        return Long.parseLong(strStart);
    }

    /**
     * Stores the given epoch milliseconds as text; the getter parses them with Long.parseLong.
     */
    public void setPowerSavingTimeStart(long lEpochUtcTimeInMillis) {
        setPersonValue("powerSavingTimeStart", Long.toString(lEpochUtcTimeInMillis));
    }

    /**
     * Built like the start default, but at 07:00:00 on the same day, so by default the end instant
     * is earlier than the start.
     */
    public long getPowerSavingTimeEnd() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, 2014);
        c.set(Calendar.MONTH, Calendar.FEBRUARY);
        c.set(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, 7);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        final long defaultTimeEnd = c.getTimeInMillis();

        final String strEnd = getPersonValue("powerSavingTimeEnd", Long.toString(defaultTimeEnd));
        return Long.parseLong(strEnd);
    }

    public void setPowerSavingTimeEnd(long lEpochUtcTimeInMillis) {
        setPersonValue("powerSavingTimeEnd", Long.toString(lEpochUtcTimeInMillis));
    }

    /**
     * Maps the stored code back: 0 is NONE, 1 REMOTE_CAMERA, 2 REMOTE_VIDEO, and 3, an absent key
     * or any other code FIND_PHONE.
     */
    public MainActivity.BT_DEVICE_BUTTON_PRESSED_FUNCTION getPersonBtDeviceBtnPressedFunc() {
        MainActivity.BT_DEVICE_BUTTON_PRESSED_FUNCTION btDeviceBtnPressedFunc;

        final int iBtDeviceBtnPressedFunc = Integer.parseInt(
                getPersonValue("btDeviceButtonPressedFunction",
                        Integer.toString(3)));

        switch (iBtDeviceBtnPressedFunc) {
            case 1: {
                btDeviceBtnPressedFunc = MainActivity.BT_DEVICE_BUTTON_PRESSED_FUNCTION.REMOTE_CAMERA;
                break;
            }

            case 2: {
                btDeviceBtnPressedFunc = MainActivity.BT_DEVICE_BUTTON_PRESSED_FUNCTION.REMOTE_VIDEO;
                break;
            }

            case 0: {
                btDeviceBtnPressedFunc = MainActivity.BT_DEVICE_BUTTON_PRESSED_FUNCTION.NONE;
                break;
            }

            case 3: {
                btDeviceBtnPressedFunc = MainActivity.BT_DEVICE_BUTTON_PRESSED_FUNCTION.FIND_PHONE;
                break;
            }

            default: {
                btDeviceBtnPressedFunc = MainActivity.BT_DEVICE_BUTTON_PRESSED_FUNCTION.FIND_PHONE;
                break;
            }
        }

        return btDeviceBtnPressedFunc;
    }

    /**
     * Writes the codes the getter maps back; the default branch also stores 3, the FIND_PHONE
     * code, so this setter always writes a value.
     */
    public void setPersonBtDeviceBtnPressedFunction(MainActivity.BT_DEVICE_BUTTON_PRESSED_FUNCTION btDeviceBtnPressedFunc) {
        switch (btDeviceBtnPressedFunc) {
            case FIND_PHONE: {
                setPersonValue("btDeviceButtonPressedFunction", Integer.toString(3));
                break;
            }

            case REMOTE_CAMERA: {
                setPersonValue("btDeviceButtonPressedFunction", Integer.toString(1));
                break;
            }

            case REMOTE_VIDEO: {
                setPersonValue("btDeviceButtonPressedFunction", Integer.toString(2));
                break;
            }

            case NONE: {
                setPersonValue("btDeviceButtonPressedFunction", Integer.toString(0));
                break;
            }

            default: {
                setPersonValue("btDeviceButtonPressedFunction", Integer.toString(3));
                break;
            }
        }
    }

    /**
     * Same fallback as the out-of-range ringtone: the system default alarm ringtone URI, computed
     * on each call when the key is absent.
     */
    public String getPersonBtDeviceBtnPressedFindPhoneRingtoneUri() {
        return getPersonValue("btDeviceBtnPressedFindPhoneRingtoneUri", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString());
    }

    public void setPersonBtDeviceBtnPressedFindPhoneRingtoneUri(String strUri) {
        setPersonValue("btDeviceBtnPressedFindPhoneRingtoneUri", strUri);
    }

    /**
     * Stored under the key noDisturbingMode as true or false text, true when absent.
     */
    public boolean isNoDisturbingOn() {
        final String strNoDisturbingOn = getPersonValue("noDisturbingMode", Boolean.toString(true));
        return Boolean.parseBoolean(strNoDisturbingOn);
    }

    public void setNoDisturbingOn(boolean bOn) {
        setPersonValue("noDisturbingMode", Boolean.toString(bOn));
    }

    /**
     * Default is 23:00:00 on the same fixed day used by the power-saving start, built the same
     * way.
     */
    public long getNoDisturbingTimeStart() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, 2014);
        c.set(Calendar.MONTH, Calendar.FEBRUARY);
        c.set(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        final long defaultTimeStart = c.getTimeInMillis();

        final String strStart = getPersonValue("noDisturbingTimeStart", Long.toString(defaultTimeStart));
        return Long.parseLong(strStart);
    }

    public void setNoDisturbingTimeStart(long lEpochUtcTimeInMillis) {
        setPersonValue("noDisturbingTimeStart", Long.toString(lEpochUtcTimeInMillis));
    }

    /**
     * Default is 07:00:00 on that fixed day.
     */
    public long getNoDisturbingTimeEnd() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, 2014);
        c.set(Calendar.MONTH, Calendar.FEBRUARY);
        c.set(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, 7);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        final long defaultTimeEnd = c.getTimeInMillis();

        final String strEnd = getPersonValue("noDisturbingTimeEnd", Long.toString(defaultTimeEnd));
        return Long.parseLong(strEnd);
    }

    public void setNoDisturbingTimeEnd(long lEpochUtcTimeInMillis) {
        setPersonValue("noDisturbingTimeEnd", Long.toString(lEpochUtcTimeInMillis));
    }

    /**
     * Default is 08:00:00 on the fixed day, built like the other time-of-day defaults.
     */
    public long getWeeklyAlertTimeOfDay() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, 2014);
        c.set(Calendar.MONTH, Calendar.FEBRUARY);
        c.set(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, 8);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        final long defaultTimeOfDay = c.getTimeInMillis();

        final String strTimeOfDay = getPersonValue("weeklyAlertTimeOfDay", Long.toString(defaultTimeOfDay));
        return Long.parseLong(strTimeOfDay);
    }

    public void setWeeklyAlertTimeOfDay(long lEpochUtcTimeInMillis) {
        setPersonValue("weeklyAlertTimeOfDay", Long.toString(lEpochUtcTimeInMillis));
    }

    /**
     * A single stored integer, 0 when absent, passed through unchanged in both directions.
     */
    public int getWeeklyAlertDay() {
        return Integer.parseInt(getPersonValue("weeklyAlertDay", Integer.toString(0)));
    }

    public void setWeeklyAlertDay(int iDayCombination) {
        setPersonValue("weeklyAlertDay", Integer.toString(iDayCombination));
    }

    /**
     * Indexes 0, 1 and 2 select the three fixed title keys. Any other index returns an empty
     * string without touching the table, the same result as an unset title.
     */
    public String getTaskAlertTitle(int iIndexTask) {
        String title = "";

        switch (iIndexTask) {
            case 0: {
                title = getTask1AlertTitle();
                break;
            }

            case 1: {
                title = getTask2AlertTitle();
                break;
            }

            case 2: {
                title = getTask3AlertTitle();
                break;
            }

            default: {
                break;
            }
        }

        return title;
    }

    /**
     * Any index outside 0 to 2 is ignored, so nothing is written.
     */
    public void setTaskAlertTitle(int iIndexTask, String sTitle) {
        switch (iIndexTask) {
            case 0: {
                setTask1AlertTitle(sTitle);
                break;
            }

            case 1: {
                setTask2AlertTitle(sTitle);
                break;
            }

            case 2: {
                setTask3AlertTitle(sTitle);
                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * Each of the three title keys reads as an empty string when absent.
     */
    private String getTask1AlertTitle() {
        return getPersonValue("task1AlertTitle", "");
    }

    private void setTask1AlertTitle(String sTitle) {
        setPersonValue("task1AlertTitle", sTitle);
    }

    private String getTask2AlertTitle() {
        return getPersonValue("task2AlertTitle", "");
    }

    private void setTask2AlertTitle(String sTitle) {
        setPersonValue("task2AlertTitle", sTitle);
    }

    private String getTask3AlertTitle() {
        return getPersonValue("task3AlertTitle", "");
    }

    private void setTask3AlertTitle(String sTitle) {
        setPersonValue("task3AlertTitle", sTitle);
    }

    /**
     * Indexes 0 to 2 select the three fixed keys. Any other index returns 0, which is also what an
     * unset task returns, so callers cannot tell the two apart.
     */
    public long getTaskAlertDateAndTime(int iIndexTask) {
        long date = 0;

        switch (iIndexTask) {
            case 0: {
                date = getTask1AlertDateAndTime();
                break;
            }

            case 1: {
                date = getTask2AlertDateAndTime();
                break;
            }

            case 2: {
                date = getTask3AlertDateAndTime();
                break;
            }

            default: {
                break;
            }
        }

        return date;
    }

    /**
     * Any index outside 0 to 2 is ignored, so nothing is written.
     */
    public void setTaskAlertDateAndTime(int iIndexTask, long lEpochUtcTimeInMillis) {
        switch (iIndexTask) {
            case 0: {
                setTask1AlertDateAndTime(lEpochUtcTimeInMillis);
                break;
            }

            case 1: {
                setTask2AlertDateAndTime(lEpochUtcTimeInMillis);
                break;
            }

            case 2: {
                setTask3AlertDateAndTime(lEpochUtcTimeInMillis);
                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * An absent key reads as 0; stored text that is not a long makes Long.parseLong throw
     * NumberFormatException.
     */
    private long getTask1AlertDateAndTime() {
        final String strDateAndTime = getPersonValue("task1AlertDateAndTime", Long.toString(0L));
        return Long.parseLong(strDateAndTime);
    }

    private void setTask1AlertDateAndTime(long lEpochUtcTimeInMillis) {
        setPersonValue("task1AlertDateAndTime", Long.toString(lEpochUtcTimeInMillis));
    }

    private long getTask2AlertDateAndTime() {
        final String strDateAndTime = getPersonValue("task2AlertDateAndTime", Long.toString(0L));
        return Long.parseLong(strDateAndTime);
    }

    private void setTask2AlertDateAndTime(long lEpochUtcTimeInMillis) {
        setPersonValue("task2AlertDateAndTime", Long.toString(lEpochUtcTimeInMillis));
    }

    private long getTask3AlertDateAndTime() {
        final String strDateAndTime = getPersonValue("task3AlertDateAndTime", Long.toString(0L));
        return Long.parseLong(strDateAndTime);
    }

    private void setTask3AlertDateAndTime(long lEpochUtcTimeInMillis) {
        setPersonValue("task3AlertDateAndTime", Long.toString(lEpochUtcTimeInMillis));
    }

    /**
     * An absent key reads as 1.
     */
    public int getMovementAlertMode() {
        return Integer.parseInt(getPersonValue("movementAlertMode", Integer.toString(1)));
    }

    public void setMovementAlertMode(int iOnOff) {
        setPersonValue("movementAlertMode", Integer.toString(iOnOff));
    }

    /**
     * Default is 09:00:00 on the fixed day, built like the other time-of-day defaults.
     */
    public long getMovementAlertTimeStart() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, 2014);
        c.set(Calendar.MONTH, Calendar.FEBRUARY);
        c.set(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        final long defaultTimeStart = c.getTimeInMillis();

        final String strStart = getPersonValue("movementAlertTimeStart", Long.toString(defaultTimeStart));
        return Long.parseLong(strStart);
    }

    public void setMovementAlertTimeStart(long lEpochUtcTimeInMillis) {
        setPersonValue("movementAlertTimeStart", Long.toString(lEpochUtcTimeInMillis));
    }

    /**
     * Default is 18:00:00 on the fixed day.
     */
    public long getMovementAlertTimeEnd() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, 2014);
        c.set(Calendar.MONTH, Calendar.FEBRUARY);
        c.set(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, 18);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        final long defaultTimeEnd = c.getTimeInMillis();

        final String strEnd = getPersonValue("movementAlertTimeEnd", Long.toString(defaultTimeEnd));
        return Long.parseLong(strEnd);
    }

    public void setMovementAlertTimeEnd(long lEpochUtcTimeInMillis) {
        setPersonValue("movementAlertTimeEnd", Long.toString(lEpochUtcTimeInMillis));
    }

    /**
     * Maps 0 to ENGLISH, 1 to ZH_CN and 2 to ZH_TW. Any other stored code reads as ZH_TW, while an
     * absent key defaults to 0 and so reads as ENGLISH.
     */
    public MainActivity.BT_DEVICE_LANGUAGE_MODE getPersonBtDeviceLanguageMode() {
        MainActivity.BT_DEVICE_LANGUAGE_MODE btDeviceLanguageMode;

        final int iBtDeviceLanguageMode = Integer.parseInt(
                getPersonValue("btDeviceLanguageMode",
                        Integer.toString(0)));

        switch (iBtDeviceLanguageMode) {
            case 0: {
                btDeviceLanguageMode = MainActivity.BT_DEVICE_LANGUAGE_MODE.ENGLISH;
                break;
            }

            case 1: {
                btDeviceLanguageMode = MainActivity.BT_DEVICE_LANGUAGE_MODE.ZH_CN;
                break;
            }

            case 2: {
                btDeviceLanguageMode = MainActivity.BT_DEVICE_LANGUAGE_MODE.ZH_TW;
                break;
            }

            default: {
                btDeviceLanguageMode = MainActivity.BT_DEVICE_LANGUAGE_MODE.ZH_TW;
                break;
            }
        }

        return btDeviceLanguageMode;
    }

    /**
     * Writes 0, 1 or 2 for the three constants. The default branch writes 0, so this setter always
     * writes a value.
     */
    public void setPersonBtDeviceLanguageMode(MainActivity.BT_DEVICE_LANGUAGE_MODE btDeviceLanguageMode) {
        switch (btDeviceLanguageMode) {
            case ENGLISH: {
                setPersonValue("btDeviceLanguageMode", Integer.toString(0));
                break;
            }

            case ZH_CN: {
                setPersonValue("btDeviceLanguageMode", Integer.toString(1));
                break;
            }

            case ZH_TW: {
                setPersonValue("btDeviceLanguageMode", Integer.toString(2));
                break;
            }

            default: {
                setPersonValue("btDeviceLanguageMode", Integer.toString(0));
                break;
            }
        }
    }

    /**
     * Maps 0 to BUZZ_ONLY, 1 to VIBRATER_ONLY, and 2, an absent key or any other code to
     * BUZZ_VIBRATER.
     */
    public MainActivity.BT_DEVICE_BUZZ_VIBRATER getPersonBtDeviceBuzzVibraterMode() {
        MainActivity.BT_DEVICE_BUZZ_VIBRATER buzzVibraterMode;

        final int iMode = Integer.parseInt(
                getPersonValue("btDeviceBuzzVibraterMode",
                        Integer.toString(2)));

        switch (iMode) {
            case 0: {
                buzzVibraterMode = MainActivity.BT_DEVICE_BUZZ_VIBRATER.BUZZ_ONLY;
                break;
            }

            case 1: {
                buzzVibraterMode = MainActivity.BT_DEVICE_BUZZ_VIBRATER.VIBRATER_ONLY;
                break;
            }

            case 2: {
                buzzVibraterMode = MainActivity.BT_DEVICE_BUZZ_VIBRATER.BUZZ_VIBRATER;
                break;
            }

            default: {
                buzzVibraterMode = MainActivity.BT_DEVICE_BUZZ_VIBRATER.BUZZ_VIBRATER;
                break;
            }
        }

        return buzzVibraterMode;
    }

    /**
     * Writes 0, 1 or 2 to match the getter. The default branch writes 2.
     */
    public void setPersonBtDeviceBuzzVibraterMode(MainActivity.BT_DEVICE_BUZZ_VIBRATER mode) {
        switch (mode) {
            case BUZZ_ONLY: {
                setPersonValue("btDeviceBuzzVibraterMode", Integer.toString(0));
                break;
            }

            case VIBRATER_ONLY: {
                setPersonValue("btDeviceBuzzVibraterMode", Integer.toString(1));
                break;
            }

            case BUZZ_VIBRATER: {
                setPersonValue("btDeviceBuzzVibraterMode", Integer.toString(2));
                break;
            }

            default: {
                setPersonValue("btDeviceBuzzVibraterMode", Integer.toString(2));
                break;
            }
        }
    }

    /**
     * Reads literal code 0 as ENERGY and 1, an absent key or any other code as STEP. The setter
     * writes each constant's getValue(), so the two stay consistent only while those values are 0
     * and 1.
     */
    public MainActivity.PERSONAL_GOAL_TYPE getPersonGoalType() {
        MainActivity.PERSONAL_GOAL_TYPE goalType;

        final int iType = Integer.parseInt(getPersonValue(
                "personalGoalType",
                Integer.toString(1)));

        switch (iType) {
            case 0:
                goalType = MainActivity.PERSONAL_GOAL_TYPE.ENERGY;
                break;

            case 1:
                goalType = MainActivity.PERSONAL_GOAL_TYPE.STEP;
                break;

            default:
                goalType = MainActivity.PERSONAL_GOAL_TYPE.STEP;
                break;
        }

        return goalType;
    }

    /**
     * Stores the constant's getValue() as text. A constant other than ENERGY or STEP stores STEP's
     * value.
     */
    public void setPersonGoalType(MainActivity.PERSONAL_GOAL_TYPE personalGoalType) {
        switch (personalGoalType) {
            case ENERGY: {
                setPersonValue("personalGoalType",
                        Integer.toString(MainActivity.PERSONAL_GOAL_TYPE.ENERGY.getValue()));
                break;
            }

            case STEP: {
                setPersonValue("personalGoalType",
                        Integer.toString(MainActivity.PERSONAL_GOAL_TYPE.STEP.getValue()));
                break;
            }

            default: {
                setPersonValue("personalGoalType",
                        Integer.toString(MainActivity.PERSONAL_GOAL_TYPE.STEP.getValue()));
                break;
            }
        }
    }

    private final String DBT_DEVICE = "device";
    private final String DBT_DEVICE_ADDRESS = "address";
    private final String DBT_DEVICE_NAME = "name";
    private final String DBT_DEVICE_LASTSYNC = "lastSyncDate";
    private final String DBT_DEVICE_BATTERY = "battery";
    private final String DBT_DEVICE_FEATURE = "feature";
    private final String DBT_DEVICE_TYPE = "type";

    /**
     * Selects only the address column with DISTINCT, so rows that repeat an address count once.
     */
    public int getDeviceListSize() {
        Cursor c = mDB.query(true, DBT_DEVICE, new String[]{DBT_DEVICE_ADDRESS},
                null, null, null, null, null, null);
        int iCount = c.getCount();
        c.close();
        return iCount;
    }

    /**
     * Builds one ECInfo per distinct row, in the order the query returns them, since no ORDER BY
     * is given. The stored type integer is compared with the getValue() of ENERGY_CAPSULE and then
     * POWER_WATCH, and any other value becomes UNKNOWN.
     */
    public ArrayList<ECInfo> getDeviceList() {
        ArrayList<ECInfo> list = new ArrayList<>();
        Cursor c = mDB.query(true, DBT_DEVICE,
                new String[]{DBT_DEVICE_ADDRESS, DBT_DEVICE_NAME,
                        DBT_DEVICE_LASTSYNC, DBT_DEVICE_BATTERY,
                        DBT_DEVICE_FEATURE, DBT_DEVICE_TYPE},
                null, null, null, null, null, null);
        while (c.moveToNext()) {
            ECInfo e = new ECInfo();
            e.setAddress(c.getString(c.getColumnIndex(DBT_DEVICE_ADDRESS)));
            e.setNameUser(c.getString(c.getColumnIndex(DBT_DEVICE_NAME)));
            e.setLastSync(c.getString(c.getColumnIndex(DBT_DEVICE_LASTSYNC)));
            e.setBattery(c.getInt(c.getColumnIndex(DBT_DEVICE_BATTERY)));
            e.setFeature(c.getInt(c.getColumnIndex(DBT_DEVICE_FEATURE)));
            
            final int deviceTypeId = c.getInt(c.getColumnIndex(DBT_DEVICE_TYPE));
            if (deviceTypeId == BleDevice.DTYPE.ENERGY_CAPSULE.getValue()) {
                e.setDeviceType(BleDevice.DTYPE.ENERGY_CAPSULE);
            } else if (deviceTypeId == BleDevice.DTYPE.POWER_WATCH.getValue()) {
                e.setDeviceType(BleDevice.DTYPE.POWER_WATCH);
            } else {
                e.setDeviceType(BleDevice.DTYPE.UNKNOWN);
            }
            
            list.add(e);
        }
        c.close();
        return list;
    }

    /**
     * Keyed by address: inserts a full row when the address is new, and otherwise overwrites every
     * column of the matching rows with the fields of e, including the address itself with the same
     * value.
     */
    public void updateDeviceInfo(ECInfo e) {
        if (e == null) {
            UtilDBG.e("updateDeviceInfo, parameter");
        }
        ContentValues cv = new ContentValues();
        cv.put(DBT_DEVICE_ADDRESS, e.getAddress());
        cv.put(DBT_DEVICE_NAME, e.getNameUser());
        cv.put(DBT_DEVICE_LASTSYNC, e.getLastSync());
        cv.put(DBT_DEVICE_BATTERY, e.getBattery());
        cv.put(DBT_DEVICE_FEATURE, e.getFeature());
        cv.put(DBT_DEVICE_TYPE, e.getDeviceType().getValue());
        final String strSelection = DBT_DEVICE_ADDRESS + "=?";
        final String[] strSelectionArgs = new String[]{e.getAddress()};
        Cursor c = mDB.query(true, DBT_DEVICE,
                new String[]{DBT_DEVICE_ADDRESS, DBT_DEVICE_NAME,
                        DBT_DEVICE_LASTSYNC, DBT_DEVICE_BATTERY,
                        DBT_DEVICE_FEATURE, DBT_DEVICE_TYPE},
                strSelection, strSelectionArgs, null, null, null, null);
        int iCount = c.getCount();
        c.close();
        if (iCount == 0) {
            // insert returns -1 on failure. The method still returns normally, so callers get no
            // signal beyond the UtilDBG.e call.
            if (mDB.insert(DBT_DEVICE, null, cv) == -1) {
                UtilDBG.e("ERROR, updateDeviceInfo");
            }
        } else {
            if (iCount > 1) {
                UtilDBG.e("!! Assume that there is at most one row !!");
            }
            mDB.update(DBT_DEVICE, cv, strSelection, strSelectionArgs);
        }
    }

    /**
     * Returns null when the address has no row. Otherwise it returns an ECInfo whose address is
     * the argument and whose other fields come from the first matching row, with the same type
     * mapping as getDeviceList.
     */
    public ECInfo getDeviceInfoByAddress(String strAddress) {
        final String strSelection = DBT_DEVICE_ADDRESS + "=?";
        Cursor c = mDB.query(true, DBT_DEVICE,
                new String[]{DBT_DEVICE_ADDRESS, DBT_DEVICE_NAME,
                        DBT_DEVICE_LASTSYNC, DBT_DEVICE_BATTERY,
                        DBT_DEVICE_FEATURE, DBT_DEVICE_TYPE},
                strSelection, new String[]{strAddress}, null, null, null, null);
        int iCount = c.getCount();
        ECInfo e = new ECInfo();
        e.setAddress(strAddress);
        if (iCount == 0) {
            UtilDBG.i("the address " + strAddress + " is not in the device list");
            c.close();
            return null;
        } else {
            if (iCount > 1) {
                UtilDBG.e("!! Assume that there is at most one row !!");
            }
            c.moveToNext();
            e.setNameUser(c.getString(c.getColumnIndex(DBT_DEVICE_NAME)));
            e.setLastSync(c.getString(c.getColumnIndex(DBT_DEVICE_LASTSYNC)));
            e.setBattery(c.getInt(c.getColumnIndex(DBT_DEVICE_BATTERY)));
            e.setFeature(c.getInt(c.getColumnIndex(DBT_DEVICE_FEATURE)));
            
            final int deviceTypeId = c.getInt(c.getColumnIndex(DBT_DEVICE_TYPE));
            if (deviceTypeId == BleDevice.DTYPE.ENERGY_CAPSULE.getValue()) {
                e.setDeviceType(BleDevice.DTYPE.ENERGY_CAPSULE);
            } else if (deviceTypeId == BleDevice.DTYPE.POWER_WATCH.getValue()) {
                e.setDeviceType(BleDevice.DTYPE.POWER_WATCH);
            } else {
                e.setDeviceType(BleDevice.DTYPE.UNKNOWN);
            }
            
            c.close();
            return e;
        }
    }

    private final String DBT_DAY = "day";
    private final String DBT_DAY_DEVICE = "device";
    private final String DBT_DAY_DATE = "date";
    private final String DBT_DAY_DEV_ENERGY = "DevEnergy";
    private final String DBT_DAY_PEDO = "pedo";
    private final String DBT_DAY_APP_ENERGY = "energy";
    private final String DBT_DAY_CALORIES = "calories";
    private final String DBT_DAY_DISTANCE = "distance";
    private final String DBT_DAY_ENERGY_GOAL = "energyGoal";
    private final String DBT_DAY_STEP_GOAL = "stepGoal";
    private final String DBT_DAY_GOAL_TYPE = "goalType";

    /**
     * Checks the day, record and sleep tables for the address, in that order, and returns true at
     * the first table with any row. The alarm and dsleep tables are not checked, so a device with
     * rows only there reports false.
     */
    public boolean existDeviceData(String strAddress) {
        final String[] strSelectionArgs = new String[]{strAddress};
        String strSelection = DBT_DAY_DEVICE + "=?";
        Cursor c = mDB.query(true, DBT_DAY, new String[]{DBT_DAY_DEVICE},
                strSelection, strSelectionArgs, null, null, null, null);
        int iCount = c.getCount();
        c.close();
        if (iCount > 0) {
            return true;
        }

        strSelection = DBT_RECORD_DEVICE + "=?";
        c = mDB.query(true, DBT_RECORD, new String[]{DBT_RECORD_DEVICE},
                strSelection, strSelectionArgs, null, null, null, null);
        iCount = c.getCount();
        c.close();
        if (iCount > 0) {
            return true;
        }

        strSelection = DBT_SLEEP_DEVICE + "=?";
        c = mDB.query(true, DBT_SLEEP, new String[]{DBT_SLEEP_DEVICE},
                strSelection, strSelectionArgs, null, null, null, null);
        iCount = c.getCount();
        c.close();
        if (iCount > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Deletes the address's rows from day, record, sleep, alarm and dsleep, and from device as
     * well when bRemoveDList is true. Each delete is a separate statement. With bRemoveDList set,
     * a device row count other than exactly 1 leads to UtilDBG.e, but the deletes already made
     * stay.
     */
    public void removeAllDeviceData(String strAddress, boolean bRemoveDList) {
        final String[] strSelectionArgs = new String[]{strAddress};
        int iNumDevice = 0;
        if (bRemoveDList) {
            iNumDevice = mDB.delete(DBT_DEVICE, DBT_DEVICE_ADDRESS + "=?", strSelectionArgs);
        }
        int iNumDay = mDB.delete(DBT_DAY, DBT_DAY_DEVICE + "=?", strSelectionArgs);
        int iNumRecord = mDB.delete(DBT_RECORD, DBT_RECORD_DEVICE + "=?", strSelectionArgs);
        int iNumSleep = mDB.delete(DBT_SLEEP, DBT_SLEEP_DEVICE + "=?", strSelectionArgs);
        int iNumAlarm = mDB.delete(DBT_ALARM, DBT_ALARM_DEVICE + "=?", strSelectionArgs);
        int iNumDSLEEP = mDB.delete(DBT_DSLEEP, DBT_DSLEEP_DEVICE + "=?", strSelectionArgs);
        UtilDBG.i("removeAllDeviceData"
                + ", Device-" + Integer.toString(iNumDevice)
                + ", Day-" + Integer.toString(iNumDay)
                + ", Record-" + Integer.toString(iNumRecord)
                + ", Sleep-" + Integer.toString(iNumSleep)
                + ", Alarm-" + Integer.toString(iNumAlarm)
                + ", DSleep=" + Integer.toString(iNumDSLEEP));
        if (bRemoveDList) {
            if (iNumDevice != 1) {
                UtilDBG.e("removeAllDeviceData == unexpected == ");
            }
        }
    }

    /**
     * Each byte[] needs at least 10 bytes, or indexing throws ArrayIndexOutOfBoundsException: two
     * date bytes, then four device-energy bytes and four pedo bytes, each group turned into an int
     * by UtilCVT.bytesToInt. Settings are read once before the loop, so every row from one call
     * gets the same goals and goal type. Rows are upserted by device and date, so syncing a day
     * again replaces it.
     */
    public void saveDayData(List<byte[]> mDayData, String strAddress) {
        final double dStride = getPersonStride();
        final double dWeight = getPersonWeight();
        final int iEnergyGoal = getPersonEnergyGoal();
        final int iStepGoal = getPersonStepGoal();
        final int iGoalType = getPersonGoalType().getValue();
        final String[] strSelectionArgs = new String[]{strAddress};
        for (byte[] bytes : mDayData) {
            final byte[] time = new byte[2];
            final byte[] energy = new byte[4];
            final byte[] pedo = new byte[4];
            time[0] = bytes[0];
            time[1] = bytes[1];
            energy[0] = bytes[2];
            energy[1] = bytes[3];
            energy[2] = bytes[4];
            energy[3] = bytes[5];
            pedo[0] = bytes[6];
            pedo[1] = bytes[7];
            pedo[2] = bytes[8];
            pedo[3] = bytes[9];
            // The two date bytes are decoded in UTC. getUnixTime of the result is the row's date
            // key, and queryDayData reads it back in UTC.
            final UtilCalendar cal = new UtilCalendar(time, UtilTZ.getUTCTZ());
            final int iEnergy = UtilCVT.bytesToInt(energy);
            final int iPedo = UtilCVT.bytesToInt(pedo);
            // Integer subtraction comes first, then division by 3.0 in double, so no fraction is
            // lost. For example, energy 9000 and pedo 6000 give 6000 + 3000 / 3.0 = 7000.0. Energy
            // below pedo gives a result below pedo.
            final double dAppEnergy = iPedo + ((iEnergy - iPedo) / 3.0);
            // Steps × stride / 100 × weight × 0.75 / 1000. With 6000 steps, stride 70 and weight
            // 60 this is 4200 × 60 × 0.75 / 1000 = 189.0.
            final double dCalories = (double) iPedo * dStride / 100.0 * dWeight * 0.75 / 1000.0;
            // Steps × stride / 100 / 1000, so 6000 steps at stride 70 give 4.2. The stride is
            // fetched here again with getPersonStride instead of dStride, which adds one settings
            // query per entry.
            final double dDistance = (double) iPedo * getPersonStride() / 100.0 / 1000.0;
            // Only calls UtilDBG.e; the row is saved either way.
            if (cal.isDateFormat() == false) {
                UtilDBG.e("it is expected to be a date format");
            }
            ContentValues cv = new ContentValues();
            cv.put(DBT_DAY_DEVICE, strAddress);
            cv.put(DBT_DAY_DATE, cal.getUnixTime());
            cv.put(DBT_DAY_DEV_ENERGY, iEnergy);
            cv.put(DBT_DAY_PEDO, iPedo);
            cv.put(DBT_DAY_APP_ENERGY, dAppEnergy);
            cv.put(DBT_DAY_CALORIES, dCalories);
            cv.put(DBT_DAY_DISTANCE, dDistance);
            cv.put(DBT_DAY_ENERGY_GOAL, iEnergyGoal);
            cv.put(DBT_DAY_STEP_GOAL, iStepGoal);
            cv.put(DBT_DAY_GOAL_TYPE, iGoalType);
            // The device is bound through ? and the date is written into the text. The same
            // selection and arguments are reused for the update, so the update touches exactly the
            // rows just counted.
            String strSelection = DBT_DAY_DEVICE + "=? AND " + DBT_DAY_DATE + "=\"" + Long.toString(cal.getUnixTime()) + "\"";
            Cursor c = mDB.query(true, DBT_DAY,
                    new String[]{DBT_DAY_DEVICE, DBT_DAY_DATE,
                            DBT_DAY_DEV_ENERGY, DBT_DAY_PEDO,
                            DBT_DAY_APP_ENERGY, DBT_DAY_CALORIES,
                            DBT_DAY_DISTANCE,
                            DBT_DAY_ENERGY_GOAL, DBT_DAY_STEP_GOAL,
                            DBT_DAY_GOAL_TYPE},
                    strSelection, strSelectionArgs, null, null, null, null);
            int iCount = c.getCount();
            c.close();
            // Upsert: insert when this device and date have no row yet, otherwise overwrite the
            // matching rows with the new totals and current goals.
            if (iCount == 0) {
                if (mDB.insert(DBT_DAY, null, cv) == -1) {
                    UtilDBG.e("ERROR, saveDayData");
                }
            } else {
                if (iCount > 1) {
                    UtilDBG.e("!! Assume that there is at most one row !!");
                }
                mDB.update(DBT_DAY, cv, strSelection, strSelectionArgs);
            }
        }
    }

    private final String DBT_RECORD = "record";
    private final String DBT_RECORD_DEVICE = "device";
    private final String DBT_RECORD_TIME = "time";
    private final String DBT_RECORD_DEV_ENERGY = "DevEnergy";
    private final String DBT_RECORD_PEDO = "pedo";
    private final String DBT_RECORD_APP_ENERGY = "energy";
    private final String DBT_RECORD_CALORIES = "calories";
    private final String DBT_RECORD_DISTANCE = "distance";

    /**
     * Each record entry needs at least 11 bytes: three time bytes, then four energy and four pedo
     * bytes at offsets 3 and 7. The energy, calorie and distance formulas match saveDayData, but
     * no goals are stored. Rows are upserted by device and time, so a repeated entry replaces the
     * earlier one.
     */
    public void saveRecordData(List<byte[]> mRecordData, String strAddress) {
        final String[] strSelectionArgs = new String[]{strAddress};
        final double dStride = getPersonStride();
        final double dWeight = getPersonWeight();
        for (byte[] bytes : mRecordData) {
            final byte[] time = new byte[3];
            final byte[] energy = new byte[4];
            final byte[] pedo = new byte[4];
            time[0] = bytes[0];
            time[1] = bytes[1];
            time[2] = bytes[2];
            energy[0] = bytes[3];
            energy[1] = bytes[4];
            energy[2] = bytes[5];
            energy[3] = bytes[6];
            pedo[0] = bytes[7];
            pedo[1] = bytes[8];
            pedo[2] = bytes[9];
            pedo[3] = bytes[10];
            // Decoded with a null zone argument, unlike the UTC used for day entries and the
            // default zone used for sleep entries; the instant stored follows from how
            // UtilCalendar handles null.
            final UtilCalendar cal = new UtilCalendar(time, null);
            final int iEnergy = UtilCVT.bytesToInt(energy);
            final int iPedo = UtilCVT.bytesToInt(pedo);
            final double dAppEnergy = iPedo + ((iEnergy - iPedo) / 3.0);
            final double dCalories = (double) iPedo * dStride / 100.0 * dWeight * 0.75 / 1000.0;
            final double dDistance = (double) iPedo * getPersonStride() / 100.0 / 1000.0;
            ContentValues cv = new ContentValues();
            cv.put(DBT_RECORD_DEVICE, strAddress);
            cv.put(DBT_RECORD_TIME, cal.getUnixTime());
            cv.put(DBT_RECORD_DEV_ENERGY, iEnergy);
            cv.put(DBT_RECORD_PEDO, iPedo);
            cv.put(DBT_RECORD_APP_ENERGY, dAppEnergy);
            cv.put(DBT_RECORD_CALORIES, dCalories);
            cv.put(DBT_RECORD_DISTANCE, dDistance);
            // As in saveDayData, the device is bound and the time is written into the text, and
            // the update reuses this selection.
            String strSelection = DBT_RECORD_DEVICE + "=? AND " + DBT_RECORD_TIME + "=\"" + Long.toString(cal.getUnixTime()) + "\"";
            Cursor c = mDB.query(true, DBT_RECORD,
                    new String[]{DBT_RECORD_DEVICE, DBT_RECORD_TIME,
                            DBT_RECORD_DEV_ENERGY, DBT_RECORD_PEDO,
                            DBT_RECORD_APP_ENERGY, DBT_RECORD_CALORIES,
                            DBT_RECORD_DISTANCE},
                    strSelection, strSelectionArgs, null, null, null, null);
            int iCount = c.getCount();
            c.close();
            if (iCount == 0) {
                if (mDB.insert(DBT_RECORD, null, cv) == -1) {
                    UtilDBG.e("ERROR, saveRecordData");
                }
            } else {
                if (iCount > 1) {
                    UtilDBG.e("!! Assume that there is at most one row !!");
                }
                mDB.update(DBT_RECORD, cv, strSelection, strSelectionArgs);
            }
        }
    }

    private final String DBT_SLEEP = "sleep";
    private final String DBT_SLEEP_DEVICE = "device";
    private final String DBT_SLEEP_TIME = "time";
    private final String DBT_SLEEP_MOVE = "moveCount";

    /**
     * Stores per-slot movement counts. When the sleep setting equals 1, it also collects the
     * distinct days whose entries fall inside the configured window and records one alarm window
     * per day through addAlarmData after the loop. The window bounds are parsed once, before the
     * loop.
     */
    public void saveSleepData(List<byte[]> mSleepData, String strAddress) {
        final String[] strSelectionArgs = new String[]{strAddress};
        final int iSMOnOff = getPersonSM();
        int iBeginH = 0, iBeginM = 0, iEndH = 0, iEndM = 0;
        boolean bBeginIsYesterday = false;
        List<UtilCalendar> listDay = new ArrayList<UtilCalendar>();
        // Window bounds stay 0 and no days are collected unless the setting is 1; the last block
        // of the method checks the same flag.
        if (iSMOnOff == 1) {
            final String strBegin = getPersonSMBegin();
            final String strEnd = getPersonSMEnd();
            final String[] splitsBegin = strBegin.split(" ");
            if (splitsBegin.length == 2) {
                iBeginH = Integer.parseInt(splitsBegin[0]);
                iBeginM = Integer.parseInt(splitsBegin[1]);
            } else {
                UtilDBG.e("unexpected, strBegin");
                iBeginH = 23;
                iBeginM = 0;
            }
            final String[] splitsEnd = strEnd.split(" ");
            if (splitsEnd.length == 2) {
                iEndH = Integer.parseInt(splitsEnd[0]);
                iEndM = Integer.parseInt(splitsEnd[1]);
            } else {
                UtilDBG.e("unexpected, strEnd");
                iEndH = 7;
                iEndM = 0;
            }
            // Compares minutes since midnight. With the defaults 23 00 and 7 00, 1380 > 420, so
            // the window starts on the evening before the day it is filed under. Equal begin and
            // end do not count as crossing midnight.
            if (iBeginH * 60 + iBeginM > iEndH * 60 + iEndM) {
                bBeginIsYesterday = true;
            }
        }
        for (byte[] bytes : mSleepData) {
            final byte[] time = new byte[3];
            final byte[] sleep = new byte[1];
            final byte[] tilt = new byte[1];
            time[0] = bytes[0];
            time[1] = bytes[1];
            time[2] = bytes[2];
            // Sleep entry times are decoded in the device's default zone, so the hour checks below
            // use local hours.
            final UtilCalendar cal = new UtilCalendar(time, UtilTZ.getDefaultTZ());
            // each entry holds four 15-minute slots
            for (int i = 0; i < 4; i++) {
                // Slot i takes its move count from byte 3 + i, and bytes 7 + i are read as well,
                // so each entry needs at least 11 bytes.
                sleep[0] = bytes[i + 3];
                tilt[0] = bytes[i + 7];
                // Cloned so each slot's offset of i × 15 minutes starts from the entry time
                // instead of adding up: the slots fall at +0, +15, +30 and +45 minutes.
                UtilCalendar calData = (UtilCalendar) cal.clone();
                calData.add(Calendar.MINUTE, i * 15);
                final int iMove = UtilCVT.bytesToInt(sleep);
                ContentValues cv = new ContentValues();
                cv.put(DBT_SLEEP_DEVICE, strAddress);
                cv.put(DBT_SLEEP_TIME, calData.getUnixTime());
                cv.put(DBT_SLEEP_MOVE, iMove);
                // Upsert per slot keyed by device and slot time, so a repeated sync overwrites the
                // counts instead of duplicating them.
                final String strSelection = DBT_SLEEP_DEVICE + "=? AND " + DBT_SLEEP_TIME + "=\"" + Long.toString(calData.getUnixTime()) + "\"";
                Cursor c = mDB.query(true, DBT_SLEEP,
                        new String[]{DBT_SLEEP_DEVICE, DBT_SLEEP_TIME, DBT_SLEEP_MOVE},
                        strSelection, strSelectionArgs, null, null, null, null);
                int iCount = c.getCount();
                c.close();
                if (iCount == 0) {
                    if (mDB.insert(DBT_SLEEP, null, cv) == -1) {
                        UtilDBG.e("ERROR, saveSleepData");
                    }
                } else {
                    if (iCount > 1) {
                        UtilDBG.e("!! Assume that there is at most one row !!");
                    }
                    mDB.update(DBT_SLEEP, cv, strSelection, strSelectionArgs);
                }
            }
            if (iSMOnOff == 1) {
                boolean bNeedAdd = false;
                // Only the entry's hour is compared and minutes are ignored. With a 23:00 to 07:00
                // window, an entry at 23:xx is filed under the next date, one at 03:xx or 07:45
                // under its own date, and one at 12:00 is skipped. Without midnight crossing,
                // hours from begin to end inclusive are accepted.
                final int iH = cal.get(Calendar.HOUR_OF_DAY);
                UtilCalendar calDay = cal.getUTCDate();
                if (bBeginIsYesterday) {
                    if (iH >= iBeginH) {
                        bNeedAdd = true;
                        // An evening entry belongs to the night that ends on the following date,
                        // so the filed day moves forward by one.
                        calDay.add(Calendar.DATE, 1);
                    } else {
                        if (iH <= iEndH) {
                            bNeedAdd = true;
                        }
                    }
                } else {
                    if (iH >= iBeginH && iH <= iEndH) {
                        bNeedAdd = true;
                    }
                }
                if (bNeedAdd) {
                    // A linear scan with isSameDate keeps listDay free of duplicates, so each day
                    // yields one addAlarmData call per save.
                    boolean bInListDay = false;
                    for (UtilCalendar calCheck : listDay) {
                        if (calDay.isSameDate(calCheck)) {
                            bInListDay = true;
                            break;
                        }
                    }
                    if (!bInListDay) {
                        listDay.add(calDay);
                    }
                }
            }
        }
        if (iSMOnOff == 1) {
            for (UtilCalendar calDay : listDay) {
                // Window ends are built on the filed day at the begin and end hour and minute in
                // the default zone; Calendar.MONTH is 0-based and gets 1 added before it is passed
                // on. For a crossing window the start moves back a day, giving, for example, 23:00
                // on the previous evening to 07:00 on the day.
                UtilCalendar calStart = new UtilCalendar(calDay.get(Calendar.YEAR), calDay.get(Calendar.MONTH) + 1, calDay.get(Calendar.DATE), iBeginH, iBeginM, 0, UtilTZ.getDefaultTZ());
                UtilCalendar calStop = new UtilCalendar(calDay.get(Calendar.YEAR), calDay.get(Calendar.MONTH) + 1, calDay.get(Calendar.DATE), iEndH, iEndM, 0, UtilTZ.getDefaultTZ());
                if (bBeginIsYesterday) {
                    calStart.add(Calendar.DATE, -1);
                }
                // addAlarmData skips a window that is already stored, so saving the same night
                // again adds no second window and does not recompute the summary.
                addAlarmData(calDay, calStart, calStop, strAddress);
            }
        }
    }

    // returns the new row id cast to int, or 0 if the alarm data already exists
    int addAlarmData(UtilCalendar date, UtilCalendar start, UtilCalendar stop, String strAddress) {
        // A date that fails isDateFormat is still stored; the check only calls UtilDBG.e.
        if (date.isDateFormat() == false) {
            UtilDBG.e("addAlarmData, first parameter should be isDateFormat");
        }
        ContentValues cv = new ContentValues();
        cv.put(DBT_ALARM_DEVICE, strAddress);
        cv.put(DBT_ALARM_DATE, date.getUnixTime());
        cv.put(DBT_ALARM_START_TIME, start.getUnixTime());
        cv.put(DBT_ALARM_STOP_TIME, stop.getUnixTime());
        // A window counts as a duplicate only when device, date, start and stop all match. A
        // different start or stop on the same date becomes another row, and updateDSleepData then
        // picks the longest.
        final String strSelection = DBT_ALARM_DEVICE + "=? AND " + DBT_ALARM_DATE + "=\"" + Long.toString(date.getUnixTime()) + "\" AND " + DBT_ALARM_START_TIME + "=\"" + Long.toString(start.getUnixTime()) + "\" AND " + DBT_ALARM_STOP_TIME + "=\"" + Long.toString(stop.getUnixTime()) + "\"";
        Cursor c = mDB.query(true, DBT_ALARM,
                new String[]{DBT_ALARM_DEVICE, DBT_ALARM_DATE, DBT_ALARM_START_TIME, DBT_ALARM_STOP_TIME},
                strSelection, new String[]{strAddress}, null, null, null, null);
        int iCount = c.getCount();
        c.close();
        long lRowId;
        if (iCount == 0) {
            lRowId = mDB.insert(DBT_ALARM, null, cv);
            if (lRowId == -1) {
                UtilDBG.e("ERROR, addAlarmData");
            }
            // Only a newly inserted window triggers a recompute of the date's summary. This also
            // runs when the insert failed, and in that case -1 is returned after the cast.
            updateDSleepData(date, strAddress);
        } else {
            if (iCount > 1) {
                UtilDBG.e("!! Assume that there is at most one row !!");
            }
            UtilDBG.i("this is a duplicated alarm data");
            return 0;
        }
        return (int) lRowId;
    }

    /**
     * Keeps dsleep in step with the alarm table for one device and date. With no windows left it
     * deletes the date's summary rows; otherwise it scores the longest window and upserts one row
     * with its duration in minutes, the score and the red-hour count.
     */
    public void updateDSleepData(UtilCalendar date, String strAddress) {
        if (date.isDateFormat() == false) {
            UtilDBG.e("updateDSleepData, first parameter should be isDateFormat");
        }
        final int iSize = queryAlarmDataSize(date, strAddress);
        String strSelection = DBT_DSLEEP_DEVICE + "=? AND " + DBT_DSLEEP_DATE + "=\"" + Long.toString(date.getUnixTime()) + "\"";
        final String[] strSelectionArgs = new String[]{strAddress};
        if (iSize == 0) {
            int iNum = mDB.delete(DBT_DSLEEP, strSelection, strSelectionArgs);
            UtilDBG.i("updateDSleepData, deleted rows: " + Integer.toString(iNum));
            return;
        }
        // Not null here, because iSize > 0 means getAlarmData finds rows with the same device and
        // date selection.
        AlarmData data = queryAlarmDataLongest(date, strAddress);
        SleepScore score = calculateSleepScore(date, data.mStartTime, data.mStopTime, strAddress);
        ContentValues cv = new ContentValues();
        cv.put(DBT_DSLEEP_DEVICE, strAddress);
        cv.put(DBT_DSLEEP_DATE, date.getUnixTime());
        cv.put(DBT_DSLEEP_DURATION, score.mDiffMinute);
        cv.put(DBT_DSLEEP_SCORE, score.mSleepScore);
        cv.put(DBT_DSLEEP_TIMESWOKE, score.mTimesWoke);
        Cursor c = mDB.query(true, DBT_DSLEEP,
                new String[]{DBT_DSLEEP_DEVICE, DBT_DSLEEP_DATE, DBT_DSLEEP_DURATION, DBT_DSLEEP_SCORE, DBT_DSLEEP_TIMESWOKE},
                strSelection, strSelectionArgs, null, null, null, null);
        int iCount = c.getCount();
        c.close();
        if (iCount == 0) {
            if (mDB.insert(DBT_DSLEEP, null, cv) == -1) {
                UtilDBG.e("ERROR, updateDSleepData");
            }
        } else {
            if (iCount > 1) {
                UtilDBG.e("!! Assume that there is at most one row !!");
            }
            mDB.update(DBT_DSLEEP, cv, strSelection, strSelectionArgs);
        }
    }

    /**
     * One day's totals as returned by queryDayData. Goals and goal type are those saved with the
     * row, or the current settings for the entry built from today's records.
     */
    class DayData {
        UtilCalendar mDate;
        int mPedo;
        double mAppEnergy;
        double mCalories;
        double mDistance;
        int mEnergyGoal;
        int mStepGoal;
        MainActivity.PERSONAL_GOAL_TYPE mGoalType;

        public DayData(UtilCalendar date, int pedo, double appEnergy,
                       double calories, double distance, int iEnergyGoal,
                       int iStepGoal, MainActivity.PERSONAL_GOAL_TYPE goalType) {
            mDate = date;
            mPedo = pedo;
            mAppEnergy = appEnergy;
            mCalories = calories;
            mDistance = distance;
            mEnergyGoal = iEnergyGoal;
            mStepGoal = iStepGoal;
            mGoalType = goalType;
        }
    }

    /**
     * Returns stored day rows for the device whose date lies in the inclusive range, in query
     * order. If today falls between begin and end inclusive, it appends one more entry summed from
     * record rows. That entry is computed regardless of any stored day row for the same date.
     */
    public ArrayList<DayData> queryDayData(UtilCalendar begin,
                                           UtilCalendar end,
                                           UtilCalendar today,
                                           String strAddress) {
        ArrayList<DayData> list = new ArrayList<>();
        String strSelection = DBT_DAY_DEVICE + "=?" +
                " AND " + DBT_DAY_DATE + ">=" + begin.getUnixTime() +
                " AND " + DBT_DAY_DATE + "<=" + end.getUnixTime();
        Cursor c = mDB.query(true, DBT_DAY,
                new String[]{DBT_DAY_DEVICE, DBT_DAY_DATE,
                        DBT_DAY_DEV_ENERGY, DBT_DAY_PEDO,
                        DBT_DAY_APP_ENERGY, DBT_DAY_CALORIES, DBT_DAY_DISTANCE,
                        DBT_DAY_ENERGY_GOAL, DBT_DAY_STEP_GOAL,
                        DBT_DAY_GOAL_TYPE},
                strSelection, new String[]{strAddress}, null, null, null, null);
        while (c.moveToNext()) {
            // Day dates are read back in UTC, matching how saveDayData decoded them.
            final UtilCalendar date = new UtilCalendar(c.getLong(c.getColumnIndex(DBT_DAY_DATE)), UtilTZ.getUTCTZ());
            if (date.isDateFormat() == false) {
                UtilDBG.e("it is expected to be a date format");
            }
            MainActivity.PERSONAL_GOAL_TYPE goalType;
            // Any stored code other than ENERGY's getValue() maps to STEP.
            final int iGoalType = c.getInt(c.getColumnIndex(DBT_DAY_GOAL_TYPE));
            if (iGoalType == MainActivity.PERSONAL_GOAL_TYPE.ENERGY.getValue()) {
                goalType = MainActivity.PERSONAL_GOAL_TYPE.ENERGY;
            } else {
                goalType = MainActivity.PERSONAL_GOAL_TYPE.STEP;
            }
            DayData d = new DayData(date,
                    c.getInt(c.getColumnIndex(DBT_DAY_PEDO)),
                    c.getDouble(c.getColumnIndex(DBT_DAY_APP_ENERGY)),
                    c.getDouble(c.getColumnIndex(DBT_DAY_CALORIES)),
                    c.getDouble(c.getColumnIndex(DBT_DAY_DISTANCE)),
                    c.getInt(c.getColumnIndex(DBT_DAY_ENERGY_GOAL)),
                    c.getInt(c.getColumnIndex(DBT_DAY_STEP_GOAL)),
                    goalType);
            list.add(d);
        }
        c.close();
        if (today.compareTo(begin) >= 0 && today.compareTo(end) <= 0) {
            DayData data = getDayDataByRecordData(today, strAddress);
            list.add(data);
        }
        return list;
    }

    /**
     * Public holder for one record row; times are in the default zone as read by queryRecordData.
     */
    public class RecordData {
        public UtilCalendar mTime;
        public int mPedo;
        public double mAppEnergy;
        public double mCalories;
        public double mDistance;

        public RecordData(UtilCalendar time, int pedo, double appEnergy,
                          double dCalories, double distance) {
            mTime = time;
            mPedo = pedo;
            mAppEnergy = appEnergy;
            mCalories = dCalories;
            mDistance = distance;
        }
    }

    /**
     * Returns the device's record rows with time in the inclusive range, in query order, with no
     * sorting.
     */
    public ArrayList<RecordData> queryRecordData(UtilCalendar begin,
                                                 UtilCalendar end,
                                                 String strAddress) {
        ArrayList<RecordData> list = new ArrayList<>();
        String strSelection = DBT_RECORD_DEVICE + "=?" +
                " AND " + DBT_RECORD_TIME + ">=" + begin.getUnixTime() +
                " AND " + DBT_RECORD_TIME + "<=" + end.getUnixTime();
        Cursor c = mDB.query(true, DBT_RECORD,
                new String[]{DBT_RECORD_DEVICE, DBT_RECORD_TIME,
                        DBT_RECORD_DEV_ENERGY, DBT_RECORD_PEDO,
                        DBT_RECORD_APP_ENERGY, DBT_RECORD_CALORIES,
                        DBT_RECORD_DISTANCE},
                strSelection, new String[]{strAddress}, null, null, null, null);
        while (c.moveToNext()) {
            RecordData d = new RecordData(
                    new UtilCalendar(c.getLong(c.getColumnIndex(DBT_RECORD_TIME)), UtilTZ.getDefaultTZ()),
                    c.getInt(c.getColumnIndex(DBT_RECORD_PEDO)),
                    c.getDouble(c.getColumnIndex(DBT_RECORD_APP_ENERGY)),
                    c.getDouble(c.getColumnIndex(DBT_RECORD_CALORIES)),
                    c.getDouble(c.getColumnIndex(DBT_RECORD_DISTANCE)));
            list.add(d);
        }
        c.close();
        return list;
    }

    /**
     * Copies the calendar fields of date into a new UtilCalendar in the default zone, so the same
     * wall-clock date is now read as local time. It then sums pedo, energy, calories and distance
     * over the record rows between getFirstSecondBDay and getLastSecondBDay of it. With no records
     * the totals are 0 and 0.0. Goals and goal type come from the current settings.
     */
    private DayData getDayDataByRecordData(UtilCalendar date,
                                           String strAddress) {
        if (date.isDateFormat() == false) {
            UtilDBG.e("getDayDataByRecordData, date, isDateFormat");
        }
        UtilCalendar localTime = new UtilCalendar(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DATE),
                date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), date.get(Calendar.SECOND),
                UtilTZ.getDefaultTZ());
        List<RecordData> dataRecords = queryRecordData(localTime.getFirstSecondBDay(), localTime.getLastSecondBDay(), strAddress);
        int iTotalPedo = 0;
        double dTotalAppEnergy = 0.0;
        double dTotalCalories = 0.0;
        double dTotalDistance = 0.0;
        for (RecordData dataRecord : dataRecords) {
            iTotalPedo += dataRecord.mPedo;
            dTotalAppEnergy += dataRecord.mAppEnergy;
            dTotalCalories += dataRecord.mCalories;
            dTotalDistance += dataRecord.mDistance;
        }
        return new DayData(date
                , iTotalPedo
                , dTotalAppEnergy
                , dTotalCalories
                , dTotalDistance
                , getPersonEnergyGoal()
                , getPersonStepGoal()
                , getPersonGoalType());
    }

    /**
     * One 15-minute slot's movement count at its local start time.
     */
    class SleepData {
        UtilCalendar mTime;
        int mMove;

        public SleepData(UtilCalendar time, int move) {
            mTime = time;
            mMove = move;
        }
    }

    /**
     * Moves start forward to the next quarter hour strictly after it, and stop back to one minute
     * before the quarter hour at or before it, then returns the slots in that inclusive range.
     * Start 23:30 becomes 23:45 and 23:20 becomes 23:30; stop 07:00 and 07:10 both become 06:59. A
     * slot that begins exactly at start is therefore left out.
     */
    public ArrayList<SleepData> querySleepData(UtilCalendar start, UtilCalendar stop, String strAddress) {
        final int iStartMinute = start.get(Calendar.MINUTE);
        final int iStartShift = 15 - (iStartMinute % 15);
        final int iStopMinute = stop.get(Calendar.MINUTE);
        final int iStopShift = 0 - (iStopMinute % 15) - 1;
        UtilCalendar checkStart = (UtilCalendar) start.clone();
        UtilCalendar checkStop = (UtilCalendar) stop.clone();
        checkStart.add(Calendar.MINUTE, iStartShift);
        checkStop.add(Calendar.MINUTE, iStopShift);
        ArrayList<SleepData> list = new ArrayList<>();
        String strSelection = DBT_SLEEP_DEVICE + "=?" +
                " AND " + DBT_SLEEP_TIME + ">=" + checkStart.getUnixTime() +
                " AND " + DBT_SLEEP_TIME + "<=" + checkStop.getUnixTime();
        Cursor c = mDB.query(true, DBT_SLEEP,
                new String[]{DBT_SLEEP_DEVICE, DBT_SLEEP_TIME,
                        DBT_SLEEP_MOVE},
                strSelection, new String[]{strAddress}, null, null, null, null);
        while (c.moveToNext()) {
            SleepData d = new SleepData(
                    new UtilCalendar(c.getLong(c.getColumnIndex(DBT_SLEEP_TIME)), UtilTZ.getDefaultTZ()),
                    c.getInt(c.getColumnIndex(DBT_SLEEP_MOVE)));
            list.add(d);
        }
        c.close();
        return list;
    }

    /**
     * An hour bucket: SleepScore.add truncates mTime to the hour, and mMove is the sum of the slot
     * counts in that hour.
     */
    class SleepScoreHour {
        UtilCalendar mTime;
        int mMove;

        public SleepScoreHour(UtilCalendar time, int move) {
            mTime = time;
            mMove = move;
        }
    }

    /**
     * Result of calculateSleepScore. mListHour holds one bucket per distinct hour, in insertion
     * order, and the other fields are filled in by calculateSleepScore.
     */
    class SleepScore {
        UtilCalendar mDate;
        int mDiffMinute;
        double mSleepScore;
        int mTimesWoke;
        ArrayList<SleepScoreHour> mListHour;

        public SleepScore(UtilCalendar date) {
            mDate = date;
            mListHour = new ArrayList<>();
        }

        /**
         * Truncates a clone of the time to the hour, then adds the move count to the bucket with
         * the same unix time or appends a new bucket. Because the time is cloned, callers may keep
         * changing the calendar they passed in, as calculateSleepScore does.
         */
        public void add(SleepScoreHour add) {
            boolean bNew = true;
            UtilCalendar calAdd = (UtilCalendar) add.mTime.clone();
            calAdd.set(Calendar.MINUTE, 0);
            calAdd.set(Calendar.SECOND, 0);
            calAdd.set(Calendar.MILLISECOND, 0);
            for (SleepScoreHour data : mListHour) {
                if (data.mTime.getUnixTime() == calAdd.getUnixTime()) {
                    data.mMove += add.mMove;
                    bNew = false;
                    break;
                }
            }
            if (bNew) {
                SleepScoreHour dataSave = new SleepScoreHour(calAdd, add.mMove);
                mListHour.add(dataSave);
            }
        }
    }

    /**
     * Seeds a zero bucket for every hour from startTime's hour while still before stopTime, adds
     * the slot counts from querySleepData, then sorts each bucket into green, yellow or red. Hours
     * without data keep 0 and so count as green.
     */
    public SleepScore calculateSleepScore(UtilCalendar date, UtilCalendar startTime, UtilCalendar stopTime, String strAddress) {
        SleepScore score = new SleepScore(date);
        UtilCalendar calCheck = (UtilCalendar) startTime.clone();
        calCheck.set(Calendar.MINUTE, 0);
        calCheck.set(Calendar.SECOND, 0);
        calCheck.set(Calendar.MILLISECOND, 0);
        // For example, start 23:30 and stop 07:00 seed 23:00 and 00:00 through 06:00, eight
        // buckets. 07:00 is not before stop, so it gets no bucket.
        while (calCheck.compareTo(stopTime) < 0) {
            SleepScoreHour hourNew = new SleepScoreHour(calCheck, 0);
            score.add(hourNew);
            calCheck.add(Calendar.HOUR_OF_DAY, 1);
        }
        ArrayList<SleepData> sleepData = querySleepData(startTime, stopTime, strAddress);
        for (SleepData data : sleepData) {
            SleepScoreHour hourNew = new SleepScoreHour(data.mTime, data.mMove);
            score.add(hourNew);
        }
        int iGreen = 0;
        int iYellow = 0;
        int iRed = 0;
        for (SleepScoreHour hour : score.mListHour) {
            if (hour.mMove < DEEP_SLEEP_MOVE_COUNT) {
                iGreen++;
            } else if (hour.mMove < LIGHT_SLEEP_MOVE_COUNT) {
                iYellow++;
            } else {
                iRed++;
            }
        }
        // Uses the unrounded start and stop: 23:30 to 07:00 is 27000 seconds, or 450 minutes, and
        // integer division drops any leftover seconds.
        score.mDiffMinute = stopTime.getDiffSeconds(startTime) / 60;
        // A weighted mean with green at 1.0, yellow at 0.7 and red at 0.1, scaled to 100. Five
        // green, two yellow and one red give 100 × (5 + 1.4 + 0.1) / 8 = 81.25. The red-hour count
        // is also stored as the times woke.
        score.mSleepScore = 100.0 * ((double) iGreen * 1.0 + (double) iYellow * 0.7 + (double) iRed * 0.1);
        score.mSleepScore = score.mSleepScore / (iGreen + iYellow + iRed);
        score.mTimesWoke = iRed;
        return score;
    }

    private final String DBT_ALARM = "alarm";
    private final String DBT_ALARM_DEVICE = "device";
    private final String DBT_ALARM_DATE = "date";
    private final String DBT_ALARM_START_TIME = "startTime";
    private final String DBT_ALARM_STOP_TIME = "stopTime";

    /**
     * One stored window: date in UTC, start and stop in the default zone, as getAlarmData reads
     * them.
     */
    class AlarmData {
        UtilCalendar mDate;
        UtilCalendar mStartTime;
        UtilCalendar mStopTime;

        public AlarmData(UtilCalendar date, UtilCalendar startTime, UtilCalendar stopTime) {
            mDate = date;
            mStartTime = startTime;
            mStopTime = stopTime;
        }
    }

    /**
     * Counts the alarm windows stored for the device on the date. DISTINCT over all four selected
     * columns makes identical windows count once.
     */
    public int queryAlarmDataSize(UtilCalendar date, String strAddress) {
        if (date.isDateFormat() == false) {
            UtilDBG.e("queryAlarmDataSize, first parameter should be isDateFormat");
        }
        Cursor c = mDB.query(true, DBT_ALARM,
                new String[]{DBT_ALARM_DEVICE, DBT_ALARM_DATE, DBT_ALARM_START_TIME, DBT_ALARM_STOP_TIME},
                DBT_ALARM_DEVICE + "=? AND " + DBT_ALARM_DATE + "=\"" + Long.toString(date.getUnixTime()) + "\"", new String[]{strAddress}, null, null, null, null);
        int iCount = c.getCount();
        c.close();
        return iCount;
    }

    // query by index, start from 0
    public AlarmData queryAlarmData(UtilCalendar date, int iIndex, String strAddress) {
        // The index refers to the sorted order from getAlarmData. An index out of range, or no
        // windows at all, returns null. The result carries the caller's date with the stored start
        // and stop.
        AlarmData data = null;
        List<AlarmData> alarmDatas = getAlarmData(date, strAddress);
        if (alarmDatas != null) {
            if (iIndex >= 0 && iIndex < alarmDatas.size()) {
                data = new AlarmData(date, alarmDatas.get(iIndex).mStartTime, alarmDatas.get(iIndex).mStopTime);
            } else {
                UtilDBG.e("queryAlarmData, index, out of range");
            }
        }
        return data;
    }

    /**
     * Resolves the index against the same sorted list as queryAlarmData and deletes the rows that
     * match that window exactly. It then recomputes the date's summary, which removes it if this
     * was the last window.
     */
    public void deleteAlarmData(UtilCalendar date, int iIndex, String strAddress) {
        List<AlarmData> alarmDatas = getAlarmData(date, strAddress);
        if (alarmDatas == null) {
            UtilDBG.e("deleteAlarmData, try to delete an un-exist data [1]");
            return;
        } else if (iIndex >= 0 && iIndex < alarmDatas.size()) {
            // ok, continue
        } else {
            UtilDBG.e("deleteAlarmData, try to delete an un-exist data [2]");
            return;
        }
        AlarmData del = alarmDatas.get(iIndex);
        // Matches on del.mDate, the UTC date read back from the row, rather than on the date
        // argument.
        int iCount = mDB.delete(DBT_ALARM,
                DBT_ALARM_DEVICE + "=? AND "
                        + DBT_ALARM_DATE + "=\"" + Long.toString(del.mDate.getUnixTime()) + "\" AND "
                        + DBT_ALARM_START_TIME + "=\"" + Long.toString(del.mStartTime.getUnixTime()) + "\" AND "
                        + DBT_ALARM_STOP_TIME + "=\"" + Long.toString(del.mStopTime.getUnixTime())
                        + "\"",
                new String[]{strAddress});
        if (iCount != 1) {
            UtilDBG.e("delete alarm data");
        }
        updateDSleepData(date, strAddress);
    }

    /**
     * Picks the window with the largest getDiffSeconds result. The strict comparison keeps the
     * first on ties, and the list is sorted by start, so the earliest start wins. Returns null
     * when the date has no windows.
     */
    public AlarmData queryAlarmDataLongest(UtilCalendar date, String strAddress) {
        List<AlarmData> alarmDatas = getAlarmData(date, strAddress);
        if (alarmDatas != null) {
            int iLongestIndex = -1;
            int iDiffLongest = -1;
            int iDiffMinute;
            AlarmData adTemp;
            for (int i = 0; i < alarmDatas.size(); i++) {
                adTemp = alarmDatas.get(i);
                iDiffMinute = adTemp.mStopTime.getDiffSeconds(adTemp.mStartTime);
                if (iDiffLongest < iDiffMinute) {
                    iDiffLongest = iDiffMinute;
                    iLongestIndex = i;
                }
            }
            // The index stays -1 only when every window's stop is more than one second before its
            // start; the first window is then used.
            if (iLongestIndex == -1) {
                UtilDBG.e("alarm data longest");
                iLongestIndex = 0;
            }
            return new AlarmData(date, alarmDatas.get(iLongestIndex).mStartTime, alarmDatas.get(iLongestIndex).mStopTime);
        }
        return null;
    }

    // returns the alarm data sorted by start time, then stop time; null if there is none
    private ArrayList<AlarmData> getAlarmData(UtilCalendar date, String strAddress) {
        if (date.isDateFormat() == false) {
            UtilDBG.e("accessAlarmData, date, must be date format");
        }
        // Dates are read back in UTC and start and stop in the default zone, matching how
        // saveSleepData built them.
        Cursor c = mDB.query(true, DBT_ALARM,
                new String[]{DBT_ALARM_DEVICE, DBT_ALARM_DATE, DBT_ALARM_START_TIME, DBT_ALARM_STOP_TIME},
                DBT_ALARM_DEVICE + "=? AND " + DBT_ALARM_DATE + "=\"" + Long.toString(date.getUnixTime()) + "\"", new String[]{strAddress}, null, null, null, null);
        int iCount = c.getCount();
        // Returns null rather than an empty list when nothing is stored, and the callers above
        // test for null.
        if (iCount > 0) {
            // ok, continue
        } else {
            c.close();
            return null;
        }
        ArrayList<AlarmData> listAlarmData = new ArrayList<>();
        UtilCalendar queryDate, queryStartTime, queryStopTime;
        AlarmData data;
        while (c.moveToNext()) {
            queryDate = new UtilCalendar(c.getLong(c.getColumnIndex(DBT_ALARM_DATE)), UtilTZ.getUTCTZ());
            queryStartTime = new UtilCalendar(c.getLong(c.getColumnIndex(DBT_ALARM_START_TIME)), UtilTZ.getDefaultTZ());
            queryStopTime = new UtilCalendar(c.getLong(c.getColumnIndex(DBT_ALARM_STOP_TIME)), UtilTZ.getDefaultTZ());
            data = new AlarmData(queryDate, queryStartTime, queryStopTime);
            listAlarmData.add(data);
        }
        c.close();
        // Sorts ascending by start time, then by stop time. Identical windows reach the last
        // branch, which calls UtilDBG.e and returns 1.
        Collections.sort(listAlarmData, new Comparator<AlarmData>() {
            @Override
            public int compare(AlarmData lhs, AlarmData rhs) {
                if (rhs.mStartTime.before(lhs.mStartTime)) {
                    return 1;
                } else if (lhs.mStartTime.before(rhs.mStartTime)) {
                    return -1;
                } else if (lhs.mStopTime.after(rhs.mStopTime)) {
                    return 1;
                } else if (rhs.mStopTime.after(lhs.mStopTime)) {
                    return -1;
                } else {
                    UtilDBG.e("not expected, the alarm data is duplicated");
                }
                return 1;
            }
        });
        return listAlarmData;
    }

    /**
     * One nightly summary row: date in UTC, duration in minutes, the score and the red-hour count.
     */
    class DSleepData {
        UtilCalendar mDate;
        int mDuration;
        double mScore;
        int mTimesWoke;

        public DSleepData(UtilCalendar date, int duration, double dScore, int timesWoke) {
            mDate = date;
            mDuration = duration;
            mScore = dScore;
            mTimesWoke = timesWoke;
        }
    }

    private final String DBT_DSLEEP = "dsleep";
    private final String DBT_DSLEEP_DEVICE = "device";
    private final String DBT_DSLEEP_DATE = "date";
    private final String DBT_DSLEEP_DURATION = "duration";
    private final String DBT_DSLEEP_SCORE = "sleepScore";
    private final String DBT_DSLEEP_TIMESWOKE = "timesWoke";

    /**
     * Returns the device's summary rows with date in the inclusive range, in query order.
     */
    public ArrayList<DSleepData> queryDSleepData(UtilCalendar begin, UtilCalendar end, String strAddress) {
        ArrayList<DSleepData> list = new ArrayList<>();
        String strSelection = DBT_DSLEEP_DEVICE + "=? AND "
                + DBT_DSLEEP_DATE + ">=\"" + Long.toString(begin.getUnixTime()) + "\" AND "
                + DBT_DSLEEP_DATE + "<=\"" + Long.toString(end.getUnixTime()) + "\"";
        Cursor c = mDB.query(true, DBT_DSLEEP,
                new String[]{DBT_DSLEEP_DEVICE, DBT_DSLEEP_DATE,
                        DBT_DSLEEP_DURATION, DBT_DSLEEP_SCORE, DBT_DSLEEP_TIMESWOKE},
                strSelection, new String[]{strAddress}, null, null, null, null);
        while (c.moveToNext()) {
            DSleepData d = new DSleepData(
                    new UtilCalendar(c.getLong(c.getColumnIndex(DBT_DSLEEP_DATE)), UtilTZ.getUTCTZ()),
                    c.getInt(c.getColumnIndex(DBT_DSLEEP_DURATION)),
                    c.getDouble(c.getColumnIndex(DBT_DSLEEP_SCORE)),
                    c.getInt(c.getColumnIndex(DBT_DSLEEP_TIMESWOKE)));
            list.add(d);
        }
        c.close();
        return list;
    }

    /**
     * Builds a text dump of the tables, skipping android_metadata. Each table gets a header line
     * that lists every column with the type of its value in the first row, named by
     * UtilCVT.dbColumnTypeToString. Only person and device then add one line per row, with every
     * value except _id. An empty table prints its name followed by ' | ....'.
     */
    public String getDBContent() {
        Cursor c = mDB.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        String result = "";
        if (c.moveToFirst()) {
            while (c.isAfterLast() == false) {
                final String strTableName = c.getString(c.getColumnIndex("name"));
                if (strTableName.compareToIgnoreCase("android_metadata") == 0) {
                    // skip
                } else {
                    String strOutput = strTableName;
                    // The table name comes from sqlite_master itself, so it is joined into the
                    // text rather than bound.
                    Cursor cDetail = mDB.rawQuery("SELECT * FROM " + strTableName, null);
                    cDetail.moveToNext();
                    if (cDetail.isAfterLast() == false) {
                        final String[] strColumnNames = cDetail.getColumnNames();
                        for (String strColumn : strColumnNames) {
                            strOutput += " | " + strColumn + " (" + UtilCVT.dbColumnTypeToString(cDetail.getType(cDetail.getColumnIndex(strColumn))) + ")";
                        }
                        result += strOutput + "\n";
                        // The name check ignores case; rows of all other tables are not printed.
                        if (strTableName.compareToIgnoreCase("person") == 0 || strTableName.compareToIgnoreCase("device") == 0) {
                            while (cDetail.isAfterLast() == false) {
                                strOutput = "";
                                for (String strColumn : strColumnNames) {
                                    if (strColumn.compareToIgnoreCase("_id") == 0) {
                                        continue;
                                    }
                                    // Each cell is formatted by its own stored type. REAL goes
                                    // through getFloat and prints with float precision, INTEGER
                                    // through getInt, and TEXT as is. BLOB and NULL cells add
                                    // nothing to the line apart from the UtilDBG.e call.
                                    switch (cDetail.getType(cDetail.getColumnIndex(strColumn))) {
                                        case Cursor.FIELD_TYPE_BLOB:
                                            UtilDBG.e("not expected, FIELD_TYPE_BLOB");
                                            break;
                                        case Cursor.FIELD_TYPE_FLOAT:
                                            strOutput += " | " + Float.toString(cDetail.getFloat(cDetail.getColumnIndex(strColumn)));
                                            break;
                                        case Cursor.FIELD_TYPE_INTEGER:
                                            strOutput += " | " + Integer.toString(cDetail.getInt(cDetail.getColumnIndex(strColumn)));
                                            break;
                                        case Cursor.FIELD_TYPE_NULL:
                                            UtilDBG.e("not expected, FIELD_TYPE_NULL");
                                            break;
                                        case Cursor.FIELD_TYPE_STRING:
                                            strOutput += " | " + cDetail.getString(cDetail.getColumnIndex(strColumn));
                                            break;
                                    }
                                }
                                result += strOutput + "\n";
                                // Advancing here ends the loop once the cursor passes the last
                                // row, so each row is printed once.
                                cDetail.moveToNext();
                            }
                        }
                    } else {
                        strOutput += " | ....";
                        result += strOutput + "\n";
                    }
                    cDetail.close();
                }
                c.moveToNext();
            }
        }
        c.close();
        return result;
    }
}
