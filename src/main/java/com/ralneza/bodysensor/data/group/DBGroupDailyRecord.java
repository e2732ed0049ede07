package com.ralneza.bodysensor.data.group;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.user.DBUserDailyRecord;

/**
 * The daily records of the group members' devices, in the columns of DBUserDailyRecord.
 */
public class DBGroupDailyRecord {
	// Database table
	public static final String TABLE = "DBDailyRecord_Group";

	public static void createTable(SQLiteDatabase db) {
		DBUserDailyRecord.createTable(db, TABLE);
	}
}
