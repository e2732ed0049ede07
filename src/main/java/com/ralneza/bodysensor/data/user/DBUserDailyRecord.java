package com.ralneza.bodysensor.data.user;

import android.database.sqlite.SQLiteDatabase;

/**
 * Steps and energy of each day a device synced, keyed by its local midnight in unix seconds, with the goal in effect at the sync.
 */
public class DBUserDailyRecord {
	// Database table
	public static final String TABLE = "DBDailyRecord";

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
				+ "goal INTEGER,"
				+ "UNIQUE(deviceMac, date)"
				+ ");");
	}
}
