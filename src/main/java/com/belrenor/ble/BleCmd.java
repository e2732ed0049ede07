package com.belrenor.ble;

/**
 * One queued GATT operation of a BleCmdList: write the bytes, read, or turn notification on or
 * off, on one characteristic.
 */
public class BleCmd {
    final BleCharac mCharac;
    final BleConst.CmdType mCmdType;
    final byte[] mBytes;
    final boolean mNotifyEnable;

    public BleCmd(BleCharac charac, BleConst.CmdType cmdType, byte[] bytes, boolean bNotifyEnable) {
        mCharac = charac;
        mCmdType = cmdType;
        mBytes = bytes;
        mNotifyEnable = bNotifyEnable;
    }
}
