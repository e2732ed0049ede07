package com.ralneza.bodysensor.data.pairing;

import com.ralneza.bodysensor.R;

public class PairingStepDataFactory {
	public static PairingStepData buildE3h() {
		// Starts from the E2MAX data, so the step text and hold hint are shared; the device type,
		// the device image and the step image are replaced.
		PairingStepData stepData = buildE2max();
		stepData.deviceType = PairingStepData.DEVICE_TYPE_E3H;
		stepData.deviceImageRes = R.drawable.device_01_e3h;
		stepData.pairingStepImageRes = R.drawable.pairing_e3h_001;
		return stepData;
	}
	
	public static PairingStepData buildE2max() {
		PairingStepData stepData = new PairingStepData(PairingStepData.DEVICE_TYPE_E2MAX);
		stepData.deviceImageRes = R.drawable.device_02_e2max;
		stepData.pairingStepString = R.string.pairing_e2max_01;
		stepData.pairingStepImageRes = R.drawable.pairing_e2max_001;
		stepData.pairingStepHint = R.string.pairing_hint_hold_3_secs;
		return stepData;
	}
	
	public static PairingStepData buildP07() {
		PairingStepData stepData = new PairingStepData(PairingStepData.DEVICE_TYPE_P07);
		stepData.deviceImageRes = R.drawable.device_03_p07;
		stepData.pairingStepString = R.string.pairing_p07_01;
		stepData.pairingStepImageRes = R.drawable.pairing_p07_001;
		// P07 shows no hold hint, but the field still points at a real string resource.
		stepData.pairingStepHint = R.string.space;
		return stepData;
	}
}
