package com.ralneza.bodysensor.dialogfragment.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralneza.bodysensor.BleDeviceModel;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.DeviceData;
import com.ralneza.bodysensor.dialogfragment.DFBasePopup;
import com.ralneza.bodysensor.util.UtilDBG;

import java.util.List;

/**
 * Popup listing the profile's paired devices, the target one checked. OK makes the checked one the
 * target and connects to it as the app does on start; then the positive handler decides whether
 * the dialog closes.
 */
public class DlgSwitchDevices extends DFBasePopup {

	/**
	 * Return true to close the dialog, or false to keep it open.
	 */
	public interface btnHandler {
		public boolean onBtnHandler();
	}

	private DBProgramData mPD;
	private RadioGroup mRGDevices;
	private List<DeviceData> mDevices;
	private String mTargetDeviceMac = null;

	private String mPositiveText = null;
	private btnHandler mPositiveHandler = null;

	@Override
	public String getDialogTag() {
		return "dlg_switch_devices";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		UtilDBG.logMethod();

		View view = inflater.inflate(R.layout.dlg_switch_devices, container);

		mPD = DBProgramData.getInstance();
		mTargetDeviceMac = mPD.getTargetDeviceMac();
		mDevices = mPD.queryDevices();

		// One radio button a device, its id the device's index plus one (no view has id 0).
		mRGDevices = (RadioGroup) view.findViewById(R.id.rg_devices);
		for (int i = 0; i < mDevices.size(); i++) {
			DeviceData device = mDevices.get(i);
			RadioButton rb = new RadioButton(getActivity());
			rb.setId(i + 1);
			rb.setText(TextUtils.isEmpty(device.displayName) ? device.mac : device.displayName + "\n" + device.mac);
			mRGDevices.addView(rb);
			if (device.mac.equals(mTargetDeviceMac))
				mRGDevices.check(i + 1);
		}

		setupTitleText(view, R.string.switch_device);
		setupButtons(view);
		if (mPositiveText != null)
			mBtnOK.setText(mPositiveText);

		mBtnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int checked = mRGDevices.getCheckedRadioButtonId();
				if (checked > 0)
					switchDevice(mDevices.get(checked - 1).mac);
				if (mPositiveHandler == null || mPositiveHandler.onBtnHandler())
					dismiss();
			}
		});

		return view;
	}

	/**
	 * The old target is let go; the new one is connected after the usual delay if it is to stay
	 * connected, or else by the next sync.
	 */
	private void switchDevice(String address) {
		if (address.equals(mTargetDeviceMac))
			return;
		UtilDBG.i("DlgSwitchDevices > switch to " + address);
		mPD.setTargetDeviceMac(address);
		BleDeviceModel model = BleDeviceModel.getInstance();
		model.disconnect();
		if (model.initBleAutoConnection(address))
			model.connectDevice(address, BleDeviceModel.CONNECTION_INTERVAL, BleDeviceModel.CONNECTION_DELAY);
	}

	/**
	 * A null label keeps the layout's text. Returns this so the setters can be chained.
	 */
	public DlgSwitchDevices setPositiveButton(String string, btnHandler handler) {
		if (string != null)
			mPositiveText = string;
		mPositiveHandler = handler;
		return this;
	}
}
