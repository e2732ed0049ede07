package com.ralneza.bodysensor.data.sos;

import android.database.sqlite.SQLiteDatabase;

/**
 * The SOS alerts a device raised, by time in unix seconds.
 */
public class DBSOSRecordManager {
	// Database table
	public static final String TABLE = "DBSOSHistory";

	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "deviceMac TEXT NOT NULL,"
				+ "date INTEGER"
				+ ");");
	}
}
