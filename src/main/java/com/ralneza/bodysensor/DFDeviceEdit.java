/*
 * A dialog that shows one stored device's user name, address and feature list, lets the user
 * rename it, and either saves or deletes it. setECInfo supplies the device and the first-pair flag
 * before the view is built, because readData and the button layout in onCreateView depend on both.
 * On save, saveData writes the name back and, on a first pairing, also makes the device the
 * focused one and may start a connect job. On delete, the device's data is removed, focus moves to
 * the remaining device synced most recently, and the activity is told through dialogSaving before
 * the dialog closes.
 */
package com.ralneza.bodysensor;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralneza.bodysensor.util.UtilDBG;

import java.util.ArrayList;

/**
 * The "device edit dialog fragment" (裝置編輯對話盒)
 * There are two ways to active the dialog, 從裝置清單 or 從新裝置配對
 *
 */
public class DFDeviceEdit extends DFBase
{
	private DBProgramData mPD;
	private BleWrapper mBleWrapper;

	private EditText mEditDeviceName;
	private TextView mTextAddress;
	private TextView mTextFeatures;
	private TextView mTextFeaturesDetail;
	private Button mBtnSave;
	private ImageButton mBtnDelete;

	/**
	 * Cached from mECInfo in setECInfo; the delete handler uses it both to remove data and to test
	 * whether the focused device is the one being deleted.
	 */
	private String mDevAddress;
	private ECInfo mECInfo = null;
	/**
	 * True when the dialog follows a new pairing. It decides whether Save or OK/Delete are shown,
	 * which button the name watcher enables, and whether saveData also moves focus to this device.
	 */
	private boolean mFirstPair = false;

// Implement abstract interface
	@Override
	DLGID getDialogId()
	{
		return DLGID.DEVICE_EDIT;
	}

	@Override
	int getDialogTheme()
	{
		return R.style.MXWThemeDF;
	}

	@Override
	void readData()
	{
		if (mECInfo == null)
		{
			UtilDBG.e("not expected, DFDeviceEdit::mECInfo == null");
		}
		else
		{
			// An empty stored name disables both confirm buttons, and only the text watcher turns
			// them back on. readData runs after setupButtons in onCreateView, so mBtnOK is
			// assigned by this point.
			if (mECInfo.getNameUser().length() == 0)
			{
				mBtnSave.setEnabled(false);
				mBtnOK.setEnabled(false);
			}
			mEditDeviceName.setText(mECInfo.getNameUser());
			mTextAddress.setText(mECInfo.getAddress());

			boolean bPhN = mECInfo.getHasPhN();
			boolean bInformation = mECInfo.getHasInformation();
			boolean bGesture = mECInfo.getHasGesture();
			boolean bSOS = mECInfo.getHasSOS();
			// With none of the four capability flags set, both feature labels are hidden.
			// INVISIBLE keeps their layout space.
			if (!bPhN  &&  !bInformation  &&  !bGesture  &&  !bSOS)
			{
				mTextFeatures.setVisibility(View.INVISIBLE);
				mTextFeaturesDetail.setVisibility(View.INVISIBLE);
			}
			else
			{
				mTextFeatures.setVisibility(View.VISIBLE);
				mTextFeaturesDetail.setVisibility(View.VISIBLE);

				String features = "";
				// PhN and Information share one feature line. For example, PhN plus SOS gives two
				// lines, each ending in a newline.
				if (bPhN  ||  bInformation)
					features += getResources().getString(R.string.dePhNFIXME) + "\n";
				if (bGesture)
					features += getResources().getString(R.string.deGestureFIXME) + "\n";
				if (bSOS)
					features += getResources().getString(R.string.deSOSFIXME) + "\n";
				mTextFeaturesDetail.setText(features);
			}
		}
	}

	@Override
	void updateView()
	{
	}

