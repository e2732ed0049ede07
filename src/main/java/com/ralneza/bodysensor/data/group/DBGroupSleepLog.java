package com.ralneza.bodysensor.data.group;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.user.DBUserSleepLog;

/**
 * The sleep logs of the group members' devices, in the columns of DBUserSleepLog.
 */
public class DBGroupSleepLog {
	// Database table
	public static final String TABLE = "DBSleepLog_Group";

	public static void createTable(SQLiteDatabase db) {
		DBUserSleepLog.createTable(db, TABLE);
	}
}
