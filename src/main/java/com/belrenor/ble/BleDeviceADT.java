/*
 * Registers the battery, earliest, device-info, time-sync and ADT characteristics with the device,
 * then builds the command lists for reset, first pairing and data sync. Each of these steps fills
 * one BleCmdList in a fixed order, appends it to mCmdListList and calls nextCmd to start sending.
 * Subclasses supply the device-specific steps (setupDevice, startSyncADT, stopSyncADT) and set
 * mSizeOfSyncTime in their constructors. setFirstCmdListType must be called first, because
 * pairFirstTime and syncADTData take their list type from mCLTypeFirst, and syncADTData reads
 * mDeviceData.
 */
package com.belrenor.ble;

import com.ralneza.bodysensor.BleService;
import com.ralneza.bodysensor.data.DeviceData;
import com.ralneza.bodysensor.UtilCalendar;
import com.ralneza.bodysensor.UtilTZ;

import java.util.TimeZone;

abstract public class BleDeviceADT extends BleDevice {
    /**
     * Characteristics of Battery
     */
    protected final BleServiceBattery mServiceBattery;

    /**
     * Characteristics of Earliest
     */
    protected final BleServiceEarliest mServiceEarliest;

    /**
     * Characteristics of Device Info
     */
    protected final BleServiceDevInfo mCharacsDevInfo;

    /**
     * Characteristics of Time Sync
     */
    protected final BleServiceTimeSync mServiceTimeSync;

    /**
     * ADT Service
     */
    protected final BleServiceADT mServiceADT;

    /**
     * Type of the command list now running; UNKNOWN means idle, and subclasses check it before
     * queueing anything new.
     */
    protected BleConst.CmdListType mCLTypeFirst;
    protected DeviceData mDeviceData;
    /**
     * Byte size handed to writeTimeSync; it stays 0 unless a subclass constructor sets it.
     */
    protected int mSizeOfSyncTime;
    /**
     * Set by syncADTData and read again by subclasses when the sync list completes, so it must not
     * be replaced in between.
     */
    protected UtilCalendar mCalNow;
    protected TimeZone mTZLastTime;


    /**
     * Every characteristic is registered here with addCharacteristics so that callbacks can later
     * map a UUID pair back to it.
     */
    public BleDeviceADT(BleService bw, BleConst.DTYPE d) {
        super(bw, d);

        mCLTypeFirst = BleConst.CmdListType.UNKNOWN;

        mServiceBattery = new BleServiceBattery();
        addCharacteristics(mServiceBattery.mCharacBattery);

        mServiceEarliest = new BleServiceEarliest();
        addCharacteristics(mServiceEarliest.mCharacEarliest);

        mServiceTimeSync = new BleServiceTimeSync();
        addCharacteristics(mServiceTimeSync.mCharacTimeSync);

        mCharacsDevInfo = new BleServiceDevInfo();
        addCharacteristics(mCharacsDevInfo.mCharacModelNumber);
        addCharacteristics(mCharacsDevInfo.mCharacSerialNumber);
        addCharacteristics(mCharacsDevInfo.mCharacFWRevision);
        addCharacteristics(mCharacsDevInfo.mCharacHWRevision);
        addCharacteristics(mCharacsDevInfo.mCharacSWRevision);
        addCharacteristics(mCharacsDevInfo.mCharacManuName);

        mServiceADT = new BleServiceADT();
        addCharacteristics(mServiceADT.mCharacDayPrepare);
        addCharacteristics(mServiceADT.mCharacDay);
        addCharacteristics(mServiceADT.mCharacRecordPrepare);
        addCharacteristics(mServiceADT.mCharacRecord);
        addCharacteristics(mServiceADT.mCharacBackdoor);
        addCharacteristics(mServiceADT.mCharacMovePrepare);
        addCharacteristics(mServiceADT.mCharacMove);

        mCLTypeFirst = BleConst.CmdListType.UNKNOWN;
        mDeviceData = null;
    }

    /**
     * Call before pairFirstTime or syncADTData; dd is the record that reads fill in and that
     * completion handlers report.
     */
    public void setFirstCmdListType(BleConst.CmdListType clt, DeviceData dd) {
        mCLTypeFirst = clt;
        mDeviceData = dd;
    }

    public BleConst.CmdListType getFirstCmdListType() {
        return mCLTypeFirst;
    }

    /**
     * Unlike pairing and sync, this appends to the queue without clearing it and leaves
     * mCLTypeFirst unchanged; the list is typed CLE2MaxSettings.
     */
    public void resetDevice() {
        BleCmdList bcl = new BleCmdList(BleConst.CmdListType.CLE2MaxSettings);
        bcl.clearList();
        mServiceADT.writeNoKick(bcl);
        mServiceBattery.readBattery(bcl);
        mServiceADT.writeReset(bcl);
        mCmdListList.addBleCmdList(bcl);
        mCmdListList.nextCmd();
    }

    /**
     * Clears any queued lists first, so a pairing replaces pending work; the time is written in
     * the device's default zone before the earliest record is read.
     */
    protected void pairFirstTime() {
        BleCmdList bcl = new BleCmdList(mCLTypeFirst);
        bcl.clearList();
        mServiceADT.writeNoKick(bcl);
        mCharacsDevInfo.readDevInfo(bcl);

        setupDevice(bcl);

        mServiceBattery.readBattery(bcl);
        UtilCalendar cal_now = new UtilCalendar(UtilTZ.getDefaultTZ());
        mServiceTimeSync.writeTimeSync(bcl, cal_now, mSizeOfSyncTime);
        mServiceEarliest.readCmdEarlist(bcl);

        mCmdListList.clearList();
        mCmdListList.addBleCmdList(bcl);
        mCmdListList.nextCmd();
    }

    public void syncADTData() {
        BleCmdList bcl = new BleCmdList(mCLTypeFirst);
        bcl.clearList();

        // The last sync time and zone offset in minutes come from the stored record, so the
        // calendar the service uses for its record ranges is in the zone of the previous sync.
        long ll_last_sync_time = mDeviceData.getLastSyncTime();
        int time_zone_minute = mDeviceData.getLastTimezoneDiff();
        mTZLastTime = UtilTZ.getTZWithOffset(time_zone_minute);
        mCalNow = new UtilCalendar(mTZLastTime);

        // Must run before the read steps below, which are built from the state it sets up.
        mServiceADT.initBeforeSync(mCalNow, ll_last_sync_time, mTZLastTime);

        mServiceADT.writeNoKick(bcl);
        startSyncADT(bcl);

        setupDevice(bcl);

        mServiceADT.readDayRecord(bcl, mCalNow);
        mServiceADT.readHourRecord(bcl, mCalNow);
        mServiceADT.readSleepMove(bcl, mCalNow);

        mServiceBattery.readBattery(bcl);

        // The same calendar object is switched to the default zone so the device receives local
        // time; completion handlers later read its Unix time.
        mCalNow.setTimeZone(UtilTZ.getDefaultTZ());
        mServiceTimeSync.writeTimeSync(bcl, mCalNow, mSizeOfSyncTime);

        // Queued last so it runs after the time sync.
        stopSyncADT(bcl);

        mCmdListList.clearList();
        mCmdListList.addBleCmdList(bcl);
        mCmdListList.nextCmd();
    }

    protected abstract void setupDevice(BleCmdList bcl);

    protected abstract void startSyncADT(BleCmdList bcl);

    protected abstract void stopSyncADT(BleCmdList bcl);
}
