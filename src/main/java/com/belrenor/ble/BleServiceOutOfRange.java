/*
 * Declares the Immediate Alert service's alert level characteristic as writable. This class has no
 * methods, so any write to mCharacOutOfRange must be built elsewhere.
 */
package com.belrenor.ble;

import java.util.UUID;

public class BleServiceOutOfRange {
    // [8] Immediate alert service
    public static final UUID UUID_S_IMMEDIATE_ALERT = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_C_ALERT_LEVEL = UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb");

    public final BleCharac mCharacOutOfRange;

    public BleServiceOutOfRange() {
        mCharacOutOfRange = new BleCharac(UUID_S_IMMEDIATE_ALERT,
                UUID_C_ALERT_LEVEL, BleConst.CHARAC_WRITE, true, "OutOfRange");
    }
}
