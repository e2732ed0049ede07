/*
 * Reads the standard Bluetooth battery level characteristic and stores the result on a DeviceData.
 */
package com.belrenor.ble;

import com.ralneza.bodysensor.data.DeviceData;
import com.ralneza.bodysensor.util.UtilCVT;

import java.util.UUID;

public class BleServiceBattery {
    // [2] Battery Service
    public static final UUID UUID_S_BATTERY = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_C_BATTERY = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    public final BleCharac mCharacBattery;

    public BleServiceBattery() {
        mCharacBattery = new BleCharac( UUID_S_BATTERY,
                UUID_C_BATTERY, BleConst.CHARAC_READ, false, "Battery");
    }

    // [SYNC] read battery
    public void readBattery(BleCmdList cmdList) {
        cmdList.addBleCmd(new BleCmd(mCharacBattery, BleConst.CmdType.READ, null, false));
    }

    /**
     * A one-byte reply is converted with bytesToInt. Any other length, including an empty reply,
     * is recorded as 100 instead of being parsed.
     */
    public void onRead(byte[] value, DeviceData device) {
        if (1 != value.length) {
            device.setBattery(100);
        } else {
            device.setBattery(UtilCVT.bytesToInt(value));
        }
    }
}
