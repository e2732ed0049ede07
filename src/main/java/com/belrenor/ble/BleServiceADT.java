/*
 * Builds queued BLE command sequences that pull day, hour and sleep/move history from the device,
 * and collects the replies. initBeforeSync must run first. It resets the per-sync flags and lists
 * and fixes mCalBegin, the start of the sync window. readDayRecord, readHourRecord and
 * readSleepMove use mCalBegin to pick where their loops start. Each loop step queues a prepare
 * write that carries a time slot, then a read of the matching characteristic. The onRead callbacks
 * filter replies by length and non-zero content into the three public lists. updateFitnessMove
 * decodes one hour record and passes its energy and step totals to BleWrapper.
 */
package com.belrenor.ble;

import com.ralneza.bodysensor.util.UtilCVT;
import com.ralneza.bodysensor.UtilCalendar;
import com.ralneza.bodysensor.util.UtilDBG;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class BleServiceADT {
    // [1] ADT
    public static final UUID UUID_S_ADT = UUID.fromString("d30f18a2-c5a4-4487-97e1-96685add0c6f");
    public static final UUID UUID_C_DAY_PRE = UUID.fromString("4D61F020-7877-656C-6C00-477569646572");
    public static final UUID UUID_C_DAY = UUID.fromString("4D61F021-7877-656C-6C00-477569646572");
    public static final UUID UUID_C_RECORD_PRE = UUID.fromString("4D61F022-7877-656C-6C00-477569646572");
    public static final UUID UUID_C_RECORD = UUID.fromString("4D61F023-7877-656C-6C00-477569646572");
    public static final UUID UUID_C_ENERGY_GOAL = UUID.fromString("4D61F024-7877-656C-6C00-477569646572");
    public static final UUID UUID_C_BACKDOOR = UUID.fromString("4D61F025-7877-656C-6C00-477569646572");
    public static final UUID UUID_C_MOVE_PRE = UUID.fromString("4D61F026-7877-656C-6C00-477569646572");
    public static final UUID UUID_C_MOVE = UUID.fromString("4D61F027-7877-656C-6C00-477569646572");

    /**
     * Process-wide wrapper, used only by updateFitnessMove to report decoded fitness values.
     */
    private BleWrapper mBleWrapper = null;

    /**
     * Earliest time to sync, set only by initBeforeSync; the read methods clone it, so calling
     * them before initBeforeSync throws a NullPointerException.
     */
    private UtilCalendar mCalBegin;
    /**
     * Loop cursor shared by the three read methods; each call overwrites it, so it holds no state
     * between them.
     */
    private UtilCalendar mCalSync;

    /**
     * Make each callback log its record kind only on the first reply after initBeforeSync resets
     * them.
     */
    public boolean mFirstDay = true;
    public boolean mFirstRecord = true;
    public boolean mFirstMove = true;

    /**
     * Filled by the onRead callbacks and cleared by initBeforeSync, so a list only holds records
     * from the current sync.
     */
    public List<byte[]> mDayData = new ArrayList<>();
    public List<byte[]> mRecordData = new ArrayList<>();
    public List<byte[]> mMoveData = new ArrayList<>();

    public final BleCharac mCharacDayPrepare;
    public final BleCharac mCharacDay;
    public final BleCharac mCharacRecordPrepare;
    public final BleCharac mCharacRecord;
    public final BleCharac mCharacBackdoor;
    public final BleCharac mCharacMovePrepare;
    public final BleCharac mCharacMove;

    public BleServiceADT() {
        mBleWrapper = BleWrapper.getInstance();

        mCharacDayPrepare = new BleCharac(UUID_S_ADT, UUID_C_DAY_PRE, BleConst.CHARAC_WRITE, true, "DayPrepare");
        mCharacDay = new BleCharac(UUID_S_ADT, UUID_C_DAY, BleConst.CHARAC_READ, true, "Day");
        mCharacRecordPrepare = new BleCharac(UUID_S_ADT, UUID_C_RECORD_PRE, BleConst.CHARAC_WRITE, true, "RecordPrepare");
        mCharacRecord = new BleCharac(UUID_S_ADT, UUID_C_RECORD, BleConst.CHARAC_READ, true, "Record");
        mCharacBackdoor = new BleCharac(UUID_S_ADT, UUID_C_BACKDOOR, BleConst.CHARAC_READ | BleConst.CHARAC_WRITE, true, "Backdoor");
        mCharacMovePrepare = new BleCharac(UUID_S_ADT, UUID_C_MOVE_PRE, BleConst.CHARAC_WRITE, true, "MovePrepare");
        mCharacMove = new BleCharac(UUID_S_ADT, UUID_C_MOVE, BleConst.CHARAC_READ, true, "Move");
    }

    /**
     * Sets mCalBegin to the last sync time, but never earlier than one year before calNow.
     * Example: a last sync two years before calNow is moved to exactly one year before calNow,
     * while one three days before is kept as is. A zero lLastSyncTime starts a full year back.
     */
    public void initBeforeSync(UtilCalendar calNow, long lLastSyncTime, TimeZone tz) {
        mFirstDay = true;
        mFirstRecord = true;
        mFirstMove = true;
        mDayData.clear();
        mRecordData.clear();
        mMoveData.clear();

        // sync at most one year back
        if (0 == lLastSyncTime) {
            mCalBegin = (UtilCalendar)calNow.clone();
            mCalBegin.add(Calendar.YEAR, -1);
        } else {
            mCalBegin = new UtilCalendar(lLastSyncTime, tz);

            // Cloned because add mutates the calendar, and calNow must stay unchanged for the
            // caller.
            UtilCalendar calDay = (UtilCalendar)calNow.clone();
            calDay.add(Calendar.YEAR, -1);
            if (mCalBegin.before(calDay)) {
                mCalBegin = (UtilCalendar)calDay.clone();
            }
        }
    }

    // write the no-kick command to the backdoor characteristic
    public void writeNoKick(BleCmdList cmdList) {
        byte[] dataNoKick = {0x31};

        cmdList.addBleCmd(new BleCmd(mCharacBackdoor, BleConst.CmdType.WRITE, dataNoKick, false));
    }

    // write the reset command to the backdoor characteristic
    public void writeReset(BleCmdList cmdList) {
        byte[] dataReset = {(byte)0xAA};

        cmdList.addBleCmd(new BleCmd(mCharacBackdoor, BleConst.CmdType.WRITE, dataReset, false));
    }

    // Read day record, from mCalBegin to today
    public void readDayRecord(BleCmdList cmdList, UtilCalendar calNow) {
        // Queues one prepare/read pair per day, starting at mCalBegin's time of day. The loop
        // stops once the cursor is no longer strictly before calNow. Example: mCalBegin three days
        // before calNow at the same clock time gives slots at -3, -2 and -1 days, so 3 pairs; the
        // slot equal to calNow is not read. If mCalBegin is not before calNow, nothing is queued.
        mCalSync = (UtilCalendar)mCalBegin.clone();

        while (mCalSync.before(calNow)) {
            cmdList.addBleCmd(new BleCmd(mCharacDayPrepare, BleConst.CmdType.WRITE, mCalSync.getBSTime(2), false));
            cmdList.addBleCmd(new BleCmd(mCharacDay, BleConst.CmdType.READ, null, false));

            mCalSync.add(Calendar.DATE, 1);
        }
    }

    // Read hour record, from today -6 days to today
    public void readHourRecord(BleCmdList cmdList, UtilCalendar calNow) {
        // The window starts at midnight six days before calNow. Example: with calNow at 15:30 the
        // loop covers 6×24 hours plus today's 00:00–15:00 slots, so 160 prepare/read pairs.
        UtilCalendar calRecord = (UtilCalendar)calNow.clone();
        calRecord.add(Calendar.DATE, -6);
        calRecord.set(Calendar.HOUR_OF_DAY, 0);
        calRecord.set(Calendar.MINUTE, 0);
        calRecord.set(Calendar.SECOND, 0);
        calRecord.set(Calendar.MILLISECOND, 0);

        // The start is clamped to mCalBegin so hours before the last sync are not requested again.
        // Only the minute is zeroed there; seconds and milliseconds keep mCalBegin's values.
        if (calRecord.before(mCalBegin)) {
            mCalSync = (UtilCalendar)mCalBegin.clone();
            mCalSync.set(Calendar.MINUTE, 0); // set min to 0, to sync from zero second
        } else {
            mCalSync = (UtilCalendar)calRecord.clone();
        }

        while (mCalSync.before(calNow)) {
            cmdList.addBleCmd(new BleCmd(mCharacRecordPrepare, BleConst.CmdType.WRITE, mCalSync.getBSTime(3), false));
            cmdList.addBleCmd(new BleCmd(mCharacRecord, BleConst.CmdType.READ, null, false));

            mCalSync.add(Calendar.HOUR_OF_DAY, 1);
        }
    }

    // Sleep/move records, from today -2 days to today
    public void readSleepMove(BleCmdList cmdList, UtilCalendar calNow) {
        // Same hourly loop as readHourRecord over a two-day window. Example: with calNow at 15:30
        // this gives 48 + 16 = 64 prepare/read pairs.
        UtilCalendar calMove = (UtilCalendar)calNow.clone();
        calMove.add(Calendar.DATE, -2);
        calMove.set(Calendar.HOUR_OF_DAY, 0);
        calMove.set(Calendar.MINUTE, 0);
        calMove.set(Calendar.SECOND, 0);
        calMove.set(Calendar.MILLISECOND, 0);

        if (calMove.before(mCalBegin)) {
            mCalSync = (UtilCalendar)mCalBegin.clone();
            mCalSync.set(Calendar.MINUTE, 0); // set min to 0, to sync from zero second
        } else {
            mCalSync = (UtilCalendar)calMove.clone();
        }

        while (mCalSync.before(calNow)) {
            cmdList.addBleCmd(new BleCmd(mCharacMovePrepare, BleConst.CmdType.WRITE, mCalSync.getBSTime(3), false));
            cmdList.addBleCmd(new BleCmd(mCharacMove, BleConst.CmdType.READ, null, false));

            mCalSync.add(Calendar.HOUR_OF_DAY, 1);
        }
    }

    // read for fitness
    public void readForFitness(BleCmdList cmdList) {
        // Queues a single hour-record pair for a freshly built calendar, without mCalBegin or a
        // window, so it does not depend on initBeforeSync.
        UtilCalendar calSync = new UtilCalendar(null);

        cmdList.addBleCmd(new BleCmd(mCharacRecordPrepare, BleConst.CmdType.WRITE, calSync.getBSTime(3), false));
        cmdList.addBleCmd(new BleCmd(mCharacRecord, BleConst.CmdType.READ, null, false));
    }

    // [SYNC] read callback
    public void onReadDayRecord(byte[] value) {
        // On the first day reply after initBeforeSync, logs the kind once and clears the flag.
        if (mFirstDay) {
            UtilDBG.i("Day");
            mFirstDay = false;
        }

        // keep only 10-byte records that are not all zero
        if (10 == value.length
                && !(UtilCVT.bytesAllZero(value))) {
            mDayData.add(value);
        }
    }

    public void onReadHourRecord(byte[] value) {
        if (mFirstRecord) {
            UtilDBG.i("Record");
            mFirstRecord = false;
        }

        // Hour replies are kept only when exactly 11 bytes long and not all zero; any other reply
        // is silently dropped.
        if (11 == value.length
                && !(UtilCVT.bytesAllZero(value))) {
            mRecordData.add(value);
        }
    }

    public void onReadSleepMove(byte[] value) {
        if (mFirstMove) {
            UtilDBG.i("Move");
            mFirstMove = false;
        }

        // Move replies use the same 11-byte, non-zero filter as hour records.
        if (11 == value.length
                && !(UtilCVT.bytesAllZero(value))) {
            mMoveData.add(value);
        }
    }

    /**
     * Bytes 3–6 hold the energy value and bytes 7–10 the step count, each converted by bytesToInt;
     * bytes 0–2 are not used here. Replies that fail the length or all-zero check produce no
     * callback.
     */
    public void updateFitnessMove(byte[] value) {
        if (11 == value.length
                && !(UtilCVT.bytesAllZero(value))) {

            byte[] energyArr = new byte[] {value[3], value[4], value[5], value[6]};
            int move = UtilCVT.bytesToInt(energyArr);

            byte[] stepArr = new byte[] {value[7], value[8], value[9], value[10]};
            int step = UtilCVT.bytesToInt(stepArr);

            UtilDBG.i("[DBG] CLE2MaxFitness, onRead, energy = " + move + ", step = " + step);
            mBleWrapper.onFitnessMoveUpdated(move, step);
        }
    }
}
