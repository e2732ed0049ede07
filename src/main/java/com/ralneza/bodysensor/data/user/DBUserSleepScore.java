package com.ralneza.bodysensor.data.user;

import android.database.sqlite.SQLiteDatabase;

/**
 * The summary of each night (see data.DSleepData), scored from its longest sleep log.
 */
public class DBUserSleepScore {
	// Database table
	public static final String TABLE = "DBDailySleepScoreRecord";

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
				+ "duration INTEGER,"
				+ "score REAL,"
				+ "timesWoke INTEGER,"
				+ "UNIQUE(deviceMac, date)"
				+ ");");
	}
}
