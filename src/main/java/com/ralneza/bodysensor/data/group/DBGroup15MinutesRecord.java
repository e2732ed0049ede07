package com.ralneza.bodysensor.data.group;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.user.DBUser15MinutesRecord;

/**
 * The 15-minute moves of the group members' devices, in the columns of DBUser15MinutesRecord.
 */
public class DBGroup15MinutesRecord {
	// Database table
	public static final String TABLE = "DB15MinutesRecord_Group";

	public static void createTable(SQLiteDatabase db) {
		DBUser15MinutesRecord.createTable(db, TABLE);
	}
}
