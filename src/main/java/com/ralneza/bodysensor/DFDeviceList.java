/*
 * A dialog listing the stored devices, with the currently focused device's row marked as
 * activated. Tapping a row stops a running scan or disconnects the connected device, makes that
 * device the focus, may start a connect job, reports through dialogSaving and closes. Tapping a
 * row's arrow opens DFDeviceEdit in its non-first-pair mode for that device. populateList builds
 * the list and adapter when the view is created and again on each updateView.
 */
package com.ralneza.bodysensor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneza.bodysensor.util.UtilDBG;

import java.util.List;

public class DFDeviceList extends DFBase
{
	private DBProgramData mPD;
	private BleWrapper mBleWrapper;

	private ListView mListView;
	private DeviceAdapter mDeviceAdapter;
	/**
	 * Snapshot of the device list taken in populateList. The adapter holds this same list, and the
	 * click handlers index it by row position.
	 */
	private List<ECInfo> mECList;

// Implement abstract interface
	@Override
	DLGID getDialogId() {
		return DLGID.DEVICE_LIST;
	}
	@Override
	int getDialogTheme() {
		return R.style.MXWThemeDF;
	}
	@Override
	void readData() {}
	@Override
	void saveData() {}
	@Override
	void updateView()
	{
		// The list and adapter are rebuilt from storage, so changes made in DFDeviceEdit appear
		// only after this runs.
		populateList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		UtilDBG.logMethod();
		View view = inflater.inflate(R.layout.df_device_list, container);

		mPD = DBProgramData.getInstance();
		mBleWrapper = BleWrapper.getInstance();

		mListView = (ListView)view.findViewById(R.id.cdListDevice);

		Button btnCancel = (Button)view.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(mCancelClickListener);

		populateList();

		return view;
	}

	//-----------------------------------
	private void populateList()
	{
		// A fresh adapter is built on every call, so its selection starts again at -1 before the
		// focus search.
		mECList = mPD.getDeviceList();

		mDeviceAdapter = new DeviceAdapter(getActivity(), mECList);
		mListView.setAdapter(mDeviceAdapter);

		if (!mECList.isEmpty())
		{
			String strFocus = mPD.getPersonFocusEC();
			ECInfo e;
			// The loop does not stop at a match. If no address matches the focus, mSelected stays
			// -1 and no row is activated.
			for (int i = 0;  i < mECList.size();  i++)
			{
				e = mECList.get(i);
				if (e.getAddress().equals(strFocus))
					mDeviceAdapter.setSelected(i);
			}
			mDeviceAdapter.notifyDataSetChanged();
		}
	} //- populateList()
	//-----------------------------------


	class DeviceAdapter extends BaseAdapter
	{
		Context context;
		List<ECInfo> devices;
		LayoutInflater inflater;
		/**
		 * Row position to show as activated; -1 means none.
		 */
		private int mSelected = -1;

		public DeviceAdapter(Context context, List<ECInfo> apps)
		{
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.devices = apps;
		}

		@Override
		public int getCount()
		{
			return devices.size();
		}

		@Override
		public Object getItem(int position)
		{
			return devices.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewGroup vg;
			// Rows may be recycled. Because the text, both listeners and the activated state are
			// set again on every call, a reused row always reflects its current position.
			if (convertView != null)
				vg = (ViewGroup)convertView;
			else
				vg = (ViewGroup)inflater.inflate(R.layout.listitem_dl, null);

			ECInfo e = devices.get(position);

			TextView tvName = (TextView)vg.findViewById(R.id.deviceTextUserName);
			TextView tvAddress = (TextView)vg.findViewById(R.id.deviceTextAddress);
			tvName.setText(e.getNameUser());
			tvAddress.setText(e.getAddress());

			ImageButton btnNext = (ImageButton)vg.findViewById(R.id.deviceNext);
			final int iPos = position;
			btnNext.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Opening the editor with bFirstPair false makes it show OK and Delete rather
					// than Save.
					ECInfo e = mECList.get(iPos);

					DFDeviceEdit dlg = new DFDeviceEdit();
					dlg.setECInfo(e, false);
					dlg.showHelper(getActivity(), false);
				}
			});


			vg.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					MainActivity mainActivity = (MainActivity)getActivity();
					// 如果正在掃描中，就停止
					if (mainActivity.mbIsSearchingBtDevice)
					{
						mBleWrapper.doBleJob(BleWrapper.BLE_JOB_TYPE.STOP_SCAN);
					}
					// 如果有已連線的電量計(-> 也有可能正在同步)，就中斷
					else
					{
						if (mBleWrapper.isECConnceted())
						{
							mBleWrapper.doBleJob(BleWrapper.BLE_JOB_TYPE.DISCONNECT);
						}
					}

					ECInfo e = mECList.get(iPos);
					mPD.setPersonFocusEC(e.getAddress());

					// A new connection is requested only in connect mode 1, for a power-watch
					// device, outside power-saving time.
					if (mPD.getBtDeviceConnectMode() == 1  &&
						e.getDeviceType() == BleDevice.DTYPE.POWER_WATCH  &&
						!((MainActivity)getActivity()).isNowInPowerSavingTime())
						mBleWrapper.doBleJob(BleWrapper.BLE_JOB_TYPE.CONNECT);

					mainActivity.dialogSaving(getDialogId());
					getDialog().dismiss();
				}

			}); //- vg.setOnClickListener(new View.OnClickListener() {})

			// Both branches are needed because a recycled row may still carry the activated state
			// from its earlier position.
			if (position == mSelected)
				vg.setActivated(true);
			else
				vg.setActivated(false);

			return vg;
		}//- getView()

		public void setSelected(int i)
		{
			mSelected = i;
		}

	} //- class DeviceAdapter extends BaseAdapter
}
