/*
 * Shows a list of Bluetooth devices found while pairing and connects the one the user picks.
 * onCreateView first stops a running scan or drops a live connection, then after a short delay
 * posts a message to mHandler, whose handler rebuilds the list and starts pairing through
 * MainActivity; when neither applies it starts at once. Found devices arrive through the public
 * addDevice, which merges them into mECList by address. A tap, or a confirmed pair code, starts
 * the connection and closes the dialog, and mStopConnect then tells onDestroy not to stop pairing.
 */
package com.ralneza.bodysensor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneza.bodysensor.util.UtilDBG;

import java.util.ArrayList;
import java.util.List;

public class DFPairADevice extends DFBase {
	MainActivity mMA = null;
	DBProgramData mPD = null;
	BleWrapper mBleWrapper = null;

	private ListView mListView;
	private List<ECInfo> mECList;
	private DeviceAdapter mDeviceAdapter;

	/**
	 * Set once the user picks a device; onDestroy then leaves pairing running instead of calling
	 * blePairStop.
	 */
	private boolean mStopConnect = false;

	/**
	 * Checked by mHandler because a delay thread can post its message after onDestroy has already
	 * removed the pending ones.
	 */
	private boolean mDestroyed = false;

	private final static int MSG_SCAN_BLUETOOTH_DEVICE = 10;

	@Override
	DLGID getDialogId() {
		return DLGID.PAIR_A_DEVICE;
	}
	
