package com.ralneza.bodysensor.data.group;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.user.DBUserHourlyRecord;

/**
 * The hourly records of the group members' devices, in the columns of DBUserHourlyRecord.
 */
public class DBGroupHourlyRecord {
	// Database table
	public static final String TABLE = "DBHourlyRecord_Group";

	public static void createTable(SQLiteDatabase db) {
		DBUserHourlyRecord.createTable(db, TABLE);
	}
}
