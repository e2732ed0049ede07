/*
 * Drives a watch of type POWER_WATCH, adding smart-key, link-loss, out-of-range and general
 * characteristics to those of BleDeviceADT. Public setup calls and the battery timer each queue a
 * command list only when mCLTypeFirst is UNKNOWN, checked under mObjWaitCB, so at most one list
 * they start runs at a time. Write, read and descriptor callbacks call nextCmd to send the
 * following command, and onRead routes each value by the running list type. onCmdListComplete
 * reports pair or sync results, returns mCLTypeFirst to UNKNOWN or to the next list's type, and
 * after the last list starts RSSI polling and the periodic battery read. Out-of-range is reported
 * from RSSI readings or from a disconnect, depending on the wrapper's mode.
 */
package com.belrenor.ble;

import com.ralneza.bodysensor.BleService;
import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.sim.PhNWrapper;
import com.ralneza.bodysensor.util.UtilCVT;
import com.ralneza.bodysensor.util.UtilDBG;
import com.ralneza.bodysensor.UtilTZ;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BleDeviceE2Max extends BleDeviceADT {
    /**
     * Characteristics of Link Loss
     */
    private final BleServiceLinkLoss mServiceLinkLoss;

    /**
     * Characteristics of Out of Range
     */
    private final BleServiceOutOfRange mServiceOutOfRange;

    /**
     * Mx Services of General
     */
    private final BleServiceGeneral mServiceGeneral;

    /**
     * Characteristics of Smart Key
     */
    private final BleServiceSmartKey mServiceSmartKey;

    private final SharedPrefWrapper mSharedPref;

    private final PhNWrapper mPhNWrapper;

    /**
     * Both timer fields are null when no battery polling is scheduled; startTimerTaskReadBattery
     * tests the task field to avoid scheduling twice.
     */
    private TimerTask mTimerTaskReadDeviceBattery;
    private Timer mTimerReadDeviceBattery;

    /**
     * Counts consecutive RSSI readings below the threshold; a reading at or above it resets the
     * count.
     */
    private int mCountOutOfRange = 0;
    /**
     * Ensures onBatteryTooLow fires once; nothing in this class clears it again.
     */
    private  boolean mIsLowBattery = false;

    private final DBProgramData mPD;

    /**
     * UUID for E2MAX First Pair Servent
     */
    public static final UUID UUID_E2MAX_FIRST_PAIR = UUID.fromString("00001a2b-0000-1000-8000-00805f9b34fb");

    public BleDeviceE2Max(BleService bw) {
        super(bw, BleConst.DTYPE.POWER_WATCH);
        mSharedPref = SharedPrefWrapper.getInstance();
        mPhNWrapper = PhNWrapper.getInstance();
        mPD = DBProgramData.getInstance();

        mServiceSmartKey = new BleServiceSmartKey();
        addCharacteristics(mServiceSmartKey.mCharacSmartKey);

        mServiceLinkLoss = new BleServiceLinkLoss();
        addCharacteristics(mServiceLinkLoss.mCharacLinkLoss);

        mServiceOutOfRange = new BleServiceOutOfRange();
        addCharacteristics(mServiceOutOfRange.mCharacOutOfRange);

        mServiceGeneral = new BleServiceGeneral();
        addCharacteristics(mServiceGeneral.mCharacSettings);
        addCharacteristics(mServiceGeneral.mCharacSOS);
        addCharacteristics(mServiceGeneral.mCharacGoalType);
        addCharacteristics(mServiceGeneral.mCharacPhoneNotify);

        // Time-sync size used by pairFirstTime and syncADTData for this model.
        mSizeOfSyncTime = BleConst.SIZE_SYNC_TIME_E2MAX;
    }

    /**
     * Queues a single write as its own CLE2MaxSettings list, replacing the queue, but only when no
     * list is running; otherwise the write is not queued and the caller is not told.
     */
    private void writeCharacByOne(BleCharac bc, byte[] data) {
        synchronized (mObjWaitCB) {
            if(mCLTypeFirst == BleConst.CmdListType.UNKNOWN) {
                mCLTypeFirst = BleConst.CmdListType.CLE2MaxSettings;
                BleCmdList bclSetting = new BleCmdList(BleConst.CmdListType.CLE2MaxSettings);
                bclSetting.clearList();
                bclSetting.addBleCmd(new BleCmd(bc, BleConst.CmdType.WRITE, data, false));
                mCmdListList.clearList();
                mCmdListList.addBleCmdList(bclSetting);
                mCmdListList.nextCmd();
            }
        }
    }

    public void setupLinkLoss(byte[] data) {
        writeCharacByOne(mServiceLinkLoss.mCharacLinkLoss, data);
    }

    public void setupOutOfRange(byte[] data) {
        writeCharacByOne(mServiceOutOfRange.mCharacOutOfRange, data);
    }

    /**
     * Writes raw bytes to the settings characteristic only; distinct from the protected
     * setupDevice(BleCmdList) that queues the full setup sequence.
     */
    public void setupDevice(byte[] data) {
        writeCharacByOne(mServiceGeneral.mCharacSettings, data);
    }

    public void setupSOS(byte[] data) {
        writeCharacByOne(mServiceGeneral.mCharacSOS, data);
    }

    public void setupGoalType(byte[] data) {
        writeCharacByOne(mServiceGeneral.mCharacGoalType, data);
    }

    public void setupPhoneNotify(byte[] data) {
        writeCharacByOne(mServiceGeneral.mCharacPhoneNotify, data);
    }

    /**
     * Both payloads go to the phone-notify characteristic, call first then SMS; a null payload is
     * skipped, and with both null the list is queued empty.
     */
    public void setupMissedCallAndSMS(byte[] data_call, byte[] data_sms) {
        synchronized (mObjWaitCB) {
            if(mCLTypeFirst == BleConst.CmdListType.UNKNOWN) {
                mCLTypeFirst = BleConst.CmdListType.CLE2MaxSettings;
                BleCmdList bcl = new BleCmdList(BleConst.CmdListType.CLE2MaxSettings);
                bcl.clearList();

                if(data_call != null) {
                    bcl.addBleCmd(new BleCmd(mServiceGeneral.mCharacPhoneNotify, BleConst.CmdType.WRITE, data_call, false));
                }
                if(data_sms != null) {
                    bcl.addBleCmd(new BleCmd(mServiceGeneral.mCharacPhoneNotify, BleConst.CmdType.WRITE, data_sms, false));
                }
                mCmdListList.clearList();
                mCmdListList.addBleCmdList(bcl);
                mCmdListList.nextCmd();
            }
        }
    }

    /**
     * Runs only when is_freq is true and the device is idle; onRead then passes record values to
     * updateFitnessMove because the list type is CLE2MaxFitness.
     */
    public void syncForFitness(boolean is_freq) {
        synchronized (mObjWaitCB) {
            if(!is_freq || mCLTypeFirst != BleConst.CmdListType.UNKNOWN) {
                return;
            }
            mCLTypeFirst = BleConst.CmdListType.CLE2MaxFitness;
            BleCmdList bcl = new BleCmdList(mCLTypeFirst);
            bcl.clearList();
            mServiceADT.readForFitness(bcl);
            mCmdListList.clearList();
            mCmdListList.addBleCmdList(bcl);
            mCmdListList.nextCmd();
        }
    }

    /**
     * The first run is immediate (delay 0) and then repeats every INTERVAL_READ_BATTERY; each run
     * stops polling once disconnected and skips while a list or command is pending, so a battery
     * read never interrupts other traffic.
     */
    private void startTimerTaskReadBattery() {
        if(mTimerTaskReadDeviceBattery == null) {
            mTimerTaskReadDeviceBattery = new TimerTask() {
                @Override
                public void run() {
                    if(isDisconnected()) {
                        stopTimerTaskReadBattery();
                        return;
                    }
                    synchronized (mObjWaitCB) {
                        if(!isReady() || mCLTypeFirst != BleConst.CmdListType.UNKNOWN) {
                            return;
                        }

                        // A non-null current command means a command is still pending even when
                        // mCLTypeFirst is UNKNOWN.
                        BleCmd bc = mCmdListList.currentCmd();
                        if(bc != null) {
                            return;
                        }
                        mCLTypeFirst = BleConst.CmdListType.CLE2MaxBattery;
                        BleCmdList bcl = new BleCmdList(mCLTypeFirst);
                        bcl.clearList();
                        mServiceBattery.readBattery(bcl);
                        mCmdListList.clearList();
                        mCmdListList.addBleCmdList(bcl);
                        mCmdListList.nextCmd();
                    }


                }
            };

            mTimerReadDeviceBattery = new Timer();
            mTimerReadDeviceBattery.schedule(mTimerTaskReadDeviceBattery, 0, BleConst.INTERVAL_READ_BATTERY);
        }
    }

    /**
     * Cancels the task and the timer and purges it; nulling both fields lets
     * startTimerTaskReadBattery schedule anew.
     */
    private void stopTimerTaskReadBattery() {
        if(mTimerTaskReadDeviceBattery!=null) {
            mTimerTaskReadDeviceBattery.cancel();
            mTimerTaskReadDeviceBattery = null;
        }

        if(mTimerReadDeviceBattery != null) {
            mTimerReadDeviceBattery.cancel();
            mTimerReadDeviceBattery.purge();
            mTimerReadDeviceBattery = null;
        }
    }

    /**
     * Reconnect sends only the setup sequence, with no reads, so onRead has nothing list-specific
     * to route.
     */
    private void autoConnect() {
        BleCmdList bcl = new BleCmdList(BleConst.CmdListType.CLE2MaxAutoConnect);
        bcl.clearList();

        setupDevice(bcl);

        mCmdListList.clearList();
        mCmdListList.addBleCmdList(bcl);
        mCmdListList.nextCmd();
    }

    /**
     * Shared by pairing, sync and auto-connect; enables smart-key notification after the link-loss
     * write.
     */
    @Override
    protected void setupDevice(BleCmdList bcl) {
        mServiceGeneral.writeGoalType(bcl);
        mServiceGeneral.writeSetting(bcl);
        mServiceGeneral.writeUserInfo(bcl);
        mServiceGeneral.writeDeviceAlarm(bcl);
        mServiceGeneral.writeMissedCall(bcl);
        mServiceGeneral.writeMissedSMS(bcl);

        mServiceLinkLoss.wrtieLinkLoss(bcl);
        mServiceSmartKey.notifySmartKey(bcl);
    }

    /**
     * Queued right after the no-kick write in syncADTData, ahead of setup and the record reads.
     */
    @Override
    protected void startSyncADT(BleCmdList bcl) {
        mServiceGeneral.writeStartSync(bcl);
        mServiceGeneral.writeSyncSpeedUp(bcl);
    }

    @Override
    protected void stopSyncADT(BleCmdList bcl) {
        mServiceGeneral.writeSyncSlowDown(bcl);
    }

    /**
     * mCLTypeFirst must already hold Pair, Sync or AutoConnect from setFirstCmdListType; any other
     * value only logs an error and queues nothing.
     */
    @Override
    void onDiscovered() {
        UtilDBG.i("[MORGAN] BleDeviceE2Max > onDiscovered : call = "+mPhNWrapper.getCurrentMissedCall()+", sms = "+mPhNWrapper.getCurrentMissedSMS());

        if(mCLTypeFirst==BleConst.CmdListType.CLE2MaxPair) {
            pairFirstTime();
        }
        else if (mCLTypeFirst==BleConst.CmdListType.CLE2MaxSync) {
            syncADTData();
        }
        else if (mCLTypeFirst==BleConst.CmdListType.CLE2MaxAutoConnect) {
            autoConnect();
        }
        else {
            UtilDBG.e("BleDeviceE2Max, onDiscovered, unexpected mCLTypeFirst");
        }
    }

    @Override
    void onWrite(UUID u1, UUID u2) {
        BleCharac bc = findCharac(u1, u2);
        UtilDBG.i("[MORGAN] BleDeviceE2Max > onWrite : "+bc.mReadme);
        mCmdListList.nextCmd();
        return;
    }

    @Override
    void onRead(UUID u1, UUID u2, byte[] value) {
        BleCharac bc = findCharac(u1, u2);

        if(mCLTypeFirst==BleConst.CmdListType.CLE2MaxPair) {
            if(bc==null) {
                UtilDBG.e("BleDeviceE2Max, onRead, charac null");
            }
            else if(bc.mUuidService==BleServiceDevInfo.UUID_S_DEVICE_INFO) {
                // Drops the last byte of the value before building the string, e.g. 6 bytes yield
                // a 5-character string in the platform default charset.
                byte[] info = new byte[value.length - 1];
                System.arraycopy(value, 0, info, 0, info.length);
                if(bc==mCharacsDevInfo.mCharacModelNumber) {
                    mDeviceData.setDevModelNumber(new String(info));
                }
                else if(bc==mCharacsDevInfo.mCharacSerialNumber) {
                    mDeviceData.setDevSerialNumber(new String(info));
                }
                else if(bc==mCharacsDevInfo.mCharacFWRevision) {
                    mDeviceData.setDevFWRev(new String(info));
                }
                else if(bc==mCharacsDevInfo.mCharacHWRevision) {
                    mDeviceData.setDevHWRev(new String(info));
                }
                else if(bc==mCharacsDevInfo.mCharacSWRevision) {
                    mDeviceData.setDevSWRev(new String(info));
                }
                else if(bc==mCharacsDevInfo.mCharacManuName) {
                    mDeviceData.setDevManuName(new String(info));
                }
            }
            else if(bc==mServiceBattery.mCharacBattery) {
                mServiceBattery.onRead(value, mDeviceData);
            }
            else if(bc==mServiceEarliest.mCharacEarliest) {
                mServiceEarliest.onRead(value, mDeviceData);
            }
        }
        else if(mCLTypeFirst==BleConst.CmdListType.CLE2MaxSync) {
            if(bc==mServiceADT.mCharacDay) {
                mServiceADT.onReadDayRecord(value);
            }
            else if(bc==mServiceADT.mCharacRecord) {
                mServiceADT.onReadHourRecord(value);
            }
            else if(bc==mServiceADT.mCharacMove) {
                mServiceADT.onReadSleepMove(value);
            }
            else if(bc==mServiceBattery.mCharacBattery) {
                mServiceBattery.onRead(value, mDeviceData);
            }
            // Every read during a sync reports the sync list's progress, including the battery
            // read.
            mBleWrapper.syncProgress(mCmdListList.getCmdListProgress(BleConst.CmdListType.CLE2MaxSync));
        }
        else if(mCLTypeFirst==BleConst.CmdListType.CLE2MaxFitness) {
            if(bc==mServiceADT.mCharacRecord) {
                mServiceADT.updateFitnessMove(value);
            }
        }
        else if(mCLTypeFirst==BleConst.CmdListType.CLE2MaxBattery) {
            // Only single-byte values are taken; a reading at or below
            // BT_DEVICE_THRESHOLD_LOW_BATTERY raises the low-battery event once.
            if(bc==mServiceBattery.mCharacBattery && value.length==1) {
                int battery = UtilCVT.bytesToInt(value);

                UtilDBG.i("BleDeviceE2Max, onRead, battery = "+ battery);

                if(mDeviceData != null) {
                    mDeviceData.setBattery(battery);
                }
                if(battery<=BleConst.BT_DEVICE_THRESHOLD_LOW_BATTERY) {
                    if(mIsLowBattery==false) {
                        mBleWrapper.onBatteryTooLow();
                        mIsLowBattery = true;
                    }
                }
            }
        }
        else {
            UtilDBG.e("BleDeviceE2Max, onRead, unexpected mCLTypeFirst");
        }

        // Advances after every read, whichever branch matched, so an unmatched read does not stall
        // the queue.
        mCmdListList.nextCmd();
        return;
    }

    @Override
    void onChanged(UUID u1, UUID u2, byte[] value) {
        // Notifications are not part of the command queue, so this does not call nextCmd; only
        // smart-key values are handled.
        BleCharac bc = findCharac(u1, u2);

        if(bc==mServiceSmartKey.mCharacSmartKey) {
            mServiceSmartKey.onNotify(value);
        }
    }

    /**
     * A finished descriptor write advances the queue just as a characteristic write does.
     */
    @Override
    void onDesWrite(UUID u1, UUID u2, int status) {
        mCmdListList.nextCmd();
        return;
    }

    /**
     * Runs when one list finishes; is_last tells whether the queue has no further list.
     */
    @Override
    void onCmdListComplete(BleCmdList bcl, boolean is_last) {
        switch (bcl.getType()) {
            case CLE2MaxPair:
                mDeviceData.setDisplayName(getBluetoothDeviceName());
                mDeviceData.setDevDeviceName(getBluetoothDeviceName());
                mDeviceData.setDeviceType(BleConst.DTYPE.POWER_WATCH.getValue());

                mBleWrapper.pairSuccess(mDeviceData);
                break;
            case CLE2MaxSync:
                // Stores the calendar's time, now in the default zone, and the default raw offset
                // for the next sync.
                mDeviceData.setLastSyncTime(mCalNow.getUnixTime());
                mDeviceData.setLastTimezoneDiff(UtilTZ.getDefaultRawOffset());

                mBleWrapper.syncSuccess(mDeviceData, mServiceADT.mDayData, mServiceADT.mRecordData, mServiceADT.mMoveData,
                        mTZLastTime.getRawOffset()/1000/60);
                break;
            case CLE2MaxAutoConnect:
            case CLE2MaxSettings:
            case CLE2MaxFitness:
                break;
            case CLE2MaxBattery:
                if (mDeviceData != null) {
                    mPD.updateDeviceData(mDeviceData);
                }
                break;
            default:
                UtilDBG.e("BleDeviceE2Max, onCmdListComplete, unexpected cmd list type");
                break;
        }
        // Returning to UNKNOWN lets setup calls and the battery timer start new lists; if another
        // list follows, its type is restored below so onRead routes its values correctly.
        mCLTypeFirst = BleConst.CmdListType.UNKNOWN;

        if(is_last) {
            mCmdListList.clearList();
            // RSSI polling is only used in out-of-range mode 1
            readRemoteRssi(mBleWrapper.isEnableOutOfRange() &&
                    mBleWrapper.getOutOfRangeMode() == 1);

            // Polling starts only after the last list; repeated calls do nothing while a task
            // exists.
            startTimerTaskReadBattery();
        }
        else {
            BleCmdList bcl_next = mCmdListList.getNextCmdList();
            if(bcl_next != null) {
                mCLTypeFirst = bcl_next.getType();
            }

        }
    }

    @Override
    void onReadRssi(int rssi, int status) {
        int th = mBleWrapper.getOutOfRangeThreshold();
        UtilDBG.i("BleDeviceE2Max > onReadRssi > rssi : "+rssi+", status : "+status+", threshold : "+th);

        // With a threshold of -80, four readings of -85 in a row report out of range on the fourth
        // and on each weak reading after it; one reading of -80 resets the count and reports in
        // range.
        if(rssi < th){
            mCountOutOfRange++;
            if(mCountOutOfRange>3) {   // Report only after more than 3 consecutive weak readings.
                mBleWrapper.onDeviceOutOfRange(true, false);
            }
        }
        else{
            mCountOutOfRange = 0;
            mBleWrapper.onDeviceOutOfRange(false, false);
        }
    }

    /**
     * The battery timer is not stopped here; its next run sees isDisconnected and stops itself.
     */
    @Override
    void onDisconnected() {
        // In out-of-range mode 0 a disconnect counts as out of range
        if(mBleWrapper.isEnableOutOfRange() &&
                mBleWrapper.getOutOfRangeMode() == 0) {
            mBleWrapper.onDeviceOutOfRange(true, true);
        }
    }
}
