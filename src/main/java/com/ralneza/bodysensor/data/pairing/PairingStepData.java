/*
 * Holds one device's pairing-screen data: a device type constant from below plus integer resource
 * IDs for images, step text and hint.
 */
package com.ralneza.bodysensor.data.pairing;

public class PairingStepData {
	public int deviceType;
	public int deviceImageRes;
	public int pairingStepString;
	public int pairingStepImageRes;
	public int pairingStepHint;
	
	public PairingStepData(int type) {
		deviceType = type;
	}
	
	public static final int DEVICE_TYPE_E3H = 0;
	public static final int DEVICE_TYPE_E2MAX = 1;
	public static final int DEVICE_TYPE_P07 = 2;
}
