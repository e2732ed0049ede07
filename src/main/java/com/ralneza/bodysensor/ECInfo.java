/*
 * Holds what the app knows about one BLE device: address, user name, last sync text, battery,
 * RSSI, device type, pair code and a feature bit mask. It can be passed between Android components
 * as a Parcelable. The parcel constructor reads fields in exactly the order writeToParcel writes
 * them. The feature booleans are views onto single bits of mFeature, so setting one flag keeps the
 * others.
 */
package com.ralneza.bodysensor;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralneza.bodysensor.BleDevice.DTYPE;

public class ECInfo implements Parcelable {
    
    //Constructor
    public ECInfo() {
    }

    /**
     * Read order must match writeToParcel; the pair code is not part of the parcel, so it is null
     * in a copy made this way.
     */
    ECInfo(Parcel in ) {
        mAddress = in.readString();
        mNameUser = in.readString();
        mLastSync = in.readString();
        mBattery = in.readInt();
        mRSSI = in.readInt();
        mFeature = in.readInt();
        int nDeviceType = in.readInt();
        // Any stored value other than the two known types decodes to UNKNOWN rather than failing.
        if( nDeviceType == DTYPE.ENERGY_CAPSULE.getValue() ) {
            mDeviceType = DTYPE.ENERGY_CAPSULE;
        } else if (nDeviceType== DTYPE.POWER_WATCH.getValue() ) {
            mDeviceType = DTYPE.POWER_WATCH;
        } else {
            mDeviceType = DTYPE.UNKNOWN;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAddress);
        dest.writeString(mNameUser);
        dest.writeString(mLastSync);
        dest.writeInt(mBattery);
        dest.writeInt(mRSSI);
        dest.writeInt(mFeature);
        // The type goes in as its int value and is mapped back by the parcel constructor.
        dest.writeInt(mDeviceType.getValue());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ECInfo> CREATOR = new Parcelable.Creator<ECInfo>() {
        @Override
        public ECInfo createFromParcel(Parcel in) {
            return new ECInfo(in);
        }

        @Override
        public ECInfo[] newArray(int size) {
            return new ECInfo[size];
        }
    };

    private String mAddress = "";

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    private String mNameUser = "";

    public String getNameUser() {
        return mNameUser;
    }

    public void setNameUser(String nameUser) {
        mNameUser = nameUser;
    }

    private String mLastSync = "";

    public String getLastSync() {
        return mLastSync;
    }

    public void setLastSync(String lastSync) {
        mLastSync = lastSync;
    }

    /**
     * Battery starts at 100 and RSSI at -99 until real readings are set.
     */
    private int mBattery = 100;

    public int getBattery() {
        return mBattery;
    }

    public void setBattery(int battery) {
        mBattery = battery;
    }

    private int mRSSI = -99;

    public int getRSSI() {
        return mRSSI;
    }

    public void setRSSI(int rssi) {
        mRSSI = rssi;
    }

    private DTYPE mDeviceType = DTYPE.UNKNOWN;

    public DTYPE getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(DTYPE deviceType) {
        mDeviceType = deviceType;
    }

    private String msPairCode;

    public String getPairCode() {
        return msPairCode;
    }

    public void setPairCode(String sPairCode) {
        msPairCode = sPairCode;
    }

    /**
     * Bits outside the four flags below are kept as they are and survive parcelling with the rest
     * of the mask.
     */
    private int mFeature = 0;

    public int getFeature() {
        return mFeature;
    }

    public void setFeature(int feature) {
        mFeature = feature;
    }

    private final int FLAG_NO_FEATURE = 0x0;
    private final int FLAG_FEATURE_PHN = 0x10;
    private final int FLAG_FEATURE_INFORMATION = 0x20;
    private final int FLAG_FEATURE_GESTURE = 0x40;
    private final int FLAG_FEATURE_SOS = 0x80;

    /**
     * True only when every bit of flag is set; for example, mFeature 0x30 gives true for 0x10 and
     * 0x20 but false for 0x40.
     */
    private boolean queryFeature(int flag) {
        return (mFeature & flag) == flag;
    }

    /**
     * Sets or clears just the bits of flag: 0x30 with 0x10 cleared becomes 0x20, and 0x20 with
     * 0x80 set becomes 0xA0.
     */
    private void updateFeature(boolean enable, int flag) {
        if( enable ) {
            mFeature = mFeature | flag;

        } else {
            mFeature = mFeature & (~flag);
        }
    }

    public boolean getHasPhN() {
        return queryFeature(FLAG_FEATURE_PHN);
    }

    public void setHasPhN(boolean hasPhN) {
        updateFeature(hasPhN, FLAG_FEATURE_PHN);
    }

    public boolean getHasInformation() {
        return queryFeature(FLAG_FEATURE_INFORMATION);
    }

    public void setHasInformation(boolean hasInformation) {
        updateFeature(hasInformation, FLAG_FEATURE_INFORMATION);
    }

    public boolean getHasGesture() {
        return queryFeature(FLAG_FEATURE_GESTURE);
    }

    public void setHasGesture(boolean hasGesture) {
        updateFeature(hasGesture, FLAG_FEATURE_GESTURE);

    }

    public boolean getHasSOS() {
        return queryFeature(FLAG_FEATURE_SOS);
    }

    public void setHasSOS(boolean hasSOS) {
        updateFeature(hasSOS, FLAG_FEATURE_SOS);
    }


}
