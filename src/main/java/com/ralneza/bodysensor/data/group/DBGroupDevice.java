package com.ralneza.bodysensor.data.group;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.user.DBUserDevice;

/**
 * The devices of the group members' devices, in the columns of DBUserDevice.
 */
public class DBGroupDevice {
	// Database table
	public static final String TABLE = "DBDevice_Group";

	public static void createTable(SQLiteDatabase db) {
		DBUserDevice.createTable(db, TABLE);
	}
}