	@Override
	int getDialogTheme() {
		return R.style.MXWThemeDF;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		UtilDBG.logMethod();

		View view = inflater.inflate(R.layout.df_pair_a_device, container);

		// Get the Program Data
		mPD = DBProgramData.getInstance();
	
		// Initial MainActivity class
		Activity activity = getActivity();
		if (activity instanceof MainActivity) {
			mMA = (MainActivity) activity;
		} else
			UtilDBG.e("DFPairADevice, can not get MainActivity");

		mListView = (ListView) view.findViewById(R.id.cpListDevice);
		
		final Button btnPairAgain = (Button) view.findViewById(R.id.cdPairAgain);
		btnPairAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMA.blePairAgain();
			}
	    });

		mBtnCancel = (Button) view.findViewById(R.id.btnCancel);
		mBtnCancel.setOnClickListener(mCancelClickListener);
		
		ImageButton imgBtnBack = (ImageButton)view.findViewById(R.id.imgBtnBack);
		if (imgBtnBack != null) {
			imgBtnBack.setOnClickListener(mCancelClickListener);
		}
		
		mBleWrapper = BleWrapper.getInstance();
		// A running scan is stopped and the list rebuilt 500 ms later; a live connection is
		// disconnected and gets a 1000 ms wait. Either way blePairStart runs only after the stop
		// or disconnect job has been issued and the delay has passed.
		if (mMA.mbIsSearchingBtDevice == true) {
			mBleWrapper.doBleJob(BleWrapper.BLE_JOB_TYPE.STOP_SCAN);
			
			Thread newThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					// The sleeping thread does not touch views itself; it hands the work to
					// mHandler, which calls populateList on the handler's own thread.
					Message msg = Message.obtain(mHandler, MSG_SCAN_BLUETOOTH_DEVICE);
					msg.sendToTarget();
				}
			});
			newThread.start();
		
		}
		else if (mBleWrapper.isECConnceted()){
			mBleWrapper.doBleJob(BleWrapper.BLE_JOB_TYPE.DISCONNECT);
			
			Thread newThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					Message msg = Message.obtain(mHandler, MSG_SCAN_BLUETOOTH_DEVICE);
					msg.sendToTarget();
				}
			});
			newThread.start();
		}	
		else {
			populateList();
	    }
		
		return view;
	}

	@Override
	public void onDestroy() {
		mDestroyed = true;
		mHandler.removeMessages(MSG_SCAN_BLUETOOTH_DEVICE);
		
		if (mStopConnect == false) {
			mMA.blePairStop();
		}
		
		super.onDestroy();
	}	
	
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SCAN_BLUETOOTH_DEVICE:
					if (mDestroyed == false) {
						populateList();
					}
					break;

				default:
					break;
			}
		}
	};
	
	@Override
	void readData() {
	}

	@Override
	void saveData() {
	}

	@Override
	void updateView() {
	}

	/**
	 * Starts each round with a fresh empty list and adapter, so earlier results are dropped and
	 * addDevice writes into the list the adapter shows.
	 */
	private void populateList() {
		mECList = new ArrayList<ECInfo>();

		mDeviceAdapter = new DeviceAdapter(mMA, mECList);
		mListView.setAdapter(mDeviceAdapter);

	    mMA.blePairStart();
	}
	
	/**
	 * Battery is filled as a fixed 100 and last sync as empty text.
	 */
	public void addDevice(String strAddress, String strName, int iRSSI, BleDevice.DTYPE deviceType, String sPairCode) {
		ECInfo e = new ECInfo();
		String strShowName = strName;
		e.setAddress(strAddress);
		e.setNameUser(strShowName);
		e.setLastSync("");
		e.setBattery(100);
		e.setRSSI(iRSSI);
		e.setDeviceType(deviceType);
		e.setPairCode(sPairCode);
		addDevice(e);
	}
	
	/**
	 * Entries are keyed by address. A repeat sighting only refreshes the stored RSSI, without
	 * notifying the adapter, while a new address is appended and the list redrawn; two results
	 * from one address give one row.
	 */
	private void addDevice(ECInfo e) {
		boolean deviceFound = false;

		for (ECInfo eCheck : mECList) {
			if (eCheck.getAddress().equals(e.getAddress())) {
				deviceFound = true;
				eCheck.setRSSI(e.getRSSI());
				break;
			}
		}
		if (deviceFound == false) {
			mECList.add(e);
			mDeviceAdapter.notifyDataSetChanged();
		}
	}
	
	class DeviceAdapter extends BaseAdapter {
		Context context;
		List<ECInfo> devices;
		LayoutInflater inflater;

		public DeviceAdapter(Context context, List<ECInfo> devices) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.devices = devices;
		}

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewGroup vg;
			
			if (convertView != null) {
				vg = (ViewGroup) convertView;
			} else {
				vg = (ViewGroup) inflater.inflate(R.layout.listitem_pad, null);
			}
			
			ECInfo e = devices.get(position);
			TextView tvName = ((TextView) vg.findViewById(R.id.deviceTextUserName));
			TextView tvAddress = ((TextView) vg.findViewById(R.id.deviceTextAddress));

			tvName.setText(e.getNameUser());
			tvAddress.setText(e.getAddress());
			
			final int iPos = position;
			
			vg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UtilDBG.logMethod();
					
					ECInfo e = mECList.get(iPos);
					
					// A non-empty pair code must be confirmed in a second dialog before any
					// connect.
					if (e.getPairCode().equals("") == false) {								
						showDlgConfirmPairCode(e);						
					}
					else {
						mBleWrapper.setDeviceType(e.getDeviceType());
						
						mStopConnect = true;
						
						// Energy capsules, and every other type while power-saving time is active,
						// go through blePairConnect. Other devices take the path that stores the
						// device and shows progress. The break inside the if leaves the switch, so
						// connectDeviceAndShowEditPage is skipped.
						switch (e.getDeviceType()) {
							case ENERGY_CAPSULE: {
								mMA.blePairConnect(e.getAddress());
								break;
							}
							default: {
								if (mPD.isPowerSavingTimeOn() == true 
									&& mMA.isNowInPowerSavingTime() == true) {
										mMA.blePairConnect(e.getAddress());
										break;	
								}
								
								connectDeviceAndShowEditPage(e);
							}
						}
						
						getDialog().dismiss();
				    }
					
					UtilDBG.logMethod();
				}
			});
			
			return vg;
		}
	}
	
	/**
	 * The dialog cannot be cancelled. Yes repeats the connect choice above and closes both
	 * dialogs, while No closes only the confirmation so the list stays open.
	 */
	private void showDlgConfirmPairCode(final ECInfo deviceInfo) {
		final Dialog dlg = new Dialog(mMA);
		dlg.setCancelable(false);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dlg.setContentView(R.layout.dlg_with_title_description_two_btn);
	
		TextView txtView = (TextView) dlg.findViewById(R.id.txtDlgTitle);
		txtView.setText(R.string.confirmation);
		
		txtView = (TextView) dlg.findViewById(R.id.txtDlgDescription);
		String sPrefix = getString(R.string.dlg_confirm_bluetooth_device_pair_code);
		txtView.setText(sPrefix + deviceInfo.getPairCode());
		
		Button btn = (Button) dlg.findViewById(R.id.btnOK);
		btn.setText(R.string.strYes);
		btn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				mBleWrapper.setDeviceType(deviceInfo.getDeviceType());
				
				mStopConnect = true;
				
				switch (deviceInfo.getDeviceType()) {
					case ENERGY_CAPSULE:
						mMA.blePairConnect(deviceInfo.getAddress());
						break;
						
					default: {
						if (mPD.isPowerSavingTimeOn() == true 
							&& mMA.isNowInPowerSavingTime() == true) {
							mMA.blePairConnect(deviceInfo.getAddress());
							break;	
						}
						
						connectDeviceAndShowEditPage(deviceInfo);
					}
				}
				
				dlg.dismiss();
				getDialog().dismiss();		
			}
		});
		
		btn = (Button) dlg.findViewById(R.id.btnCancel);
		btn.setText(R.string.strNo);
		btn.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		mMA.getWindowManager().getDefaultDisplay().getMetrics(dm);

		Window dlgWindow = dlg.getWindow();   //to set width and height	
		// Width is six sevenths of the screen in integer pixels, for example 1080 * 6 / 7 = 925.
		dlgWindow.setLayout((dm.widthPixels * 6 / 7), ViewGroup.LayoutParams.WRAP_CONTENT);
		dlgWindow.setWindowAnimations(R.style.dialog_animation);
		dlgWindow.setBackgroundDrawableResource(android.R.color.transparent);
	
		dlg.show();
	}
	
	/**
	 * The focus address and device info are stored, and a pairing progress dialog shown, before
	 * the CONNECT job is issued.
	 */
	private void connectDeviceAndShowEditPage(ECInfo deviceInfo) {
		mMA.mbConnectTheDeviceFirstTime = true;
		mPD.setPersonFocusEC(deviceInfo.getAddress());
		mPD.updateDeviceInfo(deviceInfo);
		
		DlgIProgress dlg = new DlgIProgress();
		dlg.setDescription(getResources().getString(R.string.ipPairing));
		dlg.showHelper(mMA, true);
		
		mBleWrapper.doBleJob(BleWrapper.BLE_JOB_TYPE.CONNECT);			
	}
}
