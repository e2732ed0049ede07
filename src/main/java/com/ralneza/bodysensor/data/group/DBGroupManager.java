package com.ralneza.bodysensor.data.group;

import android.database.sqlite.SQLiteDatabase;

/**
 * The groups of group mode, by name and kind (data.group.GroupKind value).
 */
public class DBGroupManager {
	// Database table
	public static final String TABLE = "DBGroup";

	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "name TEXT,"
				+ "kind INTEGER"
				+ ");");
	}
}
