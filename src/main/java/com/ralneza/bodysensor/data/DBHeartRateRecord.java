/*
 * Stores and reads per-device heart rate samples in an SQLite table whose name each caller passes
 * in, keyed by device MAC and a date column held as a Unix-time number. There are two write paths:
 * one always inserts, and the other updates a row with the same device and date if one exists and
 * inserts otherwise. Reads build a device-plus-date-range selection through getSelection and turn
 * rows back into HeartRateData. The max, min and average queries share one helper that puts an
 * aggregate expression into the column list. mDB must be set before any method runs, since none of
 * them opens it.
 */
package com.ralneza.bodysensor.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.heart.HeartRateData;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilDBG;
import com.ralneza.bodysensor.util.UtilTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBHeartRateRecord {
	
	protected SQLiteDatabase mDB;
	
	public class COLUMN {
		public static final String _ID = "_id";
		public static final String DEVICE_MAC = "deviceMac";
		public static final String DATE = "date";
		public static final String HEART_RATE = "heartRate";
	}
	
	/**
	 * Unlike saveHeartRate, no existing-row check is made, so repeated calls for the same device
	 * and date add separate rows.
	 */
	protected void insertHeartRate(String table, String deviceMac, Date date, int heartRate) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN.DEVICE_MAC, deviceMac);
		cv.put(COLUMN.DATE, UtilTime.getUnixTime(date.getTime()));
		cv.put(COLUMN.HEART_RATE, heartRate);
		
		mDB.insert(table, null, cv);
	}

	/** Save the heart rate, replacing the row of the same device and date */
	protected void saveHeartRate(String table, String deviceMac, Date date, int heartRate) {
		
		// The stored date and the lookup argument both come from this one cal.getUnixTime value,
		// so the row found by the query is the row the update later targets.
		UtilCalendar cal = new UtilCalendar(date);
		
		ContentValues cv = new ContentValues();
		cv.put(COLUMN.DEVICE_MAC, deviceMac);
		cv.put(COLUMN.DATE, cal.getUnixTime());
		cv.put(COLUMN.HEART_RATE, heartRate);
		
		String strSelection = COLUMN.DEVICE_MAC + "=?" 
				+ " AND " + COLUMN.DATE + "=?";
		String[] selectionArgs = new String[] { String.valueOf(deviceMac), Long.toString(cal.getUnixTime()) };
		
		Cursor c = mDB.query(
				true, 
				table,
				new String[] { COLUMN.DEVICE_MAC },
				strSelection,
				selectionArgs,
				null, //groupBy
				null, //having
				null, //orderBy
				null); //limit
		
		// The count is read before close because a closed cursor can no longer be queried.
		int iCount = c.getCount();
		c.close();
		
    	if (iCount == 0) {
    		if(mDB.insert(table, null, cv)==-1)
    			UtilDBG.e("ERROR, saveHeartRateData");
    	}
    	else {
    		// With several matching rows, an error is logged and the update below rewrites every
    		// one of them.
    		if(iCount>1) // 資料庫內最多只有一筆資料
    			UtilDBG.e("!! Assume that there is at most one row !!");
    		mDB.update(table, cv, strSelection, selectionArgs);
    	}
	}
	
	/** Get lists of HeartRateData from 'fromDate' to 'toDate' */
	protected List<HeartRateData> queryHeartRateRecords(String table, String deviceMac, Date fromDate, Date toDate) {
		Cursor cursor = mDB.query(true,
				table, 
				new String[] {COLUMN.DATE, COLUMN.HEART_RATE},
				getSelection(deviceMac, fromDate, toDate),
				new String[] { String.valueOf(deviceMac) },
				null, null, null, null);
		
		List<HeartRateData> HeartRateRecords = new ArrayList<HeartRateData>();

		try {
			if (cursor.moveToFirst()) {
				do {
					long unixtime = cursor.getLong(cursor.getColumnIndex(COLUMN.DATE));
					int heartRate = cursor.getInt(cursor.getColumnIndex(COLUMN.HEART_RATE));
					// UtilTime.getMillisecond turns the stored Unix time back into the
					// milliseconds that Date expects.
					HeartRateData record = new HeartRateData(new Date(UtilTime.getMillisecond(unixtime)), heartRate);
					HeartRateRecords.add(record);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return HeartRateRecords;
	}
	
	protected HeartRateData queryMaxHeartRate(String table, String deviceMac, Date fromDate, Date toDate) {
		// The expression text, e.g. "MAX(heartRate)", becomes the result column's name, which is
		// why querySpecificHeartRate looks the value up by the same string.
		String columnHeartRate = String.format("MAX(%s)", COLUMN.HEART_RATE);
		return querySpecificHeartRate(table, deviceMac, fromDate, toDate, columnHeartRate);
	}
	
	protected HeartRateData queryMinHeartRate(String table, String deviceMac, Date fromDate, Date toDate) {
		String columnHeartRate = String.format("MIN(%s)", COLUMN.HEART_RATE);
		return querySpecificHeartRate(table, deviceMac, fromDate, toDate, columnHeartRate);
	}
	
	protected HeartRateData queryAvgHeartRate(String table, String deviceMac, Date fromDate, Date toDate) {
		String columnHeartRate = String.format("AVG(%s)", COLUMN.HEART_RATE);
		return querySpecificHeartRate(table, deviceMac, fromDate, toDate, columnHeartRate);
	}
	
	/** Get the HeartRateData of some specific types(max, min, average, ect...)
	 * @param columnHeartRate max, min, average, ect...
	 * 
	 * @see #queryMaxHeartRate(String, String, Date, Date)
	 * @see #queryMinHeartRate(String, String, Date, Date) 
	 * @see #queryAvgHeartRate(String, String, Date, Date) 
	 */
	private HeartRateData querySpecificHeartRate(String table, String deviceMac, Date fromDate, Date toDate, String columnHeartRate) {
		// An aggregate without GROUP BY yields one row even when nothing matches, so the values
		// can then be NULL. DATE here is a bare column. For MAX and MIN, SQLite takes it from the
		// row that holds the extreme value. AVG yields a real value that getInt turns into an int.
		Cursor cursor = mDB.query(true,
				table, 
				new String[] {COLUMN.DATE, columnHeartRate},
				getSelection(deviceMac, fromDate, toDate),
				new String[] { String.valueOf(deviceMac) },
				null, null, null, null);
		
		HeartRateData record = null;

		try {
			if (cursor.moveToFirst()) {
				long unixtime = cursor.getLong(cursor.getColumnIndex(COLUMN.DATE));
				int heartRate = cursor.getInt(cursor.getColumnIndex(columnHeartRate));
				record = new HeartRateData(new Date(UtilTime.getMillisecond(unixtime)), heartRate);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return record;
	}
	
	/** The device MAC is bound as the only selection argument */
	private String getSelection(String deviceMac, Date fromDate, Date toDate) {
		// Both range bounds are inclusive and written in as literal numbers. Only the MAC uses
		// "?", so callers must pass exactly one selection argument.
		StringBuffer sb = new StringBuffer();
		sb.append(COLUMN.DEVICE_MAC).append("=?")
		.append(" AND ")
		.append(COLUMN.DATE).append(">=").append(UtilTime.getUnixTime(fromDate.getTime()))
		.append(" AND ")
		.append(COLUMN.DATE).append("<=").append(UtilTime.getUnixTime(toDate.getTime()));
		
		return sb.toString();
	}
}
