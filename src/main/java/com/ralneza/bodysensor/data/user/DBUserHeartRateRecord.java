/*
 * Binds the inherited heart-rate record operations to one SQLite table through a single
 * process-wide instance. init must run with an open database before getInstance returns anything
 * but null. Each public method forwards to the inherited method of the same name, adding the table
 * name. saveHeartRates spreads an array of readings over consecutive minutes.
 */
package com.ralneza.bodysensor.data.user;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.DBHeartRateRecord;
import com.ralneza.bodysensor.data.heart.HeartRateData;
import com.ralneza.bodysensor.util.UtilDBG;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DBUserHeartRateRecord extends DBHeartRateRecord {
	// Database table
	public static final String TABLE = "DBHeartRateRecord";
	
	/**
	 * Run once per database: a plain CREATE TABLE makes execSQL throw an SQLException if the table
	 * already exists.
	 */
	public static void createTable(SQLiteDatabase db) {
		String createSQL = "CREATE TABLE " + TABLE + " (" 
				+ "_id INTEGER PRIMARY KEY,"
				+ "deviceMac TEXT NOT NULL,"
				+ "date INTEGER,"
				+ "heartRate INTEGER"
				+ ");";
		db.execSQL(createSQL);
	}
	
	private static DBUserHeartRateRecord sManager = null;

	private DBUserHeartRateRecord(SQLiteDatabase db) {
		mDB = db;
	}

	public synchronized static DBUserHeartRateRecord getInstance() {
		return sManager;
	}

	/**
	 * Only the first call takes effect; later calls with another database are ignored until
	 * releaseInstance clears the instance.
	 */
	public static void init(SQLiteDatabase db) {
		if (sManager == null) {
			sManager = new DBUserHeartRateRecord(db);
		}
	}

	public void releaseInstance() {
		sManager = null;
	}

	public void insertHeartRate(String deviceMac, Date now, int heartRate) {
		insertHeartRate(TABLE, deviceMac, now, heartRate);
	}

	public void saveHeartRate(String deviceMac, Date now, int heartRate) {
		saveHeartRate(TABLE, deviceMac, now, heartRate);
	}

	public void saveHeartRates(String deviceMac, Date now, int[] heartRates) {
		// The array index is the minute offset from now, and zero entries are skipped but keep
		// their minute: [72, 0, 75] at 10:00 stores 72 at 10:00 and 75 at 10:02.
		for (int idx = 0; idx < heartRates.length; idx++) {
			if (heartRates[idx] != 0) {
				// Each reading starts again from now, so offsets never add up across iterations.
				Calendar cal = Calendar.getInstance();
				cal.setTime(now);
				cal.add(Calendar.MINUTE, idx);
				UtilDBG.d(String.format("[Alex Heart Rate test] %s: %d",
						cal.getTime().toString(), heartRates[idx]));
				saveHeartRate(TABLE, deviceMac, cal.getTime(), heartRates[idx]);
			}
		}
	}

    public List<HeartRateData> queryHeartRateRecords(String deviceMac, Date dateFrom, Date dateTo) {
        return queryHeartRateRecords(TABLE, deviceMac, dateFrom, dateTo);
    }

    public HeartRateData queryMaxHeartRate(String deviceMac, Date dateFrom, Date dateTo) {
        return queryMaxHeartRate(TABLE, deviceMac, dateFrom, dateTo);
    }

    public HeartRateData queryMinHeartRate(String deviceMac, Date dateFrom, Date dateTo) {
        return queryMinHeartRate(TABLE, deviceMac, dateFrom, dateTo);
    }

    public HeartRateData queryAvgHeartRate(String deviceMac, Date dateFrom, Date dateTo) {
        return queryAvgHeartRate(TABLE, deviceMac, dateFrom, dateTo);
    }
}
