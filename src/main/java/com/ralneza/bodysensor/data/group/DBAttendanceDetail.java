/*
 * Keeps one attendance flag per member for each attendance history entry in a SQLite table whose
 * key is the (history id, member id) pair. createTable must have run before the other methods are
 * used. bulkInsertAttendanceDetail writes a whole member list inside one transaction through the
 * private per-row insert. queryAttendanceMembers reads one history's rows back into
 * AttendanceMember objects, turning the stored integer flag into a boolean.
 */
package com.ralneza.bodysensor.data.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.util.UtilConst;

import java.util.ArrayList;
import java.util.List;

public class DBAttendanceDetail {

    public static final String TABLE = "DBAttendanceDetail";

    public class Column {
        public static final String HISTORY_ID = "history_id";
        public static final String MEMBER_ID = "member_id";
        public static final String IS_ATTENDANCE = "is_attendance";
    }

    private static final String[] PROJECTION = new String[] {
            Column.HISTORY_ID,
            Column.MEMBER_ID,
            Column.IS_ATTENDANCE,
    };

    public static void createTable(SQLiteDatabase db) {
        // The composite primary key rejects a second row for the same history and member, so such
        // an insert fails instead of overwriting the first row.
        String create_sql = "CREATE TABLE %s (%s INTEGER NOT NULL, %s INTEGER NOT NULL, %s INTEGER NOT NULL, PRIMARY KEY (%s, %s));";
        String sql = String.format(create_sql,
                TABLE,
                Column.HISTORY_ID,
                Column.MEMBER_ID,
                Column.IS_ATTENDANCE,
                Column.HISTORY_ID,
                Column.MEMBER_ID);
        db.execSQL(sql);
    }

    /**
     * Returns how many rows were actually inserted: with three members where one repeats an
     * earlier member id, db.insert returns -1 for the repeat and the result is 2.
     */
    public static int bulkInsertAttendanceDetail(SQLiteDatabase db, long history_id, List<AttendanceMember> memberList) {
        db.beginTransaction();
        int returnCount = 0;
        try {
            for (AttendanceMember attendanceMember : memberList) {
                long rowId = inertAttendanceDetail(db, history_id, attendanceMember);
                if (rowId != -1)
                    ++returnCount;
            }
            // The transaction commits even when some rows failed, because insert reports failure
            // through -1 rather than throwing; an exception thrown inside the loop skips this line
            // and endTransaction rolls everything back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return returnCount;
    }

    private static long inertAttendanceDetail(SQLiteDatabase db, long history_id, AttendanceMember attendanceMember) {
        ContentValues cv = new ContentValues();
        cv.put(Column.HISTORY_ID, history_id);
        cv.put(Column.MEMBER_ID, attendanceMember.getMemberId());
        // The boolean is bound as 1 or 0 in the integer column, which is what
        // UtilConst.getIntToBoolean converts back on read.
        cv.put(Column.IS_ATTENDANCE, attendanceMember.isAttendance());
        return db.insert(TABLE,
                null,
                cv);
    }

    public static List<AttendanceMember> queryAttendanceMembers(SQLiteDatabase db, long history_id) {
        List<AttendanceMember> attendanceMembers = new ArrayList<>();
        final String selection = String.format("%s=%s",
                Column.HISTORY_ID,
                history_id);

        // A distinct query with no ordering, so members come back in whatever order SQLite yields.
        Cursor cursor = db.query(true,
                TABLE,
                PROJECTION,
                selection,
                null,
                null,
                null,
                null,
                null,
                null);
        try {
            // On an empty result moveToFirst is false and an empty list is returned.
            if (cursor.moveToFirst()) {
                do {
                    long memberId = cursor.getLong(cursor.getColumnIndex(Column.MEMBER_ID));
                    boolean isAttendance = UtilConst.getIntToBoolean(cursor.getInt(cursor.getColumnIndex(Column.IS_ATTENDANCE)));
                    AttendanceMember attendanceMember = new AttendanceMember(memberId, isAttendance);
                    attendanceMembers.add(attendanceMember);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return attendanceMembers;
    }

}
