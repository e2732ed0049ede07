/*
 * Describes one GATT characteristic the device code expects, by service and characteristic UUID,
 * required property bits, a must-exist flag and a note, and holds the platform characteristic once
 * setBleCharac binds it. checkAccess logs when a mandatory one is unbound or a bound one lacks any
 * required bit.
 */
package com.belrenor.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.ralneza.bodysensor.util.UtilDBG;

import java.util.UUID;

public class BleCharac {

    final UUID mUuidService;
    final UUID mUuidCharacteristic;
    final int mProperty;
    final boolean mMustExist;
    final String mReadme;

    /**
     * Null until setBleCharac binds it; the constructor and resetBleCharac clear it, and isFound
     * reports it.
     */
    BluetoothGattCharacteristic mBleCharac;

    public BleCharac(UUID uuidS, UUID uuidC, int property, boolean bMustExist, String readme) {
        mUuidService = uuidS;
        mUuidCharacteristic = uuidC;
        mProperty = property;
        mMustExist = bMustExist;
        mReadme = readme;

        resetBleCharac();
    }

    public void setBleCharac(BluetoothGattCharacteristic charac) {
        mBleCharac = charac;
    }

    public void resetBleCharac() {
        setBleCharac(null);
    }

    public void checkAccess() {
        String strError = "";
        if (mMustExist && null == mBleCharac) {
            strError += " | mMustExist = true, but can not find mBleCharac";
        }
        // All required bits must be present: mProperty 0x0A against properties 0x02 masks to 0x02,
        // which is not 0x0A, so it is logged; extra bits on the characteristic are ignored.
        if (null != mBleCharac && (mProperty & mBleCharac.getProperties()) != mProperty) {
            strError += " | property not expected, mBleCharac.getProperties()=" + Integer.toHexString(mBleCharac.getProperties());
        }
        if (strError.length() > 0) {
            UtilDBG.e("BleCharac.checkAccess() error" + strError);
            UtilDBG.e(characToString());
        }
    }

    public boolean isFound() {
        return mBleCharac != null;
    }

    /**
     * An overload taking two UUIDs, not an override of equals(Object); both the service and the
     * characteristic UUID must match.
     */
    public boolean equals(UUID uuidS, UUID uuidC) {
        return mUuidService.equals(uuidS) && mUuidCharacteristic.equals(uuidC);
    }

    private String characToString() {
        return mUuidService.toString() + "|" +  mUuidCharacteristic.toString() + "|" + mReadme;
    }
}