	@Override
	void saveData()
	{
		// The name is taken from the edit field as typed, then the whole record is written back
		// through updateDeviceInfo.
		mECInfo.setNameUser(mEditDeviceName.getText().toString());
		mPD.updateDeviceInfo(mECInfo);

		// Focus and the home UI change only on first pairing. The connect job is skipped while a
		// device is already connected, while a scan runs, outside connect mode 1, for non
		// power-watch devices, or during power-saving time.
		if (mFirstPair)
		{
			mPD.setPersonFocusEC(mECInfo.getAddress());
			MainActivity mainActivity = (MainActivity)getActivity();
			mainActivity.updateFHomeUI();

			// 如果是電量計，手機將要自動去連線
			if (!mBleWrapper.isECConnceted()  &&  !mainActivity.mbIsSearchingBtDevice  &&
				mPD.getBtDeviceConnectMode() == 1  &&
				mECInfo.getDeviceType() == BleDevice.DTYPE.POWER_WATCH  &&
				!mainActivity.isNowInPowerSavingTime())
			{
				mBleWrapper.doBleJob(BleWrapper.BLE_JOB_TYPE.CONNECT);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		UtilDBG.logMethod();

		View view = inflater.inflate(R.layout.df_device_edit, container);

		mPD = DBProgramData.getInstance();
		mBleWrapper = BleWrapper.getInstance();

		mEditDeviceName = (EditText)view.findViewById(R.id.deDeviceName);
		mTextAddress = (TextView)view.findViewById(R.id.deAddress);
		mTextFeatures = (TextView)view.findViewById(R.id.deFeaturesFIXME);
		mTextFeaturesDetail = (TextView)view.findViewById(R.id.deFeaturesDetailFIXME);

		mBtnDelete = (ImageButton)view.findViewById(R.id.deDelete);
		mBtnDelete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The device list read further down is fetched only after this removal.
				mPD.removeAllDeviceData(mDevAddress, true);

				// 如果刪除的是最後歸屬電子器材
				if (mPD.getPersonFocusEC().equalsIgnoreCase(mDevAddress))
				{
					// Any running sync on the focused device is stopped before focus is
					// reassigned.
					if (mBleWrapper.isECConnceted())
						mBleWrapper.syncStop();

					ArrayList<ECInfo> ecList = mPD.getDeviceList();
					// With no devices left, focus becomes an empty address.
					if (ecList.size() == 0)
						mPD.setPersonFocusEC("");
					else
					{
						// 從剩下的裝置中，找出哪個是最晚最後同步
						UtilCalendar c, cMax;
						ECInfo ec;
						ec = ecList.get(0);
						// The scan starts with index 0 as the newest and replaces it only on a
						// strictly later time, so ties keep the earlier index. For example, last
						// syncs of day 1, day 3 and day 3 select index 1.
						cMax = new UtilCalendar(ec.getLastSync(), null);
						int iLatestIdx = 0;
						for (int i = 1; i < ecList.size(); i++)
						{
							ec = ecList.get(i);
							c = new UtilCalendar(ec.getLastSync(), null);
							if (c.after(cMax))
							{
								iLatestIdx = i;
								// Keeps a copy of the newest last-sync time seen so far for later
								// comparisons.
								cMax = (UtilCalendar)c.clone();
							}
						}
						ec = ecList.get(iLatestIdx);
						mPD.setPersonFocusEC(ec.getAddress());

						// 如果是電量計，手機將要自動去連線
						if (mPD.getBtDeviceConnectMode() == 1  &&
							ec.getDeviceType() == BleDevice.DTYPE.POWER_WATCH  &&
							!((MainActivity)getActivity()).isNowInPowerSavingTime())
							mBleWrapper.doBleJob(BleWrapper.BLE_JOB_TYPE.CONNECT);
					}
				}

				// dialogSaving is skipped when the fragment has no activity, but the dismiss below
				// still runs.
				MainActivity mainActivity = (MainActivity)getActivity();
				if (mainActivity != null)
					mainActivity.dialogSaving(getDialogId());

				getDialog().dismiss();
			}
		}); //- mBtnDelete.setOnClickListener(new View.OnClickListener(){})

		mBtnSave = (Button)view.findViewById(R.id.deSave);
		// Save shares the base OK listener, so both buttons take the same confirm path into
		// saveData.
		mBtnSave.setOnClickListener(mOKClickListener);

		setupButtons(view);

		readData();

		// A first pairing shows only Save; opening from the device list shows OK and Delete
		// instead.
		mBtnSave.setVisibility(mFirstPair? View.VISIBLE : View.INVISIBLE);
		mBtnOK.setVisibility(!mFirstPair? View.VISIBLE : View.INVISIBLE);
		mBtnDelete.setVisibility(!mFirstPair? View.VISIBLE: View.INVISIBLE);

		mEditDeviceName.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				// Only the button visible in the current mode is toggled. It stays enabled while
				// the name field is non-empty.
				if (mFirstPair)
					mBtnSave.setEnabled(s.toString().length() == 0 ? false : true);
				else
					mBtnOK.setEnabled(s.toString().length() == 0 ? false : true);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		}); //- mEditDeviceName.addTextChangedListener(new TextWatcher(){})

		return view;
	} //- onCreateView()


	/**
	 * Call this before the dialog is shown. It stores the record, caches its address, and sets the
	 * mode used by onCreateView.
	 */
	public void setECInfo(ECInfo ecInfo, boolean bFirstPair)
	{
		mECInfo = ecInfo;
		mDevAddress = mECInfo.getAddress();
		mFirstPair = bFirstPair;
	}
}
