package com.ralneza.bodysensor.data.user;

import android.database.sqlite.SQLiteDatabase;

/**
 * The user's profile, one row (see data.ProfileData), and the daily goal.
 */
public class DBUserProfile {
	// Database table
	public static final String TABLE = "DBProfile";

	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "name TEXT,"
				+ "gender INTEGER,"
				+ "birthday INTEGER,"
				+ "height REAL,"
				+ "weight REAL,"
				+ "stride REAL,"
				+ "photo BLOB,"
				+ "sleepLogBegin INTEGER,"
				+ "sleepLogEnd INTEGER,"
				+ "targetDeviceMac TEXT,"
				+ "goal INTEGER"
				+ ");");
	}
}
