/*
 * Queues write commands to vendor settings, goal and phone-notification characteristics. Each
 * payload is either a fixed two-byte command or bytes built by BleDataWrite. Those bytes come from
 * shared preferences, the program database or phone state read when the method runs. Each method
 * appends one write to the given BleCmdList, so the order a caller uses them is the order they are
 * queued.
 */
package com.belrenor.ble;

import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.sim.PhNWrapper;

import java.util.UUID;

public class BleServiceGeneral {
    // [1] General
    public static final UUID UUID_S_GENERAL = UUID.fromString("D30F18A2-C5A4-4487-97E1-96685ADD0C6F");
    public static final UUID UUID_C_SETTINGS = UUID.fromString("4D61F061-7877-656C-6C00-477569646572");
    public static final UUID UUID_C_SET_SOS = UUID.fromString("4D61F025-7877-656C-6C00-477569646572");
    public static final UUID UUID_C_GOAL_TYPE_VALUE = UUID.fromString("4D61F024-7877-656C-6C00-477569646572");
    public static final UUID UUID_C_MISSED_CALL_SMS = UUID.fromString("4D61120D-7877-656C-6C00-477569646572");

    /**
     * Singletons are captured at construction, but their values are read only when a write method
     * runs, so payloads reflect the state at queue time.
     */
    private final SharedPrefWrapper mSharedPref = SharedPrefWrapper.getInstance();
    private final PhNWrapper mPhNWrapper = PhNWrapper.getInstance();
    private final DBProgramData mPD = DBProgramData.getInstance();

    public final BleCharac mCharacSettings;
    public final BleCharac mCharacSOS;
    public final BleCharac mCharacGoalType;
    public final BleCharac mCharacPhoneNotify;

    public BleServiceGeneral() {
        // [1] General
        mCharacSettings = new BleCharac(UUID_S_GENERAL, UUID_C_SETTINGS, BleConst.CHARAC_WRITE, true, "Settings");
        mCharacSOS = new BleCharac(UUID_S_GENERAL, UUID_C_SET_SOS, BleConst.CHARAC_WRITE, true, "SOS");
        mCharacGoalType = new BleCharac(UUID_S_GENERAL, UUID_C_GOAL_TYPE_VALUE, BleConst.CHARAC_WRITE, true, "GoalType");
        mCharacPhoneNotify = new BleCharac(UUID_S_GENERAL, UUID_C_MISSED_CALL_SMS, BleConst.CHARAC_WRITE, true, "PhoneNotify");
    }

    // [SYNC] write start sync
    public void writeStartSync(BleCmdList cmdList) {
        // writeStartSync, writeSyncSpeedUp and writeSyncSlowDown all target the settings
        // characteristic and differ only in these two bytes. The speed-up and slow-down payloads
        // share the first byte and differ in the second.
        byte[] value = new byte[]{
                (byte) 0x08,
                (byte) 0x01
        };
        cmdList.addBleCmd(new BleCmd(mCharacSettings, BleConst.CmdType.WRITE, value, false));
    }

    // [SYNC] write sync speed up
    public void writeSyncSpeedUp(BleCmdList cmdList) {
        byte[] value = new byte[]{
                (byte) 0x0D,
                (byte) 0x01
        };
        cmdList.addBleCmd(new BleCmd(mCharacSettings, BleConst.CmdType.WRITE, value, false));
    }

    // [SYNC] write sync slow down
    public void writeSyncSlowDown(BleCmdList cmdList) {
        byte[] value = new byte[]{
                (byte) 0x0D,
                (byte) 0x02
        };
        cmdList.addBleCmd(new BleCmd(mCharacSettings, BleConst.CmdType.WRITE, value, false));
    }

    // [INFO] write goal type and value
    public void writeGoalType(BleCmdList cmdList) {
        // The preference goal type is converted to its numeric value via getValue, and the goal
        // amount comes from the program database.
        byte[] value = BleDataWrite.calculateDataForGoalTypeAndValue(
                mSharedPref.getDeviceGoalType().getValue(),
                mPD.getPersonGoal(),
                false);
        cmdList.addBleCmd(new BleCmd(mCharacGoalType, BleConst.CmdType.WRITE, value, false));
    }

    // [SYNC] device setting
    public void writeSetting(BleCmdList cmdList) {
        // Settings, user info and alarm payloads all go to the same settings characteristic, so
        // only the payload content tells them apart on the device.
        byte[] value = BleDataWrite.setupDataForDevice_Unit_Language_BuzzVibrater(mSharedPref, mPD.getPersonUnit());
        cmdList.addBleCmd(new BleCmd(mCharacSettings, BleConst.CmdType.WRITE, value, false));
    }

    // [SYNC] user information including stride, weight and calories
    public void writeUserInfo(BleCmdList cmdList) {
        byte[] value = BleDataWrite.setupDataForPersonal_Stride_Weight_Calories(mPD.getPersonStride(), mPD.getPersonWeight());
        cmdList.addBleCmd(new BleCmd(mCharacSettings, BleConst.CmdType.WRITE, value, false));
    }

    // [SYNC] device alarm
    public void writeDeviceAlarm(BleCmdList cmdList) {
        byte[] value = BleDataWrite.calculateDataFor_Weekly_Task_Move_Alert(mSharedPref);
        cmdList.addBleCmd(new BleCmd(mCharacSettings, BleConst.CmdType.WRITE, value, false));
    }

    // [INFO] missed call nofification
    public void writeMissedCall(BleCmdList cmdList) {
        // The missed-call count is read when the command is queued, so the device gets that
        // snapshot even if the count changes before the write runs.
        int missedCall = mPhNWrapper.getCurrentMissedCall();
        byte[] value = BleDataWrite.calculateDataForMissedCall(missedCall, false);
        cmdList.addBleCmd(new BleCmd(mCharacPhoneNotify, BleConst.CmdType.WRITE, value, false));
    }

    // [INFO] missed SMS nofification
    public void writeMissedSMS(BleCmdList cmdList) {
        // Same snapshot rule as writeMissedCall, for the missed SMS count, sent to the same
        // notification characteristic.
        int missedSMS = mPhNWrapper.getCurrentMissedSMS();
        byte[] value = BleDataWrite.calculateDataForMissedSMS(missedSMS, false);
        cmdList.addBleCmd(new BleCmd(mCharacPhoneNotify, BleConst.CmdType.WRITE, value, false));
    }
}
