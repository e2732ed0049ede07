/*
 * Queues a single write of the current time to the vendor time-sync characteristic.
 */
package com.belrenor.ble;

import com.ralneza.bodysensor.UtilCalendar;

import java.util.UUID;

public class BleServiceTimeSync {
    // [1] Time sync
    public static final UUID UUID_S_TIMESYNC = UUID.fromString("d30f18a0-c5a4-4487-97e1-96685add0c6f");
    public static final UUID UUID_C_TIMESYNC = UUID.fromString("4D61F000-7877-656C-6C00-477569646572");

    public final BleCharac mCharacTimeSync;

    public BleServiceTimeSync() {
        mCharacTimeSync = new BleCharac(UUID_S_TIMESYNC,
                UUID_C_TIMESYNC, BleConst.CHARAC_WRITE, true, "TimeSync");
    }

    // [SYNC] time sync
    public void writeTimeSync(BleCmdList cmdList, UtilCalendar calNow, int sizeOfTime) {
        // sizeOfTime is passed straight to getBSTime. Elsewhere in this package, 2 is used for day
        // prepares and 3 for hour prepares.
        cmdList.addBleCmd(new BleCmd(mCharacTimeSync, BleConst.CmdType.WRITE, calNow.getBSTime(sizeOfTime), false));
    }
}
