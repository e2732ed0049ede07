/*
 * Writes a one-byte alert level to the standard Link Loss service, taken from BleWrapper's
 * out-of-range setting.
 */
package com.belrenor.ble;

import java.util.UUID;

public class BleServiceLinkLoss {
    // [9] Link loss alert
    public static final UUID UUID_S_LINK_LOSS_ALERT = UUID.fromString("00001803-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_C_ALERT_LEVEL = UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb");

    private BleWrapper mBleWrapper = null;
    public final BleCharac mCharacLinkLoss;

    public BleServiceLinkLoss() {
        mBleWrapper = BleWrapper.getInstance();

        mCharacLinkLoss = new BleCharac(UUID_S_LINK_LOSS_ALERT,
                UUID_C_ALERT_LEVEL, BleConst.CHARAC_WRITE, true, "LinkLossAlert");
    }

    /**
     * The setting is read when the command is queued: enabled writes 0x01, disabled writes 0x00. A
     * later change takes effect only if this is queued again.
     */
    public void wrtieLinkLoss(BleCmdList cmdList) {
        byte[] value = new byte[1];
        if (mBleWrapper.isEnableOutOfRange()) {
            value[0] = (byte) 0x01;
        } else {
            value[0] = (byte) 0x00;
        }
        cmdList.addBleCmd(new BleCmd(mCharacLinkLoss, BleConst.CmdType.WRITE, value, false));
    }
}
