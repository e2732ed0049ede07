/*
 * Reads one vendor characteristic and turns its reply into the device's last sync time and
 * timezone offset on a DeviceData.
 */
package com.belrenor.ble;

import com.ralneza.bodysensor.data.DeviceData;
import com.ralneza.bodysensor.util.UtilCVT;
import com.ralneza.bodysensor.UtilCalendar;
import com.ralneza.bodysensor.UtilTZ;

import java.util.UUID;

public class BleServiceEarliest {
    // [1] Earliest
    public static final UUID UUID_S_EARLIEST = UUID.fromString("d30f18a1-c5a4-4487-97e1-96685add0c6f");
    public static final UUID UUID_C_EARLIEST = UUID.fromString("4D61F010-7877-656C-6C00-477569646572");

    public final BleCharac mCharacEarliest;

    public BleServiceEarliest() {
        mCharacEarliest = new BleCharac(UUID_S_EARLIEST,
                UUID_C_EARLIEST, BleConst.CHARAC_READ, true, "Earliest");
    }

    // [SYNC] read earliest command
    public void readCmdEarlist(BleCmdList cmdList) {
        cmdList.addBleCmd(new BleCmd(mCharacEarliest, BleConst.CmdType.READ, null, false));
    }

    /**
     * An all-zero reply is not parsed; the current time in the default zone is stored instead.
     * Otherwise UtilCalendar parses the bytes in the default zone. Both branches store the default
     * raw offset, so only the sync time differs between them.
     */
    public void onRead(byte[] value, DeviceData device) {
        if (UtilCVT.bytesAllZero(value)) {
            UtilCalendar calNow = new UtilCalendar(UtilTZ.getDefaultTZ());
            device.setLastSyncTime(calNow.getUnixTime());
            device.setLastTimezoneDiff(UtilTZ.getDefaultRawOffset());
        } else {
            UtilCalendar cal = new UtilCalendar(value, UtilTZ.getDefaultTZ());
            device.setLastSyncTime(cal.getUnixTime());
            device.setLastTimezoneDiff(UtilTZ.getDefaultRawOffset());
        }
    }
}
