/*
 * Records attendance sessions, each a row tying a group id to a date stored as a Unix time value,
 * and lists a group's sessions newest first. inertNewHistory returns the new row's id, or -1 if
 * the insert fails. queryHistoryByGroupId turns the stored time back into a Date for each
 * HistoryData.
 */
package com.ralneza.bodysensor.data.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.util.UtilTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBAttendanceHistory {

    public static final String TABLE = "DBAttendanceHistory";

    public class Column {
        public static final String HISTORY_ID = "history_id";
        public static final String GROUP_ID = "group_id";
        public static final String DATE = "date";
    }

    private static final String[] PROJECTION = new String[] {
            Column.HISTORY_ID,
            Column.GROUP_ID,
            Column.DATE,
    };

    /**
     * Sorting on the stored Unix time in descending order puts the most recent session first.
     */
    private static final String ORDER_BY = String.format("%s DESC", Column.DATE);
    public static void createTable(SQLiteDatabase db) {
        // history_id is declared INTEGER PRIMARY KEY, so an insert that omits it gets a key
        // assigned by SQLite.
        String create_sql = "CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s INTEGER NOT NULL, %s INTEGER NOT NULL);";
        String sql = String.format(create_sql, TABLE, Column.HISTORY_ID, Column.GROUP_ID, Column.DATE);
        db.execSQL(sql);
    }

    public static long inertNewHistory(SQLiteDatabase db, long group_id, Date date) {

        ContentValues cv = new ContentValues();
        cv.put(Column.GROUP_ID, group_id);
        // Dates are stored through UtilTime.getUnixTime and read back through
        // UtilTime.getMillisecond, so the two conversions must stay inverse to each other.
        cv.put(Column.DATE, UtilTime.getUnixTime(date));
        return db.insert(TABLE,
                null,
                cv);
    }

    public static List<HistoryData> queryHistoryByGroupId(SQLiteDatabase db, long group_id) {
        List<HistoryData> listHistory = new ArrayList<>();
        final String selection = String.format("%s=%s",
                Column.GROUP_ID,
                group_id);

        Cursor cursor = db.query(true,
                TABLE,
                PROJECTION,
                selection,
                null,
                null,
                null,
                ORDER_BY,
                null,
                null);
        try {
            // With no matching rows the loop is skipped and an empty list is returned.
            if (cursor.moveToFirst()) {
                do {
                    Date date = new Date(UtilTime.getMillisecond(cursor.getLong(cursor.getColumnIndex(Column.DATE))));
                    HistoryData history = new HistoryData(cursor.getLong(cursor.getColumnIndex(Column.HISTORY_ID)),
                            cursor.getLong(cursor.getColumnIndex(Column.GROUP_ID)),
                            date);
                    listHistory.add(history);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return listHistory;
    }
}
