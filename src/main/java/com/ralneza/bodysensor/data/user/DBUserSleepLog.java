package com.ralneza.bodysensor.data.user;

import android.database.sqlite.SQLiteDatabase;

/**
 * Sleep logs (see data.SleepLogData): the night's date (local midnight of the day it ends) and its start and stop, in unix seconds. A night may hold several.
 */
public class DBUserSleepLog {
	// Database table
	public static final String TABLE = "DBSleepLog";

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
				+ "startTime INTEGER,"
				+ "stopTime INTEGER"
				+ ");");
	}
}
