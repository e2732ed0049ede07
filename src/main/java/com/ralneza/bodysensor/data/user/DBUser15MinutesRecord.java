package com.ralneza.bodysensor.data.user;

import android.database.sqlite.SQLiteDatabase;

/**
 * The move count of each 15-minute slot, keyed by the slot's start in unix seconds.
 */
public class DBUser15MinutesRecord {
	// Database table
	public static final String TABLE = "DB15MinutesRecord";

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
				+ "move INTEGER,"
				+ "UNIQUE(deviceMac, date)"
				+ ");");
	}
}
