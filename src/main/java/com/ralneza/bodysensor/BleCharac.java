/*
 * Describes one expected GATT characteristic by service and characteristic UUID, the property bits
 * it needs, and whether it is required. Callers mark it found through setFound; alertIfNotFound
 * and checkAccess then log errors for a required characteristic that is missing, or for an access
 * its property bits do not allow.
 */
package com.ralneza.bodysensor;

import com.ralneza.bodysensor.util.UtilDBG;

import java.util.UUID;

class BleCharac {
    public static final int READ = 0x02;
    public static final int WRITE = 0x08;
//    0x10: NOTIFY
    public static final int NOTIFY = 0x10;

    UUID mUuidService;
    UUID mUuidCharacteristic;
    int mProperty;
    boolean mMustExist;
    String mReadme;

    boolean mFound;

    public BleCharac(String strUuidSN, String strUuidCN, int iProperty, boolean bMustExist, String strReadme) {
        mUuidService = UUID.fromString(strUuidSN);
        mUuidCharacteristic = UUID.fromString(strUuidCN);
        mProperty = iProperty;
        mMustExist = bMustExist;
        mReadme = strReadme;

        mFound = false;
    }

    public void checkAccess(int iAccess) {
        // True when any requested bit is absent: with READ | NOTIFY (0x12), checkAccess(WRITE)
        // gives 0x12 & 0x08 = 0, not 0x08, so it logs.
        boolean bProperty = (mProperty &  iAccess) == iAccess? false : true;
        if (bProperty || !mFound) {
            UtilDBG.e("checkAccess, " + characToString() + (bProperty? "|property not correct" : "") + (mFound? "" : "|not found"));
        }
    }

    public void setFound(boolean found) {
        mFound = found;
    }

    public boolean isFound() {
        return mFound;
    }

    public void alertIfNotFound() {
        if (mMustExist && !mFound) {
            UtilDBG.e("the characteristic is not found, " + characToString());
        }
    }

    /**
     * An overload rather than Object.equals; both UUIDs must match.
     */
    public boolean equals(UUID uuidService, UUID uuidCharacteristic) {
        if (this.mUuidService.equals(uuidService) && this.mUuidCharacteristic.equals(uuidCharacteristic)) {
            return true;
        }
        return false;
    }

    private String characToString() {
        return mUuidService.toString() + "|" + mUuidCharacteristic.toString() + "|" + mReadme;
    }
}
