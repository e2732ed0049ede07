/*
 * Builds the SQLite table of group members. Each row points at its group through group_Id. It
 * carries every profile column of DBUserProfile except goal, and adds email, school_Id, seatNumber
 * and an isSynced flag.
 */
package com.ralneza.bodysensor.data.group;

import android.database.sqlite.SQLiteDatabase;

/**
 * The members of the groups (see data.group.GroupMemberData).
 */
public class DBGroupMemberManager {
	// Database table
	public static final String TABLE = "DBGroupMember";

	public static void createTable(SQLiteDatabase db) {
		// Plain CREATE TABLE without IF NOT EXISTS, so execSQL throws if the table already exists.
		db.execSQL("CREATE TABLE " + TABLE + " ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "group_Id INTEGER,"
				+ "email TEXT,"
				+ "school_Id TEXT,"
				+ "seatNumber INTEGER,"
				+ "isSynced INTEGER,"
				+ "name TEXT,"
				+ "gender INTEGER,"
				+ "birthday INTEGER,"
				+ "height REAL,"
				+ "weight REAL,"
				+ "stride REAL,"
				+ "photo BLOB,"
				+ "sleepLogBegin INTEGER,"
				+ "sleepLogEnd INTEGER,"
				+ "targetDeviceMac TEXT"
				+ ");");
	}
}
