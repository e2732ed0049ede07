package com.ralneza.bodysensor.data.group;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.user.DBUserSleepScore;

/**
 * The nightly sleep scores of the group members' devices, in the columns of DBUserSleepScore.
 */
public class DBGroupSleepScore {
	// Database table
	public static final String TABLE = "DBDailySleepScoreRecord_Group";

	public static void createTable(SQLiteDatabase db) {
		DBUserSleepScore.createTable(db, TABLE);
	}
}
