package com.ralneza.bodysensor.data.user;

import android.database.sqlite.SQLiteDatabase;

/**
 * The devices of a profile with their sync cursors in unix seconds (see data.DeviceData).
 */
public class DBUserDevice {
	// Database table
	public static final String TABLE = "DBDevice";

	public static void createTable(SQLiteDatabase db) {
		createTable(db, TABLE);
	}

	/**
	 * The group twin of this table differs only in its name.
	 */
	public static void createTable(SQLiteDatabase db, String table) {
		db.execSQL("CREATE TABLE " + table + " ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "profileId INTEGER,"
				+ "mac TEXT NOT NULL UNIQUE,"
				+ "name TEXT,"
				+ "lastDailySyncTime INTEGER,"
				+ "lastHourlySyncTime INTEGER,"
				// the columns of data.DBDeviceManager
				+ "lastSyncDate INTEGER, timezone INTEGER, devType INTEGER, battery INTEGER, isAutoSyncOn INTEGER,"
				+ "devName TEXT, devModelNumber TEXT, devSerialNumber TEXT, devFWRev TEXT, devHWRev TEXT,"
				+ "devSWRev TEXT, devManuName TEXT"
				+ ");");
	}
}
