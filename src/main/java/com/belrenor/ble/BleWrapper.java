/*
 * Wraps Android BLE behind one shared object whose state is almost all static. initInstance
 * creates the object, binds BleService and registers BleStateReceiver. When the service connects,
 * the connection callback builds the EC and E2Max device objects and the BleScan helper, then
 * marks the wrapper INITED. Callers use the pair, sync, connect and setup methods, some of which
 * first check that the wrapper is INITED and the adapter is enabled. Connection and characteristic
 * callbacks arrive by address, are routed to the matching devices, and results flow back out
 * through the listener interfaces.
 */
package com.belrenor.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.ralneza.bodysensor.BleService;
import com.ralneza.bodysensor.BleStateReceiver;
import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.DeviceData;
import com.ralneza.bodysensor.ui.WarningUtil;
import com.ralneza.bodysensor.util.UtilDBG;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class BleWrapper {
	/**
	 * Pairing callbacks: addScanDevice feeds onScanDeviceAdded, and a pair ends in onPairSuccess
	 * or, if the device disconnects while pairing is pending, onPairNoResult.
	 */
	public interface OnPairListener {
		void onScanDeviceAdded(ScanDevice scanDevice);
		void onPairSuccess();
		void onPairNoResult();
	}
	/**
	 * Sync callbacks. onSyncNoResult fires when the device disconnects while a sync is still
	 * pending, and onSyncSuccess fires after the data is saved.
	 */
	public interface OnSyncListener {
		void onSyncProgress(double progress);
		void onSyncNoResult();
		void onSyncSuccess();
		void onSyncDataUpdated(int step, double kcal);
	}
	public interface OnConnectionListener {
		void OnConnectionStateChanged(String address, boolean bConnected);
	}
	public interface OnNotificationListener {
		void onDeviceOutOfRange(boolean bAlarm, boolean bDisconnect);
		void onSmartKeyTouched();
		void onBatteryTooLow();
	}

	public interface OnFitnessListener {
		void onMoveUpdated(int step, int move);
	}
	
	public interface OnBleDeviceStateListener {
		void onBleDeviceStateChanged(BleConst.DTYPE iDType, String strBdAddress, BleConst.BDevState iState);
	}
	/**
	 * Each listener slot holds one listener, so a new setter call replaces the previous one; while
	 * a slot is null its events are dropped.
	 */
	BleWrapper.OnPairListener mPairListener;
	BleWrapper.OnSyncListener mSyncListener;
	BleWrapper.OnConnectionListener mConnectionListener;
	BleWrapper.OnNotificationListener mNotificationListener;
	BleWrapper.OnFitnessListener mOnFitnessListener;
	public void setPairListener(BleWrapper.OnPairListener listener) {
		mPairListener = listener;
	}
	public void setSyncListener(BleWrapper.OnSyncListener listener) {
		mSyncListener = listener;
	}
	public void setConnectionListener(BleWrapper.OnConnectionListener listener) {
		mConnectionListener = listener;
	}
	public void setNotificationListener(BleWrapper.OnNotificationListener listener) {
		mNotificationListener = listener;
	}
	public void setFitnessListener(BleWrapper.OnFitnessListener listener) {
		mOnFitnessListener = listener;
	}

	private BleWrapper() {
	}
	/**
	 * getInstance returns null before initInstance has run and again after releaseResource has
	 * cleared it.
	 */
	private static BleWrapper mInstance = null;
	/**
	 * releaseAll starts this count at 1 and adds one per connected device. The extra 1 keeps the
	 * count above zero while the loop runs, even if a close callback arrives during it.
	 */
	private static int mDisconnectingCount = 0;
	public static BleWrapper getInstance() {
		return mInstance;
	}
	private static Context mContext = null;
	private static MainActivity mActivity = null;
	private static DBProgramData mPD = null;
	private static BluetoothAdapter mBtAdapter = null;
	private static boolean mBtAdapterEnable = false;
	private static BleService mService = null;
	private static BleStateReceiver mBleStateReceiver = null;
	private static List<BleDevice> mDeviceList = null;
	private static BleDeviceEC mDeviceEC = null;
	private static BleDeviceE2Max mDeviceE2Max = null;
	private static BleScan mBleScan = null;

	/**
	 * May be called again: it keeps an existing instance but resets the state and the
	 * wrapper-state listener every time. Without an adapter only the instance and context are set,
	 * so the state stays UNKNOWN and isBtReady stays false.
	 */
	public static void initInstance(Context c) {
		if (mInstance == null) {
			mInstance = new BleWrapper();
		}
		mWState = BleConst.BleWState.UNKNOWN;
		// Because the listener is cleared here, the INITING notification below never reaches a
		// listener; one must be registered after each initInstance call.
		mBleWrapperStateListener = null;
		mContext = c;
		if (mBtAdapter == null) {
			mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		if (mBtAdapter == null) {
			UtilDBG.e("UNEXPECTED, can not find default adapter");
		}
		else {
			setBleWState(BleConst.BleWState.INITING);
			mBleDeviceStateList = new ArrayList<OnBleDeviceStateListener>();
			mBtAdapterEnable = mBtAdapter.isEnabled();
			// Binding is asynchronous; the state moves to INITED only later, in
			// onServiceConnected.
			mInstance.initBleService(mContext);
			IntentFilter itFilter = new IntentFilter();
			itFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			itFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			mBleStateReceiver = new BleStateReceiver();
			mContext.registerReceiver(mBleStateReceiver, itFilter);
			mPD = DBProgramData.getInstance();
			mSharedPref = SharedPrefWrapper.getInstance();
		}
	}
	/**
	 * Binds only when the device reports the BLE feature and an adapter exists; the bindService
	 * result is only logged.
	 */
	void initBleService(Context ctx) {
		UtilDBG.logMethod();
		if (!ctx.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			UtilDBG.e("FEATURE_BLUETOOTH_LE, no capability");
		}
		else if (mBtAdapter != null) {
			Intent bindIntent = new Intent(ctx, BleService.class);
			boolean b = ctx.bindService(bindIntent, mSC, Context.BIND_AUTO_CREATE);
			UtilDBG.i("bindService() result: " + Boolean.toString(b));
		}
		else {
			UtilDBG.e("no mBtAdapter, thus did not try to bindService");
		}
	}
	
	/**
	 * Teardown waits for connected devices to close. For example, with two connected devices the
	 * count goes 1→3, then 2 after the decrement, and the second onDeviceGattClose brings it to 0
	 * and releases. With none connected it goes 1→0 and resources are released at once.
	 */
	public void releaseAll() {
		setBleWState(BleConst.BleWState.FINISHING);
		if (mBleScan != null) {
			mBleScan.stopWorking();
		}
		mDisconnectingCount = 1;
		if (mDeviceList != null) for (BleDevice aDevice : mDeviceList) {
			if (aDevice != null && aDevice.getConnectionState() != BluetoothProfile.STATE_DISCONNECTED) {
				mDisconnectingCount++;
				aDevice.disconnectIt();
			}
		}
		mDisconnectingCount--;
		if (mDisconnectingCount == 0) {
			releaseResource();
		}
	}
	private void releaseResource() {
		// initInstance registers the receiver only with an adapter, and binds only with LE too.
		if (mBtAdapter != null) {
			if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
				mContext.unbindService(mSC);
			mContext.unregisterReceiver(mBleStateReceiver);
		}
		// Clearing mInstance makes getInstance return null from here on; FINISHED is reported only
		// after everything else is cleared.
		mBtAdapter = null;
		if (mDeviceList != null) mDeviceList.clear();
		mDeviceList = null;
		mInstance = null;
		setBleWState(BleConst.BleWState.FINISHED);
	}
	/**
	 * Counts closes only while FINISHING; outside teardown a GATT close does not touch the
	 * counter.
	 */
	public void onDeviceGattClose(BleDevice bleDevice) {
		if (mWState == BleConst.BleWState.FINISHING) {
			mDisconnectingCount--;
			if (mDisconnectingCount == 0) {
				releaseResource();
			}
		}
	}
	/**
	 * Service binding callback; the device list order is fixed as EC, then E2Max, which is also
	 * the order used by disconnect's first-match lookup.
	 */
	private final ServiceConnection mSC = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,
				IBinder rawBinder) {
			UtilDBG.logMethod();
			// get a reference to the BleService,
			// now the mService is our only connection to
			// Android BLE, low level BLE
			mService = ((BleService.LocalBinder) rawBinder)
					.getService();
			mService.adapterCancelDiscovery();	// kill system scan
			mDeviceList = new ArrayList<BleDevice>();
			// Discovery state is reset before the device objects are built on the new service.
			BleDevice.resetDiscovering();
			mDeviceEC = new BleDeviceEC(mService);
			mDeviceList.add(mDeviceEC);
			mDeviceE2Max = new BleDeviceE2Max(mService);
			mDeviceList.add(mDeviceE2Max);
			UtilDBG.i("# of the BleDevice in mDevices: " + Integer.toString(mDeviceList.size()));
			// With bOnlyCheck true, this only tells state listeners each device's current state;
			// it starts no scan action and reports no pair or sync outcome.
			for (BleDevice device : mDeviceList) {
				BleWrapper.this.onDeviceStateChange(device, device.getDevState(), true);
			}
			// BleScan is created before INITED is set, so methods gated by isBtReady never reach a
			// null mBleScan after init.
			mBleScan = new BleScan(mService);
			setBleWState(BleConst.BleWState.INITED);
		}

		@Override
		public void onServiceDisconnected(ComponentName classname) {
			UtilDBG.logMethod();
			// Only the service reference is cleared; the device objects keep the service they were
			// built with.
			mService = null;
		}
	};
	
	
	/**
	 * Replays every device's current state to state listeners, so a newly attached activity's
	 * listeners see it without waiting for a change.
	 */
	public void setActivity(MainActivity a) {
		mActivity = a;
		if (mDeviceList != null) {
			for (BleDevice device : mDeviceList) {
				onDeviceStateChange(device, device.getDevState(), true);
			}
		}
	}
	private static SharedPrefWrapper mSharedPref;
	
	/**
	 * Runs UNKNOWN → INITING → INITED during setup, then FINISHING → FINISHED during releaseAll.
	 */
	private static BleConst.BleWState mWState = BleConst.BleWState.UNKNOWN;
	public interface OnBleWrapperStateListener {
		void onBleWrapperStateChanged(BleConst.BleWState state);
	}
	private static OnBleWrapperStateListener mBleWrapperStateListener = null;
	/**
	 * Listener notification is synchronous, on the caller's thread.
	 */
	private static void setBleWState(BleConst.BleWState state) {
		mWState = state;
		if (mBleWrapperStateListener != null) {
			mBleWrapperStateListener.onBleWrapperStateChanged(mWState);
		}
	}
	public void setBleWrapperStateListener(OnBleWrapperStateListener listener) {
		mBleWrapperStateListener = listener;
	}
	
	private static List<OnBleDeviceStateListener> mBleDeviceStateList = null;
	/**
	 * Every state listener gets the type, address and state, with an empty address when no
	 * BluetoothDevice is attached. When bOnlyCheck is false, any state other than DISCONNECTED
	 * also triggers the scan's heavyAction. For EC and POWER_WATCH devices the connection listener
	 * is also told readiness, and a disconnect with a pending pair or sync is turned into a
	 * no-result. Example: the E2Max drops during a sync, so CLE2MaxSync leads to onSyncNoResult
	 * and the type resets to UNKNOWN, so the no-result is reported only once.
	 */
	public void onDeviceStateChange(BleDevice device, BleConst.BDevState devState, boolean bOnlyCheck) {

		String address = "";
		if (device.getBluetoothDevice() != null) address = device.getBluetoothDevice().getAddress();
		// The list is created only in initInstance when an adapter exists.
		for (OnBleDeviceStateListener listener : mBleDeviceStateList) {
			listener.onBleDeviceStateChanged(device.mType, address, devState);
		}
		
		if (!bOnlyCheck) {
			if (devState != BleConst.BDevState.DISCONNECTED) {
				mBleScan.heavyAction();
			}
		}
		boolean bReady = false;
		if (!bOnlyCheck
				&& (device.mType == BleConst.DTYPE.ENERGY_CAPSULE
				|| device.mType == BleConst.DTYPE.POWER_WATCH))
		{
			// The connection listener receives readiness from isReady, not the raw state, so a
			// device that is connected but not yet ready reports false.
			if (device.mType == BleConst.DTYPE.ENERGY_CAPSULE) bReady = isDeviceECReady();
			else bReady = isDeviceE2MaxReady();
			if (mConnectionListener != null) {
				mConnectionListener.OnConnectionStateChanged(address, bReady);
			}
			if (devState == BleConst.BDevState.DISCONNECTED
					&& device instanceof BleDeviceADT)
			{
				BleDeviceADT deviceADT = (BleDeviceADT)device;
				switch (deviceADT.getFirstCmdListType()) {
					case CLECSync:
					case CLE2MaxSync:
						syncNoResult();
						deviceADT.setFirstCmdListType(BleConst.CmdListType.UNKNOWN, null);
						break;
					case CLECPair:
					case CLE2MaxPair:
						pairNoResult();
						deviceADT.setFirstCmdListType(BleConst.CmdListType.UNKNOWN, null);
						break;
					case UNKNOWN:
						UtilDBG.i("onDeviceStateChange, normal disconnected");
						break;
					default:
						break;
				}
			}
		}
	}
	
	/**
	 * Duplicates are allowed; the same listener added twice is notified twice.
	 */
	public void addBleDeviceStateListener(OnBleDeviceStateListener listener) {
		mBleDeviceStateList.add(listener);
	}
	/**
	 * Matches by identity and removes only the first occurrence, so a listener added twice needs
	 * two removals.
	 */
	public void removeBleDeviceStateListener(OnBleDeviceStateListener listener) {
		Iterator<OnBleDeviceStateListener> iter = mBleDeviceStateList.listIterator();
		while (iter.hasNext()) {
			if (iter.next() == listener) {
				iter.remove();
				break;
			}
		}
	}
	
	
	/**
	 * Switches the adapter on directly, with no user prompt, whenever it is off.
	 */
	public void onActivityResume() {
		if (mBtAdapter != null && !mBtAdapter.isEnabled()) {
			mBtAdapter.enable();
		}
	}
	/**
	 * For REQUEST_ENABLE_BT returns the user's cancel or OK; any other code or result gives
	 * REQUEST_RESULT_UNKNOWN.
	 */
	public int onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == BleConst.REQUEST_ENABLE_BT) {
			if (resultCode == Activity.RESULT_CANCELED) {
				return BleConst.REQUEST_RESULT_USER_CANCEL;
			}
			else if (resultCode == Activity.RESULT_OK) {
				return BleConst.REQUEST_RESULT_USER_OK;
			}
		}
		return BleConst.REQUEST_RESULT_UNKNOWN;
	}
	
	/**
	 * Keeps the cached adapter flag used by isBtReady; it is first read from isEnabled in
	 * initInstance.
	 */
	public void onBtAdapterEnable(boolean b) {
		mBtAdapterEnable = b;
	}
	/**
	 * Both conditions are needed: for example, INITED with the adapter off gives false.
	 */
	private boolean isBtReady() {
		return (mWState == BleConst.BleWState.INITED) && mBtAdapterEnable;
	}
	/**
	 * When not ready, the three pair entry points do nothing and no listener is called.
	 */
	public void pairEC() {
		if (isBtReady()) {
			mBleScan.pairEC();
		}
	}
	public void pairE2Max() {
		if (isBtReady()) {
			mBleScan.pairE2Max();
		}
	}
	public void pairAllForNew() {
		if (isBtReady()) {
			mBleScan.pairAllForNew();
		}
	}
	/**
	 * Acts only when stored data exists for the address and its type is POWER_WATCH; EC or unknown
	 * addresses are ignored.
	 */
	public void autoConnect(String address) {
		if (isBtReady()) {
			DeviceData data = mPD.getDeviceDataByAddress(address);
			if (data != null && data.getDeviceType() == BleConst.DTYPE.POWER_WATCH.getValue()) {
				mDeviceE2Max.setFirstCmdListType(BleConst.CmdListType.CLE2MaxAutoConnect, data);
				mDeviceE2Max.setAddress(address);
				mDeviceE2Max.connectIt();
			}
		}
	}
	/**
	 * No readiness check. The DeviceData carries only the MAC, and address and command list are
	 * set before connectIt so the device has both when the connection starts.
	 */
	public void pairDeviceEC(String address) {
		UtilDBG.i("pairDeviceEC | try connecting to " + address);
		DeviceData data = new DeviceData();
		data.setMac(address);
		mDeviceEC.setAddress(address);
		mDeviceEC.setFirstCmdListType(BleConst.CmdListType.CLECPair, data);
		mDeviceEC.connectIt();
	}
	public void pairDeviceE2Max(String address) {
		UtilDBG.i("pairDeviceE2Max | try connecting to " + address);
		DeviceData data = new DeviceData();
		data.setMac(address);
		mDeviceE2Max.setAddress(address);
		mDeviceE2Max.setFirstCmdListType(BleConst.CmdListType.CLE2MaxPair, data);
		mDeviceE2Max.connectIt();
	}
	public void pairNoResult() {
		if (mPairListener != null) {
			mPairListener.onPairNoResult();
		}
	}
	public void addScanDevice(ScanDevice sd) {
		if (mPairListener != null) {
			mPairListener.onScanDeviceAdded(sd);
		}
	}
	/**
	 * Saves the device and makes it the target only when it differs from the current target. MACs
	 * are compared ignoring case, so target "AA:BB" and new "aa:bb" skip the save. onPairSuccess
	 * fires either way.
	 */
	public void pairSuccess(DeviceData deviceData) {
		boolean bUpdate = true;
		String strFocusPrevious = mPD.getTargetDeviceMac();
		if (strFocusPrevious.compareToIgnoreCase("") != 0) {
			DeviceData dataPrevious = mPD.getDeviceDataByAddress(strFocusPrevious); 
			if (dataPrevious != null) {
				if (dataPrevious.getMac().compareToIgnoreCase(deviceData.getMac()) == 0) {
					bUpdate =false;
				}
			}
		}
		if (bUpdate) {
			// The current profile id is attached before saving, so the device belongs to the
			// active profile.
			deviceData.setProfileId(mPD.getProfileId());
			mPD.updateDeviceData(deviceData);
			mPD.setTargetDeviceMac(deviceData.getMac());
		}
		if (mPairListener != null) {
			mPairListener.onPairSuccess();
		}
	}
	/**
	 * Picks the sync path from the stored device type; a type that is neither EC nor POWER_WATCH
	 * returns false.
	 */
	public boolean syncDeviceADT(String strDeviceAddress) {
		DeviceData deviceData = mPD.getDeviceDataByAddress(strDeviceAddress);
		BleConst.DTYPE dt = BleConst.DTYPE.valueOf(deviceData.getDeviceType());
		if (dt == BleConst.DTYPE.ENERGY_CAPSULE) {
			return syncEC(strDeviceAddress);
		}
		else if (dt == BleConst.DTYPE.POWER_WATCH) {
			return syncE2Max(strDeviceAddress);
		}
		else {
			UtilDBG.e("We don't know your device type");
		}
		return false;
	}
	/**
	 * EC sync goes through BleScan, while E2Max sync goes straight to the device object.
	 */
	private boolean syncEC(String address) {
		UtilDBG.i("syncEC | " + address + " | " + isBtReady());
		if (!isBtReady()) return false;
		mBleScan.syncEC(address);
		return true;
	}
	private boolean syncE2Max(String address) {
		UtilDBG.i("syncE2Max | " + address + " | " + isBtReady());
		if (!isBtReady()) return false;
		return syncDeviceE2Max(address);
	}
	/**
	 * Always connects and returns true, with no readiness check.
	 */
	public boolean syncDeviceEC(String address) {
		UtilDBG.i("syncDeviceEC | try connecting to " + address);
		DeviceData data = mPD.getDeviceDataByAddress(address);
		mDeviceEC.setAddress(address);
		mDeviceEC.setFirstCmdListType(BleConst.CmdListType.CLECSync, data);
		mDeviceEC.connectIt();
		return true;
	}
	/**
	 * Unlike the EC path, this does not connect: it syncs only an already-ready E2Max. Otherwise
	 * it shows a "connecting" toast and returns false.
	 */
	public boolean syncDeviceE2Max(String address) {
		UtilDBG.i("syncDeviceE2Max | try connecting to " + address);
		DeviceData data = mPD.getDeviceDataByAddress(address);
		if (isDeviceE2MaxReady()) {
			mDeviceE2Max.setFirstCmdListType(BleConst.CmdListType.CLE2MaxSync, data);
			mDeviceE2Max.syncADTData();
			return true;
		}
		WarningUtil.showToastShort(mContext, R.string.ipConnecting);
		return false;
	}
	public void syncNoResult() {
		if (mSyncListener != null) {
			mSyncListener.onSyncNoResult();
		}
	}
	/**
	 * Saves day, record and move data under the current profile, with the minute offset applied to
	 * record and move data; the move data is saved through saveSleepData. The device data is
	 * updated next, and the listener is told last so it sees the stored data.
	 */
	public void syncSuccess(DeviceData dd, List<byte[]>dayData, List<byte[]> recordData, List<byte[]> moveData, int iMinuteOffset) {
		mPD.saveDayData(dayData, mPD.getProfileId());
		mPD.saveRecordData(recordData, mPD.getProfileId(), iMinuteOffset);
		mPD.saveSleepData(moveData, mPD.getProfileId(), iMinuteOffset);
		mPD.updateDeviceData(dd);
		if (mSyncListener != null) {
			mSyncListener.onSyncSuccess();
		}
	}
	public void syncProgress(double progress) {
		UtilDBG.d("[RYAN] BleWrapper > syncProgress : " + progress);
		if (mSyncListener != null) {
			mSyncListener.onSyncProgress(progress);
		}
	}
	public void syncDataUpdated(int stepCount, double kcal) {
		if (mSyncListener != null) {
			mSyncListener.onSyncDataUpdated(stepCount, kcal);
		}
	}
	/**
	 * Reads mDeviceE2Max without a null check, so it needs onServiceConnected to have run.
	 */
	public BleConst.BDevState getE2MaxDevState() {
		return mDeviceE2Max.getDevState();
	}
	/**
	 * A device object that does not exist yet counts as not ready here and as disconnected in the
	 * two checks below.
	 */
	public boolean isDeviceECReady() {
		if (mDeviceEC == null) return false;
		else return mDeviceEC.isReady();
	}
	public boolean isDeviceE2MaxReady() {
		if (mDeviceE2Max == null) return false;
		else return mDeviceE2Max.isReady();
	}
	public boolean isDeviceECDisconnected() {
		if (mDeviceEC == null) return true;
		else {
			return mDeviceEC.isDisconnected();
		}
	}
	public boolean isDeviceE2MaxDisconnected() {
		if (mDeviceE2Max == null) return true;
		else {
			return mDeviceE2Max.isDisconnected();
		}
	}
	/**
	 * Sets only the address before connecting; any pending command list type is left as it was.
	 */
	public void connectDeviceE2Max(String address) {
		if (isBtReady()) {
			UtilDBG.i("connectDeviceE2Max | try connecting to " + address);
			mDeviceE2Max.setAddress(address);
			mDeviceE2Max.connectIt();
		}
	}
	public void disconnect(String aDeviceAddress) {
		if (mDeviceList != null) {
			// only the first device with a matching address is handled
			for (BleDevice aDevice : mDeviceList) {
				if (aDevice.isAddress(aDeviceAddress)) {
					if (!aDevice.isDisconnected()) {
						aDevice.disconnectIt();
					}
					return;
				}
			}
		}
	}
	/**
	 * Scan results are dropped until BleScan exists.
	 */
	public void onLeScan(BluetoothDevice aDevice, int aRssi, byte[] aScanRecord) {
		if (mBleScan != null) mBleScan.onLeScan(aDevice, aRssi, aScanRecord);
	}
	
	/**
	 * This and the callbacks below send the event to every device whose address matches, not just
	 * the first. They need mDeviceList to exist, that is, the service connected and not yet
	 * released.
	 */
	public void onConnectionStateChange(String strAddress, int status, int newState) {
		for (BleDevice aDevice : mDeviceList) {
			if (aDevice.isAddress(strAddress)) {
				aDevice.onConnectionStateChange(status, newState);
			}
		}
	}
	
	public void onServicesDiscovered(String strAddress, int status) {
		for (BleDevice aDevice : mDeviceList) {
			if (aDevice.isAddress(strAddress)) {
				aDevice.onServicesDiscovered(status);
			}
		}
	}
	
	public void onCharacteristicWrite(String strAddress, int status, UUID uuidS, UUID uuidC) {
		for (BleDevice aDevice : mDeviceList) {
			if (aDevice.isAddress(strAddress)) {
				aDevice.onCharacteristicWrite(status, uuidS, uuidC);
			}
		}
	}
	
	public void onCharacteristicRead(String strAddress, int status, UUID uuidS, UUID uuidC, byte[] value) {
		for (BleDevice aDevice : mDeviceList) {
			if (aDevice.isAddress(strAddress)) {
				aDevice.onCharacteristicRead(status, uuidS, uuidC, value);
			}
		}
		
	}
	
	public void onCharacteristicChanged(String strAddress, UUID uuidS, UUID uuidC, byte[] value) {
		UtilDBG.i("[RYAN] BleWrapper > onCharacteristicChanged : " + strAddress + " |  | " + uuidS.toString() + " | " + uuidC);
		for (BleDevice aDevice : mDeviceList) {
			if (aDevice.isAddress(strAddress)) {
				aDevice.onCharacteristicChanged(uuidS, uuidC, value);
			}
		}
	}
	
	public void onDescriptorWrite(String strAddress, UUID uuidS, UUID uuidC, int status) {
		for (BleDevice aDevice : mDeviceList) {
			if (aDevice.isAddress(strAddress)) {
				aDevice.onDescriptorWrite(uuidS, uuidC, status);				
			}
		}
	}
	
	public void onReadRemoteRssi(String strAddress, int rssi, int status) {
		for (BleDevice aDevice : mDeviceList) {
			if (aDevice.isAddress(strAddress)) {
				aDevice.onReadRssi(rssi, status);				
			}
		}
	}


	/**
	 * The settings are stored even when the E2Max is not ready, so the getters return the last
	 * requested values; they reach the device only if it is ready at call time.
	 */
	private static boolean mEnableOutOfRange = true;
	private static int mOutOfRangeMode;
	private static int mOutOfRangeThreshold;
	public void enableOutOfRangeAlert(boolean enable, int mode, int threshold) {
		mEnableOutOfRange = enable;
		mOutOfRangeMode = mode;
		mOutOfRangeThreshold = threshold;
		if (isDeviceE2MaxReady()) {
			if (enable) {
				// RSSI polling only in mode 1
				mDeviceE2Max.readRemoteRssi(mode == 1);
				// Whenever the alert is enabled, a single byte 1 is also written as the link-loss
				// setting.
				byte[] value = {1};
				mDeviceE2Max.setupLinkLoss(value);
			}
			else {
				mDeviceE2Max.readRemoteRssi(false);
			}
		}
	}
	

	public boolean isEnableOutOfRange() {
		return mEnableOutOfRange;
	}
	public int getOutOfRangeMode() {
		return mOutOfRangeMode;
	}
	public int getOutOfRangeThreshold() {
		return mOutOfRangeThreshold;
	}
	
	private static int mCountMissedCall = 0;
	private static int mCountMissedSMS = 0;
	private static boolean mNotifyImmediately = false;
	/**
	 * This and the other setters without a guard write to the E2Max whether or not it is ready.
	 * setupMissedCallAndSMS and incomingCall drop the request when it is not ready.
	 */
	public void setupLinkLoss(byte[] linkLossSetting_ARRAY) {
		mDeviceE2Max.setupLinkLoss(linkLossSetting_ARRAY);
	}
	

	public void setupOutOfRange(byte[] outOfRangeSetting) {
		mDeviceE2Max.setupOutOfRange(outOfRangeSetting);
	}
	

	public void setupMissedCallAndSMS(byte[] missedCallSetting, byte[] missedSMSSetting) {
		if (isDeviceE2MaxReady()) {
			mDeviceE2Max.setupMissedCallAndSMS(missedCallSetting, missedSMSSetting);
		}
	}
	

	public void setupDevice(byte[] deviceSetting) {
		mDeviceE2Max.setupDevice(deviceSetting);
	}
	

	public void setupSOS(byte[] setting) {
		mDeviceE2Max.setupSOS(setting);
	}

	public void setupGoalType(byte[] setting) {
		mDeviceE2Max.setupGoalType(setting);
	}
	

	public void incomingCall(byte[] iicsNotify) {
		if (isDeviceE2MaxReady()) {
			mDeviceE2Max.setupPhoneNotify(iicsNotify);
		}
	}
	
	public void incomingCallStop() {
	}

	/**
	 * Dispatches by the stored type; a type that is neither EC nor POWER_WATCH is ignored.
	 */
	public void resetDevice(String address) {
		DeviceData data = mPD.getDeviceDataByAddress(address);
		BleConst.DTYPE dt = BleConst.DTYPE.valueOf(data.getDeviceType());
		if (dt == BleConst.DTYPE.ENERGY_CAPSULE) {
			mDeviceEC.resetDevice();
		}
		else if (dt == BleConst.DTYPE.POWER_WATCH) {
			mDeviceE2Max.resetDevice();
		}
	}
	public void syncForFitness(boolean b) {
		mDeviceE2Max.syncForFitness(b);
	}
	/**
	 * Device events below are passed on only if the matching listener is set; otherwise they are
	 * dropped.
	 */
	public void onSmartKeyTouched() {
		UtilDBG.i("BleWrapper > onSmartKeyTouched");
		if (mNotificationListener != null) {
			mNotificationListener.onSmartKeyTouched();
		}
	}
	public void onDeviceOutOfRange(boolean alarm, boolean beep) {
		if (mNotificationListener != null) {
			mNotificationListener.onDeviceOutOfRange(alarm, beep);
		}
	}
	public void onBatteryTooLow() {
		if (mNotificationListener != null) {
			mNotificationListener.onBatteryTooLow();
		}
	}

	public void onFitnessMoveUpdated(int step, int move) {
		if (mOnFitnessListener != null) {
			mOnFitnessListener.onMoveUpdated(step, move);
		}
	}
}
