/*
 * Holds one scanned device as plain public, mutable fields: address, name, type, RSSI, pair code
 * and flags; mFound starts false.
 */
package com.belrenor.ble;

public class ScanDevice {
	public String mAddress;
	public String mName;
	public BleConst.DTYPE mType;
	public int mRssi;
	public String mPairCode;
	public boolean mPrefer;
	public boolean mFound = false;
	public ScanDevice(String aName, String aAddress, BleConst.DTYPE aType, boolean aPrefer) {
		mName = aName;
		mAddress = aAddress;
		mType = aType;
		mPrefer = aPrefer;
	}
	public String getAddress() {
		return mAddress;
	}
}
