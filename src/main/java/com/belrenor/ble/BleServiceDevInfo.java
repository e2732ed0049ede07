/*
 * Declares the six standard Device Information characteristics and queues reads for all of them in
 * one fixed order: model number, serial number, firmware, hardware and software revision, then
 * manufacturer name. Only the reads are queued here; this class has no reply handling, so the
 * values come back through whatever processes the command list.
 */
package com.belrenor.ble;

import java.util.UUID;

public class BleServiceDevInfo {
    // [3] Dev Info
    public static final UUID UUID_S_DEVICE_INFO = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_C_MODEL_NUMBER = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_C_SERIAL_NUMBER = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_C_FW_REVISION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_C_HW_REVISION = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_C_SW_REVISION = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_C_MANU_NAME = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");

    public final BleCharac mCharacModelNumber;
    public final BleCharac mCharacSerialNumber;
    public final BleCharac mCharacFWRevision;
    public final BleCharac mCharacHWRevision;
    public final BleCharac mCharacSWRevision;
    public final BleCharac mCharacManuName;

    /**
     * All six are read-only. Each is built with the same false flag as the battery characteristic,
     * while the vendor characteristics in this package pass true.
     */
    public BleServiceDevInfo() {
        // [1] Dev Info
        mCharacModelNumber = new BleCharac(UUID_S_DEVICE_INFO,
                UUID_C_MODEL_NUMBER, BleConst.CHARAC_READ, false, "ModelNumber");
        mCharacSerialNumber = new BleCharac(UUID_S_DEVICE_INFO,
                UUID_C_SERIAL_NUMBER, BleConst.CHARAC_READ, false, "SerialNumber");
        mCharacFWRevision = new BleCharac(UUID_S_DEVICE_INFO,
                UUID_C_FW_REVISION, BleConst.CHARAC_READ, false, "FWRevision");
        mCharacHWRevision = new BleCharac(UUID_S_DEVICE_INFO,
                UUID_C_HW_REVISION, BleConst.CHARAC_READ, false, "HWRevision");
        mCharacSWRevision = new BleCharac(UUID_S_DEVICE_INFO,
                UUID_C_SW_REVISION, BleConst.CHARAC_READ, false, "SWRevision");
        mCharacManuName = new BleCharac(UUID_S_DEVICE_INFO,
                UUID_C_MANU_NAME, BleConst.CHARAC_READ, false, "ManuName");
    }

    // [SYNC] read Device information
    public void readDevInfo(BleCmdList cmdList) {
        // [1] model number
        cmdList.addBleCmd(new BleCmd(mCharacModelNumber, BleConst.CmdType.READ,
                null, false));

        // [2] serial number
        cmdList.addBleCmd(new BleCmd(mCharacSerialNumber, BleConst.CmdType.READ,
                null, false));

        // [3] firmware revision
        cmdList.addBleCmd(new BleCmd(mCharacFWRevision, BleConst.CmdType.READ,
                null, false));

        // [4] hardware revision
        cmdList.addBleCmd(new BleCmd(mCharacHWRevision, BleConst.CmdType.READ,
                null, false));

        // [5] software revision
        cmdList.addBleCmd(new BleCmd(mCharacSWRevision, BleConst.CmdType.READ,
                null, false));

        // [6] manufacture name
        cmdList.addBleCmd(new BleCmd(mCharacManuName, BleConst.CmdType.READ,
                null, false));
    }
}
