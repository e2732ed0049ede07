package com.ralneza.bodysensor;

import android.content.Context;

import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.listener.OnSyncDeviceListener;
import com.ralneza.bodysensor.util.UtilDBG;
import com.ixvanix.bluetooth.AdvertisingData;
import com.ixvanix.bluetooth.BTEventListener;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerApi;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerListener;

/**
 * Drives a sync of the target band that the user asks for: it connects first when the band is not
 * ready and syncs once it is. A sync shows as the blinking band and the sync ring
 * (OnDeviceSyncListener); the tracker's connection and sync events go on to the
 * OnSyncDeviceListener, with the progress as a percentage. The tracker calls back on the main
 * thread.
 */
public class SyncActivityTracker implements BTEventListener, MGActivityTrackerListener {

	public interface OnDeviceSyncListener {
		void updateConnectionImageForSync(boolean syncing);
		void updateSyncProgress(float progress);
	}

	private final MGActivityTrackerApi mMaxwellBLE;
	private OnDeviceSyncListener mDeviceSyncListener;
	private OnSyncDeviceListener mSyncDeviceListener;
	private boolean mSyncing = false;
	// The sync waits for the band to be connected and ready.
	private boolean mWaitingForReady = false;

	public SyncActivityTracker(Context context) {
		mMaxwellBLE = MGActivityTracker.getInstance(context);
		mMaxwellBLE.registerBTEventListener(this);
		mMaxwellBLE.registerActivityTrackerListener(this);
	}

	/**
	 * The tracker forgets this driver; its owner is going away.
	 */
	public void release() {
		mMaxwellBLE.unregisterBTEventListener(this);
		mMaxwellBLE.unregisterActivityTrackerListener(this);
	}

	public void setOnDeviceSyncListener(OnDeviceSyncListener listener) {
		mDeviceSyncListener = listener;
	}

	public void setOnSyncDeviceListener(OnSyncDeviceListener listener) {
		mSyncDeviceListener = listener;
	}

	public boolean isSyncing() {
		return mSyncing;
	}

	/**
	 * Does nothing while a sync runs. With no target device the sync fails at once.
	 */
	public void sync() {
		if (mSyncing)
			return;
		mSyncing = true;
		if (mDeviceSyncListener != null) {
			mDeviceSyncListener.updateConnectionImageForSync(true);
			mDeviceSyncListener.updateSyncProgress(0);
		}

		String address = DBProgramData.getInstance().getTargetDeviceMac();
		if (mMaxwellBLE.isReady()) {
			BleDeviceModel.getInstance().syncActivityTracker();
		} else if (address.equals("")) {
			onSyncFail();
		} else {
			// A band that does not connect in time ends the sync through onConnectTimeOut.
			mWaitingForReady = true;
			BleDeviceModel.getInstance().connectDevice(address, BleDeviceModel.CONNECTION_INTERVAL, 0);
		}
	}

	/* BTEventListener ==============================================================*/
	@Override
	public void onDeviceDiscover(MGPeripheral sender, AdvertisingData advertisingData) {
	}

	@Override
	public void onDeviceConnect(MGPeripheral sender) {
		if (mSyncDeviceListener != null)
			mSyncDeviceListener.onDeviceConnect(sender);
	}

	@Override
	public void onDeviceDisconnect(MGPeripheral sender, String mac, int status) {
		if (mSyncDeviceListener != null)
			mSyncDeviceListener.onDeviceDisconnect(sender);
	}

	@Override
	public void onConnectTimeOut(MGPeripheral sender) {
		if (mSyncDeviceListener != null)
			mSyncDeviceListener.onConnectTimeOut(sender);
		if (mWaitingForReady)
			onSyncFail();
	}

	@Override
	public void onScanDeviceNotFound(MGPeripheral sender) {
	}

	@Override
	public void onRssiUpdate(MGPeripheral sender, int rssi) {
	}

	@Override
	public void onDeviceReady(MGPeripheral sender) {
		if (mSyncDeviceListener != null)
			mSyncDeviceListener.onDeviceReady(sender);
		if (mWaitingForReady) {
			mWaitingForReady = false;
			BleDeviceModel.getInstance().syncActivityTracker();
		}
	}

	/* MGActivityTrackerListener ==============================================================*/
	@Override
	public void onSyncProgressUpdate(int loadedRecords, int totalRecords) {
		// The sync starts with 0 of its total, which is 0 when nothing is new.
		float percentage = totalRecords > 0 ? 100f * loadedRecords / totalRecords : 0;
		UtilDBG.i("SyncActivityTracker > progress " + loadedRecords + "/" + totalRecords);
		if (mSyncDeviceListener != null)
			mSyncDeviceListener.onSyncProgressUpdate(percentage);
	}

	/**
	 * The ring runs on to 100 after the finish, and its end is the listener's cue.
	 */
	@Override
	public void onSyncFinish() {
		mSyncing = false;
		if (mSyncDeviceListener != null) {
			mSyncDeviceListener.onSyncFinish();
			mSyncDeviceListener.onSyncProgressUpdate(100);
		}
	}

	@Override
	public void onSyncFail() {
		mSyncing = false;
		mWaitingForReady = false;
		if (mSyncDeviceListener != null)
			mSyncDeviceListener.onSyncFail();
	}

	@Override
	public void onSOSTrigger() {
	}

	@Override
	public void onSmartKeyTrigger() {
	}
}
