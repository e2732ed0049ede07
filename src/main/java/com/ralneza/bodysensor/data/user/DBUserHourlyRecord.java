package com.ralneza.bodysensor.data.user;

import android.database.sqlite.SQLiteDatabase;

/**
 * Steps and energy of each hour a device synced, keyed by the hour's start in unix seconds. Calories and distance are worked out from the steps with the profile of the sync.
 */
public class DBUserHourlyRecord {
	// Database table
	public static final String TABLE = "DBHourlyRecord";

	public static void createTable(SQLiteDatabase db) {
		createTable(db, TABLE);
	}

	/**
	 * The group twin of this table differs only in its name.
	 */
	public static void createTable(SQLiteDatabase db, String table) {
		db.execSQL("CREATE TABLE " + table + " ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "deviceMac TEXT NOT NULL,"
				+ "date INTEGER,"
				+ "steps INTEGER,"
				+ "energy REAL,"
				+ "calories REAL,"
				+ "distance REAL,"
				+ "UNIQUE(deviceMac, date)"
				+ ");");
	}
}
