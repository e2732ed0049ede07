/*
 * Drives an energy capsule over BLE through one of two command lists: pairing, which gathers
 * device-info strings, battery and earliest-record values into mDeviceData, and sync, which feeds
 * day, hour and sleep-move records into mServiceADT. mCLTypeFirst selects the list when services
 * are discovered and routes each read value. Every write, read and descriptor-write callback
 * advances mCmdListList by one command. When a list completes, the result goes to mBleWrapper,
 * mCLTypeFirst is reset, and after the last list the queue is cleared and the link dropped.
 */
package com.belrenor.ble;

import com.ralneza.bodysensor.BleService;
import com.ralneza.bodysensor.util.UtilDBG;
import com.ralneza.bodysensor.UtilTZ;

import java.util.UUID;

public class BleDeviceEC extends BleDeviceADT {
    public static final UUID UUID_EC_FIRST_PAIR = UUID.fromString("00004c2d-0000-1000-8000-00805f9b34fb");

    public BleDeviceEC(BleService service) {
        super(service, BleConst.DTYPE.ENERGY_CAPSULE);
        // Assigned after the superclass constructor runs, so this value replaces whatever that
        // constructor left in the field.
        mSizeOfSyncTime = BleConst.SIZE_SYNC_TIME_EC;
    }

    @Override
    void onDiscovered() {
        // mCLTypeFirst must be set before discovery; any other value only logs, and no command
        // list is started.
        if (mCLTypeFirst == BleConst.CmdListType.CLECPair) {
            pairFirstTime();
        } else if (mCLTypeFirst == BleConst.CmdListType.CLECSync) {
            syncADTData();
        } else {
            UtilDBG.e("BleDeviceEC, onDiscovered, unexpected mCLTypeFirst");
        }
    }

    @Override
    protected void setupDevice(BleCmdList cmdList) {
        // not implemented
    }


    @Override
    protected void startSyncADT(BleCmdList cmdList) {
        // not implemented
    }

    @Override
    protected void stopSyncADT(BleCmdList cmdList) {
        // not implemented
    }

    @Override
    void onWrite(UUID suuid, UUID cuuid) {
        // Write and descriptor-write callbacks carry no data here, so each one simply moves on to
        // the next queued command.
        mCmdListList.nextCmd();
    }

    @Override
    void onRead(UUID suuid, UUID cuuid, byte[] value) {
        BleCharac charac = findCharac(suuid, cuuid);
        if (mCLTypeFirst == BleConst.CmdListType.CLECPair) {
            if (charac == null) {
                UtilDBG.e("BleDeviceEC, onRead, charac null");
            } else if (charac.mUuidService == BleServiceDevInfo.UUID_S_DEVICE_INFO) {
                // drop the trailing byte of the device info string
                byte[] buf = new byte[value.length-1];
                // Keeps all but the last byte: a 6-byte value yields a 5-byte buf. The value must
                // hold at least one byte, because a zero-length value gives an array size of -1.
                System.arraycopy(value, 0, buf, 0, buf.length);
                if (charac == mCharacsDevInfo.mCharacModelNumber) {
                    // new String(byte[]) decodes with the platform default charset.
                    mDeviceData.setDevModelNumber(new String(buf));
                } else if (charac == mCharacsDevInfo.mCharacSerialNumber) {
                    mDeviceData.setDevSerialNumber(new String(buf));
                } else if (charac == mCharacsDevInfo.mCharacFWRevision) {
                    mDeviceData.setDevFWRev(new String(buf));
                } else if (charac == mCharacsDevInfo.mCharacHWRevision) {
                    mDeviceData.setDevHWRev(new String(buf));
                } else if (charac == mCharacsDevInfo.mCharacSWRevision) {
                    mDeviceData.setDevSWRev(new String(buf));
                } else if (charac == mCharacsDevInfo.mCharacManuName) {
                    mDeviceData.setDevManuName(new String(buf));
                }
            } else if (charac == mServiceBattery.mCharacBattery) {
                mServiceBattery.onRead(value, mDeviceData);
            } else if (charac == mServiceEarliest.mCharacEarliest) {
                mServiceEarliest.onRead(value, mDeviceData);
            }
        } else if (mCLTypeFirst == BleConst.CmdListType.CLECSync) {
            if (charac == mServiceADT.mCharacDay) {
                mServiceADT.onReadDayRecord(value);
            } else if (charac == mServiceADT.mCharacRecord) {
                mServiceADT.onReadHourRecord(value);
            } else if (charac == mServiceADT.mCharacMove) {
                mServiceADT.onReadSleepMove(value);
            } else if (charac == mServiceBattery.mCharacBattery) {
                mServiceBattery.onRead(value, mDeviceData);
            }
            // Progress is reported after every read in the sync list, including reads that match
            // none of the characteristics above.
            mBleWrapper.syncProgress(mCmdListList.getCmdListProgress(BleConst.CmdListType.CLECSync));
        } else {
            UtilDBG.e("BleDeviceEC, onRead, unexpected mCLTypeFirst");
        }

        // Runs after every branch, including null or unmatched characteristics and an unexpected
        // list type, so the queue keeps moving.
        mCmdListList.nextCmd();
    }

    @Override
    void onChanged(UUID suuid, UUID cuuid, byte[] value) {
    }

    @Override
    void onDesWrite(UUID suuid, UUID cuuid, int status) {
        mCmdListList.nextCmd();
    }

    @Override
    void onCmdListComplete(BleCmdList cmdList, boolean is_last) {
        boolean bDisconnect = false;

        switch(cmdList.getType()) {
            case CLECPair: {
                mDeviceData.setDisplayName(getBluetoothDeviceName());
                mDeviceData.setDevDeviceName(getBluetoothDeviceName());
                mDeviceData.setDeviceType(BleConst.DTYPE.ENERGY_CAPSULE.getValue());
                bDisconnect = true;
                mBleWrapper.pairSuccess(mDeviceData);
            }
            break;

            case CLECSync: {
                mDeviceData.setLastSyncTime(mCalNow.getUnixTime());
                mDeviceData.setLastTimezoneDiff(UtilTZ.getDefaultRawOffset());
                bDisconnect = true;
                // getRawOffset() is in milliseconds, so dividing by 1000 and then by 60 gives
                // minutes. For example, 32400000 ms becomes 540, and integer division truncates
                // any leftover seconds.
                mBleWrapper.syncSuccess(mDeviceData, mServiceADT.mDayData, mServiceADT.mRecordData,
                        mServiceADT.mMoveData, mTZLastTime.getRawOffset()/1000/60);
            }
            break;

            default: {
                UtilDBG.e("BleDeviceEC, onCmdListComplete, unexpected cmd list type");
            }
        };

        // Cleared after each list, so later callbacks only route data after a new list type has
        // been set.
        mCLTypeFirst = BleConst.CmdListType.UNKNOWN;

        // Disconnection waits for the last list, and bDisconnect is set only for the pair and sync
        // types.
        if (is_last) {
            mCmdListList.clearList();
            if (bDisconnect) {
                disconnectIt();
            }
        }
    }

    @Override
    void onDisconnected() {
    }

    @Override
    void onReadRssi(int rssi, int status) {
    }

}
