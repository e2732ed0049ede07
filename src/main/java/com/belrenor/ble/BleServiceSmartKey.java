/*
 * Subscribes to notifications from a vendor button characteristic and tells BleWrapper when a
 * notification matches the touch pattern.
 */
package com.belrenor.ble;

import java.util.UUID;

public class BleServiceSmartKey {
    // [7] Botton service
    public static final UUID UUID_S_SMART_KEY = UUID.fromString("D30F18FD-C5A4-4487-97E1-96685ADD0C6F");
    public static final UUID UUID_C_SMART_KEY = UUID.fromString("4D612AFD-7877-656C-6C00-477569646572");

    protected BleWrapper mBleWrapper = null;
    public final BleCharac mCharacSmartKey;

    public BleServiceSmartKey() {
        mBleWrapper = BleWrapper.getInstance();

        mCharacSmartKey = new BleCharac(UUID_S_SMART_KEY, UUID_C_SMART_KEY, BleConst.CHARAC_NOTIFY, true, "SmartKey");
    }

    // [SYNC] subscribe smart key callback
    public void notifySmartKey(BleCmdList cmdList) {
        cmdList.addBleCmd(new BleCmd(mCharacSmartKey, BleConst.CmdType.NOTIFY, null, true));
    }

    // smart key notify callback
    public void onNotify(byte[] value) {
        // Fires only when the first byte is 0xD8 and the second is 0x7F or 0xDE; the casts are
        // needed because Java bytes are signed. The value must hold at least two bytes.
        if ((byte) 0xD8 == value[0]
                && (((byte) 0x7F == value[1]) || ((byte) 0xDE == value[1]))) {
            mBleWrapper.onSmartKeyTouched();
        }
    }

}
