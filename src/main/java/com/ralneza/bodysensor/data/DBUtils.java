/*
 * Static helpers that build and tear down the app's SQLite schema. The four delete methods issue
 * DROP TABLE IF EXISTS for fixed table names, grouped as user info, user records, group info and
 * group records. The two create methods hand the same database to each table class's createTable
 * in a fixed order. The delete methods only drop and the create methods only create, so rebuilding
 * a group of tables means calling the matching delete and create methods in turn. VERSION and
 * DB_NAME are public constants that nothing here reads.
 */
package com.ralneza.bodysensor.data;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.data.group.DBAttendanceDetail;
import com.ralneza.bodysensor.data.group.DBAttendanceHistory;
import com.ralneza.bodysensor.data.group.DBGroup15MinutesRecord;
import com.ralneza.bodysensor.data.group.DBGroupDailyRecord;
import com.ralneza.bodysensor.data.group.DBGroupDevice;
import com.ralneza.bodysensor.data.group.DBGroupHourlyRecord;
import com.ralneza.bodysensor.data.group.DBGroupManager;
import com.ralneza.bodysensor.data.group.DBGroupMemberManager;
import com.ralneza.bodysensor.data.group.DBGroupSleepLog;
import com.ralneza.bodysensor.data.group.DBGroupSleepScore;
import com.ralneza.bodysensor.data.sos.DBSOSRecordManager;
import com.ralneza.bodysensor.data.user.DBUser15MinutesRecord;
import com.ralneza.bodysensor.data.user.DBUserDailyRecord;
import com.ralneza.bodysensor.data.user.DBUserDevice;
import com.ralneza.bodysensor.data.user.DBUserHeartRateRecord;
import com.ralneza.bodysensor.data.user.DBUserHourlyRecord;
import com.ralneza.bodysensor.data.user.DBUserProfile;
import com.ralneza.bodysensor.data.user.DBUserSleepLog;
import com.ralneza.bodysensor.data.user.DBUserSleepScore;

public class DBUtils {
	public static final int VERSION = 5;
	public static final String DB_NAME = "bs.db";
	
	/**
	 * Drops the user's profile and device tables. IF EXISTS keeps each statement from failing when
	 * a table was never created, so this can run against a fresh or half-built database.
	 */
	public static void deleteDatabaseUserInfo(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS DBProfile");
		db.execSQL("DROP TABLE IF EXISTS DBDevice");
	}
	/**
	 * Drops the per-user record tables, including SOS history and heart rates.
	 */
	public static void deleteDatabaseUserRecords(SQLiteDatabase db) {
		// Each table gets its own execSQL call because SQLiteDatabase.execSQL runs a single SQL
		// statement, not a semicolon-separated batch.
		db.execSQL("DROP TABLE IF EXISTS DBDailyRecord");
		db.execSQL("DROP TABLE IF EXISTS DBHourlyRecord");
		db.execSQL("DROP TABLE IF EXISTS DBSleepRecord");
		db.execSQL("DROP TABLE IF EXISTS DBAlarmRecord");
		db.execSQL("DROP TABLE IF EXISTS DBDailySleepScoreRecord");
		db.execSQL("DROP TABLE IF EXISTS DB15MinutesRecord");
		db.execSQL("DROP TABLE IF EXISTS DBSleepLog");
		db.execSQL("DROP TABLE IF EXISTS DB15MinutesRecord");
		db.execSQL("DROP TABLE IF EXISTS DBSOSHistory");
		db.execSQL("DROP TABLE IF EXISTS DBHeartRateRecord");
	}
	/**
	 * Drops the group, member and group-device tables. It has the same IF EXISTS tolerance for
	 * absent tables.
	 */
	public static void deleteDatabaseGroupInfo(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS DBGroup");
		db.execSQL("DROP TABLE IF EXISTS DBGroupMember");
		db.execSQL("DROP TABLE IF EXISTS DBDevice_Group");
	}
	/**
	 * Drops the group record tables and both attendance tables. An absent table is again skipped,
	 * not an error.
	 */
	public static void deleteDatabaseGroupRecords(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS DBHourlyRecord_Group");
		db.execSQL("DROP TABLE IF EXISTS DBDailyRecord_Group");
		db.execSQL("DROP TABLE IF EXISTS DB15MinutesRecord_Group");
		db.execSQL("DROP TABLE IF EXISTS DBSleepLog_Group");
		db.execSQL("DROP TABLE IF EXISTS DBDailySleepScoreRecord_Group");
		db.execSQL("DROP TABLE IF EXISTS DBAttendanceHistory");
		db.execSQL("DROP TABLE IF EXISTS DBAttendanceDetail");
	}
	
	/**
	 * Creates each user table by delegating to its class's createTable, one after another on the
	 * same connection. An exception from any of these calls stops the tables after it from being
	 * created.
	 */
	public static void createUserDB(SQLiteDatabase db) {
		DBUserProfile.createTable(db);
		DBUserDevice.createTable(db);
		DBUserDailyRecord.createTable(db);
		DBUserHourlyRecord.createTable(db);
		DBUser15MinutesRecord.createTable(db);
		DBUserSleepLog.createTable(db);
		DBUserSleepScore.createTable(db);
		//SOS history
		DBSOSRecordManager.createTable(db);
		//Heart rate, only when enabled
		if(MXWApp.ENABLE_HEART_RATE){
			// This table is only created while the flag is on. deleteDatabaseUserRecords drops
			// DBHeartRateRecord with IF EXISTS whatever the flag says, so dropping works either
			// way.
			DBUserHeartRateRecord.createTable(db);
		}
	}
	
	/**
	 * Creates the group tables, plus attendance history and detail, in this order by delegating to
	 * each class's createTable.
	 */
	public static void createGroupDB(SQLiteDatabase db) {
		DBGroupManager.createTable(db);
		DBGroupMemberManager.createTable(db);
		DBGroupDevice.createTable(db);
		DBGroupHourlyRecord.createTable(db);
		DBGroupDailyRecord.createTable(db);
		DBGroup15MinutesRecord.createTable(db);
		DBGroupSleepLog.createTable(db);
		DBGroupSleepScore.createTable(db);
		DBAttendanceHistory.createTable(db);
		DBAttendanceDetail.createTable(db);
	}
	
}
