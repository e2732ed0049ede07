/*
 * Drives one BLE peripheral through connect, service discovery, characteristic read, write and
 * notification setup, and disconnect, as a state machine whose subclasses supply the
 * device-specific reactions through the abstract callbacks. The public request methods and the
 * GATT callback entry points only queue messages on mHandler, so state changes and calls into
 * BleService run on the handler's thread in queue order. Each request that awaits a callback arms
 * a timeout through setStateChange and postTimeoutCB. The matching callback handler decrements
 * mNumWaitCB so the timeout stands down; a timeout that finds the wait still pending recovers by
 * disconnecting or closing. State and the wait counter are guarded by mObjWaitCB, and a static
 * flag makes instances wait for one another's service discovery.
 */
package com.belrenor.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralneza.bodysensor.BleService;
import com.ralneza.bodysensor.util.UtilDBG;
import com.belrenor.util.UtilTimeElapse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public abstract class BleDevice {
	BleConst.DTYPE  mType = BleConst.DTYPE.UNKNOWN;
	/**
	 * Taken from BleWrapper.getInstance(), so every device reports state changes and gatt closes
	 * to the same wrapper.
	 */
	protected BleWrapper  mBleWrapper = null;
	private BleService    mService = null;
	private String    mAddress = "";
	/**
	 * Looked up from mAddress only when MSG_BLE_CONNECT is handled; it stays null until the first
	 * connect.
	 */
	private BluetoothDevice    mDevice = null;
	/**
	 * The write, read and notify targets are stored when a request is queued and read only when
	 * its message is handled, so a second request of the same kind queued before then also
	 * redirects the first.
	 */
	private BluetoothGattCharacteristic  mWriteGattCharac = null;
	private BluetoothGattCharacteristic  mReadGattCharac = null;
	private BluetoothGattCharacteristic  mNotifyGattCharac = null;
	/**
	 * Set by the connect message and cleared by gattClose; the handler's read, write and notify
	 * cases do nothing while it is null.
	 */
	private BluetoothGatt  mBtGatt = null;
	private BleConst.BDevState    mDevState = BleConst.BDevState.DISCONNECTED;
	/**
	 * Filled by subclasses through addCharacteristics; each entry is bound to the live gatt
	 * characteristic after discovery and reset in gattClose.
	 */
	private List<BleCharac>   mCharacteristics = null;
    protected BleCmdListList  mCmdListList = null;
	/**
	 * Keyed by getHashKey, so a lookup matches a UUID pair regardless of the letter case its hex
	 * digits are written in.
	 */
	private Map<String, BleCharac>  mCharacsFinder = new HashMap<String, BleCharac>();
	/**
	 * Static, so it is shared by all instances: while one device is discovering, the others keep
	 * re-posting MSG_BLE_DISCOVER until it is cleared by a discovery result, a discovery timeout
	 * or resetDiscovering.
	 */
	private static boolean   mDiscovering = false;
	/**
	 * Guards mDevState and mNumWaitCB against the timeout runnables and the public getters, and
	 * the command queue of BleDeviceE2Max against its battery timer.
	 */
	final Object    mObjWaitCB = new Object();
	private Timer    mTimerMonitorBtDeviceRssi;
	private TimerTask    mTimerTaskMonitorBtDeviceRssi;
    /**
     * Start time of the most recently armed timeout; older timeout runnables compare their own
     * time against it and stand down when it differs.
     */
    private long    mLastNanoTimeCB;
    private BleConst.BDevState    mLastWaitDevState;
    /**
     * Number of callbacks still awaited; incremented when a timeout is armed, decremented by the
     * matching callback or by the timeout itself.
     */
    private int     mNumWaitCB;
    /**
     * gattClose calls this elapse object with its second flag set, and isReadyToConnect reads it,
     * so readiness is measured from the latest close.
     */
    private UtilTimeElapse  mDisconnectElapse;
	private BleDevice getBleDevice() { return this; }
	public BluetoothDevice getBluetoothDevice() { return mDevice; }
	/**
	 * Returns an empty string when the system reports no name for the device.
	 */
	public String getBluetoothDeviceName() { return mDevice.getName() == null ? "" : mDevice.getName(); }
	public int getConnectionState() { return mService.getConnectionState(mDevice); };
	/**
	 * Accepts only strings that BluetoothAdapter.checkBluetoothAddress approves, which requires
	 * upper-case hex in colon form such as 00:11:22:AA:BB:CC; any rejected or null string leaves
	 * the stored address unchanged and returns false.
	 */
	boolean setAddress(String strAddress) {	synchronized(mAddress) {if((strAddress != null) && BluetoothAdapter.checkBluetoothAddress(strAddress)) { mAddress = strAddress; return true; } else return false; } }
	public String getAddress() { synchronized(mAddress) {if(mAddress != null) return mAddress; else return "";} }
	/**
	 * Compares ignoring case, so 00:11:22:aa:bb:cc matches a stored 00:11:22:AA:BB:CC; a null
	 * argument gives false.
	 */
	boolean isAddress(String strAddress) {
		synchronized(mAddress) {
			if((strAddress != null) && (mAddress != null)) {
				if(mAddress.compareToIgnoreCase(strAddress) == 0) return true; else	return false;
			} else
				return false;
		}
	}

	public BleDevice(BleService service, BleConst.DTYPE type) {
		mType = type;
		mBleWrapper = BleWrapper.getInstance();
		mService = service;
		// The elapse label includes the device type so its readings can be told apart between
		// device kinds.
		mDisconnectElapse = new UtilTimeElapse("canBleConnect-" + type.toString());
		mCharacteristics = new ArrayList<BleCharac>();
        // The command queue gets this device so its commands can call back into the read, write
        // and notify requests.
        mCmdListList = new BleCmdListList(this);
	}

	protected void addCharacteristics(BleCharac charac) {
		mCharacteristics.add(charac);
		// Registering the same UUID pair twice replaces the map entry but adds a second list
		// entry.
		mCharacsFinder.put(getHashKey(charac.mUuidService, charac.mUuidCharacteristic), charac);
	}

	public static String getHashKey(UUID uuidService, UUID uuidCharacteristic) {
		// Example: a service UUID 0000180d-0000-1000-8000-00805f9b34fb and a characteristic UUID
		// ending in 2a37 give the upper-cased service string, one space, then the upper-cased
		// characteristic string.
		return uuidService.toString().toUpperCase() + " " + uuidCharacteristic.toString().toUpperCase();
	}
	protected BleCharac findCharac(UUID uuidService, UUID uuidCharacteristic) {
		String strKey = getHashKey(uuidService, uuidCharacteristic);
		// Returns null when no characteristic was registered for the pair.
		return mCharacsFinder.containsKey(strKey) ? mCharacsFinder.get(strKey) : null;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Method
	public boolean isReadyToConnect() { return mDisconnectElapse.check(false, false) > 500*1000*1000; }
	/**
	 * Resets the wait counter so stale counts from an earlier session cannot keep a new timeout
	 * armed; the connection itself starts only after DELAY_CONNECT, when the handler processes
	 * MSG_BLE_CONNECT.
	 */
	public void connectIt() { mNumWaitCB = 0; mHandler.sendEmptyMessageDelayed(BleConst.MSG_BLE_CONNECT, BleConst.DELAY_CONNECT); }
	public void disconnectIt() {
        UtilDBG.i("[KAI] BleDevice > disconnectIt - mType : "+mType);
        // The disconnect runs later on the handler thread, where the state first becomes
        // DISCONNECTING so the resulting callback is treated as requested.
        mHandler.sendEmptyMessageDelayed(BleConst.MSG_BLE_DISCONNECT, BleConst.DELAY_DISCONNECT);
    }
	////////////////////////////////////////////////////////////////////////////////////////////////
	// Command call onConnectionStateChange()
	//   -> message 201
	//   -> onBleConnectionStateChange()
	//   -> discoverServices()/gattClose()
	//   -> mBleWrapper.onDeviceGattClose()
	////////////////////////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////////////////////////
	abstract void onDiscovered();
	abstract void onDisconnected();
	/**
	 * Called on the handler thread only after a successful read that arrives while the state is
	 * CharacReading; the state is already back to DISCOVERED.
	 */
	abstract void onRead(UUID uuidS, UUID uuidC, byte[] value);
	abstract void onWrite(UUID uuidS, UUID uuidC);
	/**
	 * Called for every notification except while disconnecting or disconnected, independent of any
	 * pending request.
	 */
	abstract void onChanged(UUID uuidS, UUID uuidC, byte[] value);
	/**
	 * The status passed on is always GATT_SUCCESS, since failed descriptor writes are dropped
	 * before this call.
	 */
	abstract void onDesWrite(UUID uuidS, UUID uuidC, int status);
	abstract void onReadRssi(int rssi, int status);
	abstract void onCmdListComplete(BleCmdList cmdList, boolean success);

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // For real connecting

	public void onConnectionStateChange(int status, int newState) {
		// Entry point for the GATT connection callback: copies its arguments into a bundle and
		// posts them to mHandler, moving the work off the callback thread and behind any requests
		// already queued.
		final Message msg = Message.obtain(mHandler, BleConst.MSG_CONNECT_CHANGE);
		final Bundle   bundle = new Bundle();
		bundle.putInt("STATUS", status);
		bundle.putInt("CONNECT_STATE",  newState);
		msg.setData(bundle);
		msg.sendToTarget();
	}

	private void onBleConnectionStateChange(int status, int newState) {
		UtilDBG.i(mAddress + " | " + mType.toString() + " | onBleConnectionStateChange | " + BleConst.gattStatusToString(status) + " | " + BleConst.connectStateToString(newState));
 
		// A non-success status changes nothing here; an armed timeout for the pending request is
		// what recovers from it.
		if(status == BluetoothGatt.GATT_SUCCESS)
		{
			if(newState == BluetoothProfile.STATE_CONNECTED)
			{
				synchronized (mObjWaitCB)
				{
					// Only a connect this device requested advances the state; repeated or late
					// connected callbacks are ignored.
					if (mDevState == BleConst.BDevState.CONNECTING) 
					{
						// connected: continue with service discovery
						setStateChange(BleConst.BDevState.CONNECTED, false, 0);
						decrementNumWaitCB();
						
                    	// Only posts MSG_BLE_DISCOVER; the discovery timeout is armed when that
                    	// message is handled, replacing the connect timeout's start time.
                    	discoverServices();
					} 
				}
			}
			else if(newState == BluetoothProfile.STATE_DISCONNECTED)
			{
				synchronized (mObjWaitCB)
				{
					// A requested disconnect closes the gatt immediately; any other disconnect is
					// checked again after DELAY_UNEXPECTED_DISCONNECTION by
					// mUnexpectedDisconnection.
					if (mDevState == BleConst.BDevState.DISCONNECTING)
                    {
						decrementNumWaitCB();
						gattClose();
					}
					else 
					{
						// disconnection that was not requested
						mHandler.postDelayed(mUnexpectedDisconnection, BleConst.DELAY_UNEXPECTED_DISCONNECTION);
					}
				}
			}
		}
		else
		{
			UtilDBG.e("unexpected in MSG_CONNECT_CHANGE");
		}
	}

	private void gattClose() {
		UtilDBG.i(mAddress + " | " + mType.toString() + " | gattClose");

		// The state goes to DISCONNECTED first, so the wrapper sees the state change before
		// onDeviceGattClose is called at the end.
		setStateChange(BleConst.BDevState.DISCONNECTED, false, 0);

		if (mBtGatt != null) {
			mBtGatt.close();
			mBtGatt = null;
		}
		
		 if (mCharacteristics != null)
			 for (BleCharac charac : mCharacteristics) charac.resetBleCharac();
		// Restarts the elapse that isReadyToConnect reads, so a reconnect waits from this close.
		mDisconnectElapse.check(false, true);
		mBleWrapper.onDeviceGattClose(getBleDevice());
	}
	/**
	 * After the delay, a link the service still reports as connected is disconnected properly;
	 * otherwise the gatt is closed directly, and the subclass is told through onDisconnected
	 * either way. Nothing happens if the device was never looked up.
	 */
	private Runnable mUnexpectedDisconnection = new Runnable() {
        @Override
        public void run() {
            synchronized (mObjWaitCB) {
                if (mDevice != null) {
                    int cs = mService.getConnectionState(mDevice);
                    if (cs == BluetoothProfile.STATE_CONNECTED)
                        disconnectIt();
                    else
                        gattClose();
                    onDisconnected();
                }
            }
        }
    };

    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static void resetDiscovering() { mDiscovering = false; }

	private void discoverServices() {
        UtilDBG.d("[KAI] BleDevice > discoverServices");
        mHandler.sendEmptyMessageDelayed(BleConst.MSG_BLE_DISCOVER, BleConst.DELAY_DISCOVER);
	}
	
	/**
	 * Same hand-off as onConnectionStateChange: the discovery status is moved to the handler
	 * thread.
	 */
	public void onServicesDiscovered(int status) {
		final Message msg = Message.obtain(mHandler, BleConst.MSG_SERVICES_DISCOVERED);
		final Bundle   bundle = new Bundle();
		bundle.putInt("STATUS", status);
		msg.setData(bundle);
		msg.sendToTarget();
	}
	private void onBleServicesDiscovered(int status) {
		UtilDBG.i(mAddress + " | " + mType.toString() + " | onBleServicesDiscovered | " + BleConst.gattStatusToString(status));

		if(status == BluetoothGatt.GATT_SUCCESS)
		{
			synchronized (mObjWaitCB)
			{
				// Results arriving in any other state, such as after a discovery timeout, are
				// ignored.
				if (mDevState == BleConst.BDevState.DISCOVERING) 
				{
					setStateChange(BleConst.BDevState.DISCOVERED, false, 0);
					decrementNumWaitCB();

					// Frees the shared discovery gate so another device's queued MSG_BLE_DISCOVER
					// can proceed.
					mDiscovering = false;
					
                    boolean bError = false;
					for (BleCharac charac : mCharacteristics) {
						// Binds each registered characteristic to the one the service finds in the
						// discovered gatt, then lets it check its access rights.
						charac.setBleCharac(mService.findCharac(mBtGatt, charac.mUuidService, charac.mUuidCharacteristic));
						charac.checkAccess();
					}
					int iSize = mCharacteristics.size();
					for (int i=0; i<iSize; i++) {
                        for(int j=i+1; j<iSize; j++){
                            // Compares references, so only the same BleCharac object added twice
                            // is flagged; two distinct objects with equal UUIDs pass.
                            if(mCharacteristics.get(i) == mCharacteristics.get(j)) {
                                UtilDBG.e(mAddress + " | " + mType.toString() + " | mCharacteristics duplicated | " + mCharacteristics.get(i).mReadme);
                                bError = true;
                            }
                        }}
                    // When a duplicate is found the state stays DISCOVERED but the subclass never
                    // gets onDiscovered.
                    if(!bError) {
                        onDiscovered();
                    }
				} 
			}
		}
	}
	
	
	/**
	 * true starts polling the remote RSSI, false stops it.
	 */
	public void readRemoteRssi(boolean bRead) {
        if(bRead)
            startTimerMonitorBtDeviceRssi();
        else
            stopReadRemoteRssi();
    }
    private void stopReadRemoteRssi() {
        if(mTimerTaskMonitorBtDeviceRssi != null) {
            mTimerTaskMonitorBtDeviceRssi.cancel();
            mTimerTaskMonitorBtDeviceRssi = null;
        }
        if(mTimerMonitorBtDeviceRssi != null) {
            mTimerMonitorBtDeviceRssi.cancel();
            // purge drops cancelled tasks from the timer's queue after cancel.
            mTimerMonitorBtDeviceRssi.purge();
            mTimerMonitorBtDeviceRssi = null;
        }
    }

    private void startTimerMonitorBtDeviceRssi() {
        // Does nothing without an open gatt or when polling is already running, so repeated starts
        // do not create extra timers.
        if((mBtGatt != null) && (mTimerTaskMonitorBtDeviceRssi == null)) {
            mTimerTaskMonitorBtDeviceRssi = new TimerTask () {
                public void run () {
                    // Copies the field once so a gatt cleared by gattClose between the null check
                    // and the call is not used; this runs on the Timer thread, not the handler
                    // thread.
                    BluetoothGatt gatt = mBtGatt;
                    if(gatt != null)
                        gatt.readRemoteRssi();
                }
            };

            mTimerMonitorBtDeviceRssi = new Timer();
            // First read at once, then every 2000 ms measured from the end of the previous run.
            mTimerMonitorBtDeviceRssi.schedule(mTimerTaskMonitorBtDeviceRssi, 0, 2000);
        }
    }
			
	////////////////////////////////////////////////////////////////////////////////////////////////
	public void writeCharac(BluetoothGattCharacteristic bgc, byte[] bytes) {
		// Only the characteristic is kept in a field; the bytes travel in the message bundle, so
		// each queued write keeps its own value.
		mWriteGattCharac = bgc;
		final Message msg = new Message();
		msg.what = BleConst.MSG_BLE_WRITE;
		final Bundle   bundle = new Bundle();
		bundle.putByteArray("CHARAC_VALUE", bytes);
		msg.setData(bundle);
		mHandler.sendMessageDelayed(msg, BleConst.DELAY_CHARAC);
	}
	public void onCharacteristicWrite(int status, UUID uuidService, UUID charac) {
		// Entry point for the write callback; UUIDs are put in the bundle as strings and parsed
		// back with UUID.fromString on the handler thread.
		final Message msg = Message.obtain(mHandler, BleConst.MSG_CHARAC_ONWRITE);
		final Bundle   bundle = new Bundle();
		bundle.putInt("STATUS", status);
		bundle.putString("CHARAC_UUIDS", uuidService.toString());
		bundle.putString("CHARAC_UUIDC", charac.toString());
		msg.setData(bundle);
		msg.sendToTarget();
	}
	private void onBleCharacteristicWrite(int status, String uuidService, String uuidCharac) {
		synchronized (mObjWaitCB) 
		{
			// A failed write or one arriving in another state is dropped, leaving the wait
			// pending, so after TIMEOUT_CHARAC the timeout disconnects the device.
			if (status==BluetoothGatt.GATT_SUCCESS && mDevState==BleConst.BDevState.CharacWriting) 
			{
				setStateChange(BleConst.BDevState.DISCOVERED, false, 0);
				decrementNumWaitCB();
				onWrite(UUID.fromString(uuidService), UUID.fromString(uuidCharac));
			}
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	public void readCharac(BluetoothGattCharacteristic bgc) {
		mReadGattCharac = bgc;
		// The read starts only when the message is handled, after DELAY_CHARAC.
		mHandler.sendEmptyMessageDelayed(BleConst.MSG_BLE_READ, BleConst.DELAY_CHARAC);
	}
	
	public void onCharacteristicRead(int status, UUID uuidService, UUID uuidCharac, byte[] value) {
		final Message msg = Message.obtain(mHandler, BleConst.MSG_CHARAC_ONREAD);
		final Bundle   bundle = new Bundle();
		bundle.putInt("STATUS", status);
		bundle.putString("CHARAC_UUIDS", uuidService.toString());
		bundle.putString("CHARAC_UUIDC", uuidCharac.toString());
		bundle.putByteArray("CHARAC_VALUE", value);
		msg.setData(bundle);
		msg.sendToTarget();
	}
	private void onBleCharacteristicRead(int status, String uuidService, String uuidCharac, byte[] value) {
		synchronized (mObjWaitCB) {
			// Same rule as for writes: only a successful result while CharacReading returns to
			// DISCOVERED and reaches onRead; anything else is left to the timeout.
			if (status==BluetoothGatt.GATT_SUCCESS && mDevState==BleConst.BDevState.CharacReading) 
			{
				setStateChange(BleConst.BDevState.DISCOVERED, false, 0);
				decrementNumWaitCB();
				onRead(UUID.fromString(uuidService), UUID.fromString(uuidCharac), value);
			}
		}
	}
	
	
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void notifyCharac(BluetoothGattCharacteristic bgc, boolean enable) {
        // The enable flag travels in the bundle, while the characteristic is read from this field
        // when the message is handled.
        mNotifyGattCharac = bgc;

        final Message msg = new Message();
        msg.what = BleConst.MSG_BLE_NOTIFY;
        final Bundle   bundle = new Bundle();
        bundle.putBoolean("CHARAC_NOTIFY", enable);
        msg.setData(bundle);
        mHandler.sendMessageDelayed(msg, BleConst.DELAY_CHARAC);
    }
    public void onCharacteristicChanged(UUID uuidS, UUID uuidC, byte[] value) {
        final Message msg = Message.obtain(mHandler, BleConst.MSG_CHARAC_ONCHANGED);
        final Bundle   bundle = new Bundle();
        bundle.putString("CHARAC_UUIDS", uuidS.toString());
        bundle.putString("CHARAC_UUIDC", uuidC.toString());
        bundle.putByteArray("CHARAC_VALUE", value);
        msg.setData(bundle);
        msg.sendToTarget();
    }
    private void onBleCharacteristicChanged(String uuidS, String uuidC, byte[] value) {
        // Notifications arriving during or after a disconnect are discarded.
        if(mDevState != BleConst.BDevState.DISCONNECTING && mDevState != BleConst.BDevState.DISCONNECTED)
            onChanged(UUID.fromString(uuidS), UUID.fromString(uuidC), value);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
	public void onDescriptorWrite(UUID uuidS, UUID uuidC, int status) {
		// Entry point for the descriptor write callback, which is how a notification request
		// completes.
		final Message msg = Message.obtain(mHandler, BleConst.MSG_DES_WRITE);
		final Bundle   bundle = new Bundle();
		bundle.putString("CHARAC_UUIDS", uuidS.toString());
		bundle.putString("CHARAC_UUIDC", uuidC.toString());
		bundle.putInt("STATUS", status);
		msg.setData(bundle);
		msg.sendToTarget();
	}
	private void onBleDescriptorWrite(String uuidService, String uuidCharac, int status) {
		synchronized (mObjWaitCB) {
			// Successful only in CharacDesWriting; otherwise the pending wait is left for the
			// timeout, which disconnects.
			if (status==BluetoothGatt.GATT_SUCCESS && mDevState==BleConst.BDevState.CharacDesWriting) 
			{
				setStateChange(BleConst.BDevState.DISCOVERED, false, 0);
				decrementNumWaitCB();
				onDesWrite(UUID.fromString(uuidService), UUID.fromString(uuidCharac), status);
			}
		}
	}
	
	/**
	 * Lets the command queue advance from the handler thread; nextCommandDelay posts it.
	 */
	private Runnable  mNextCommand = new Runnable () {
        @Override
        public void run() {
            mCmdListList.nextCmd();
        }
    };

	////////////////////////////////////////////////////////////////////////////////////////////////
	private void postTimeoutCB(long delay) {
        // This start time identifies the timeout; a later postTimeoutCB overwrites
        // mLastNanoTimeCB, which makes this runnable stand down.
        final long nano = UtilTimeElapse.getSystemNanoTime();
        mLastNanoTimeCB = nano;
        // Records the state being waited on; setStateChange updates mDevState before calling here,
        // so this is the new state.
        mLastWaitDevState = mDevState;
        incrementNumWaitCB();
        Runnable  r = new Runnable () {
            @Override
            public void run() {
                synchronized (mObjWaitCB) {
                    // only act if no newer wait was posted and the callback is still pending
                    if(nano == mLastNanoTimeCB && mNumWaitCB > 0) {
                        decrementNumWaitCB();
                        UtilDBG.e(mAddress + " | " + mType.toString() + " | Timeout | mLastWaitDevState = " + mLastWaitDevState.toString());

                        if(mLastWaitDevState == BleConst.BDevState.DISCOVERING) {
                            mDiscovering = false;
                            mService.adapterCancelDiscovery();
                        }

                        // Connect timeouts tell the wrapper pair and sync got no result and close
                        // the gatt directly; unlike gattClose this does not reset characteristics
                        // or call onDeviceGattClose. Discovery and characteristic timeouts ask for
                        // a disconnect, and a disconnect timeout forces gattClose.
                        switch (mLastWaitDevState) {
                            case CONNECTING:
                                mBleWrapper.pairNoResult();
                                mBleWrapper.syncNoResult();
                                setStateChange(BleConst.BDevState.DISCONNECTED, false, 0);
                                if (mBtGatt != null) mBtGatt.close();
                                return;

                            case DISCOVERING:
                                mBleWrapper.pairNoResult();
                                disconnectIt();
                                break;

                            case DISCONNECTING:
                                gattClose();
                                break;

                            case CharacWriting:
                            case CharacReading:
                            case CharacDesWriting:
                                disconnectIt();
                                break;

                            default :
                                UtilDBG.e("WaitCB timeout, unexpected type | mLastWaitDevState " +mLastWaitDevState.toString());
                                break;
                        }
                    }
                }
            }
        };

        mHandler.postDelayed(r, delay);
    }
	
	/**
	 * Callers hold mObjWaitCB, so the counter is not synchronized here.
	 */
	private void incrementNumWaitCB() {
		mNumWaitCB++;
	}
	private void decrementNumWaitCB() {
		mNumWaitCB--;
		// A negative count means a callback was matched more than once; it is logged with a stack
		// trace and left as is.
		if(mNumWaitCB < 0) {
			UtilDBG.e("decrementNumWaitCB -, " + Integer.toString(mNumWaitCB));
			UtilDBG.logStackTrace();
		}
	}

	private void setStateChange(BleConst.BDevState state, boolean bPostTimeoutCB, long delay) {

		// Re-entering the current state neither notifies nor changes anything, but a timeout is
		// still armed when requested.
		if (mDevState != state)
        {
            boolean bNotify = false;
			switch (state)
			{
				case CONNECTING :
				case DISCOVERING:
				case DISCONNECTING:
				case CONNECTED:
				case DISCONNECTED:
					bNotify = true;
					break;
					
				case CharacWriting:
				case CharacReading:
				case CharacDesWriting:
                    bNotify = false;
					break;
					
				// Example: CharacWriting to DISCOVERED is silent, while DISCOVERING to DISCOVERED
				// is reported to the wrapper.
				case DISCOVERED:
					// returning from a characteristic operation is not reported
					if (!(mDevState==BleConst.BDevState.CharacWriting || mDevState==BleConst.BDevState.CharacReading ||	mDevState==BleConst.BDevState.CharacDesWriting))
                        bNotify = true;
					break;

				default:
                    UtilDBG.e("setStateChange, state, unexpected value: " + state.toString());
					break;
			}
			// The state is stored before the wrapper is notified, so wrapper code that queries
			// this device sees the new state.
			mDevState = state;

			if (bNotify)
                mBleWrapper.onDeviceStateChange(getBleDevice(), state, false); 
		}

		if (bPostTimeoutCB)
        {
			postTimeoutCB(delay);
		}
	}
	
	/**
	 * Counts a device busy with a characteristic operation as ready, since it stays connected and
	 * discovered.
	 */
	public boolean isReady() {
		synchronized(mObjWaitCB) {
			return (mDevState == BleConst.BDevState.DISCOVERED)
							|| (mDevState == BleConst.BDevState.CharacWriting)
							|| (mDevState == BleConst.BDevState.CharacReading)
							|| (mDevState == BleConst.BDevState.CharacDesWriting);
		}
	}

	public boolean isDisconnected() {
		  synchronized(mObjWaitCB) { return (mDevState == BleConst.BDevState.DISCONNECTED); }
	}

    public BleConst.BDevState getDevState() {
        return mDevState;
    }

    public void nextCommandDelay(int delayms){
        // Posting again before the previous post has run queues a second run, because Handler does
        // not merge posts of the same Runnable.
        mHandler.postDelayed(mNextCommand, delayms);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	private final Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			Bundle  bundle = msg.getData();

			int  status;
			int  newState;
			switch(msg.what) {
				////////////////////////////////////////////////////////////////////////////////////
				// Post from onConnectionStateChange()
				case BleConst.MSG_CONNECT_CHANGE:
					status = bundle.getInt("STATUS");
					newState = bundle.getInt("CONNECT_STATE");
					onBleConnectionStateChange(status, newState);
					break;

				////////////////////////////////////////////////////////////////////////////////////
				// Post from onServicesDiscovered()
				case BleConst.MSG_SERVICES_DISCOVERED:
					status = bundle.getInt("STATUS");
					onBleServicesDiscovered(status);
					break;

				////////////////////////////////////////////////////////////////////////////////////
				// Post from onCharacteristicWrite()
				case BleConst.MSG_CHARAC_ONWRITE:
					status = bundle.getInt("STATUS");
					String  uuidService = bundle.getString("CHARAC_UUIDS");
					String  uuidCharact = bundle.getString("CHARAC_UUIDC");

					onBleCharacteristicWrite(status, uuidService, uuidCharact);
					break;

				////////////////////////////////////////////////////////////////////////////////////
				// Post from onCharacteristicRead()
				case BleConst.MSG_CHARAC_ONREAD:
					status = bundle.getInt("STATUS");
					String  uuidServiceR = bundle.getString("CHARAC_UUIDS");
					String  uuidCharactR = bundle.getString("CHARAC_UUIDC");
					byte[] value = bundle.getByteArray("CHARAC_VALUE");
					
					onBleCharacteristicRead(status, uuidServiceR, uuidCharactR, value);
					break;
					
				////////////////////////////////////////////////////////////////////////////////////
				// Post from onCharacteristicChanged()
				case BleConst.MSG_CHARAC_ONCHANGED:
				    final String  uuidS = bundle.getString("CHARAC_UUIDS");
                    final String  uuidC = bundle.getString("CHARAC_UUIDC");
                    final byte[] value1 = bundle.getByteArray("CHARAC_VALUE");
                    onBleCharacteristicChanged(uuidS, uuidC, value1);
					break;

				////////////////////////////////////////////////////////////////////////////////////
				// Post from onDescriptorWrite()
				case BleConst.MSG_DES_WRITE:
					String  uuidServiceDW = bundle.getString("CHARAC_UUIDS");
					String  uuidCharactDW = bundle.getString("CHARAC_UUIDC");
					int    statusDW = bundle.getInt("STATUS");

					onBleDescriptorWrite(uuidServiceDW, uuidCharactDW, statusDW);
					break;

				////////////////////////////////////////////////////////////////////////////////////
				// Real connecting
				case BleConst.MSG_BLE_CONNECT:
                    UtilDBG.d("[KAI] mRealConnecting 111");
					synchronized (mObjWaitCB) {
						UtilDBG.d("[KAI] mRealConnecting 222 > do connect : "+mAddress);
						// The state becomes CONNECTING and the timeout is armed before connecting,
						// because onBleConnectionStateChange accepts a connected callback only in
						// CONNECTING.
						setStateChange(BleConst.BDevState.CONNECTING, true, BleConst.TIMEOUT_CONNECT);
						mDevice = mService.getRemoteDevice(mAddress);
						// autoConnect is false, so the connection attempt is direct; the result
						// arrives through onConnectionStateChange.
						mBtGatt = mService.connect(mDevice, false);
					}

					break;

				////////////////////////////////////////////////////////////////////////////////////
				// Real disconnecting
				case BleConst.MSG_BLE_DISCONNECT:
                    synchronized (mObjWaitCB) {
						// Setting DISCONNECTING first makes the disconnected callback go to
						// gattClose instead of the unexpected-disconnection path.
						setStateChange(BleConst.BDevState.DISCONNECTING, true, BleConst.TIMEOUT_DISCONNECT);
						mService.disconnect(mBtGatt);
					}

					break;

				////////////////////////////////////////////////////////////////////////////////////
				// Real discovering; retried later while another device is discovering
				case BleConst.MSG_BLE_DISCOVER:
                    synchronized (mObjWaitCB) {
                        // While another instance holds the static flag, this message is re-sent
                        // after DELAY_DISCOVER until the flag is clear.
                        if(!mDiscovering) {
                            int connectionState = mService.getConnectionState(mDevice);
                            UtilDBG.d("[KAI] BleDevice > mRealDiscovering - connection state : "+connectionState);
                            if (connectionState == BluetoothProfile.STATE_CONNECTED) {
                                setStateChange(BleConst.BDevState.DISCOVERING, true, BleConst.TIMEOUT_DISCOVER);
                                mService.discoverServices(mBtGatt);
                                mDiscovering = true;
                            } else {
                                // A link that dropped before discovery could start is torn down
                                // instead of discovered.
                                disconnectIt();
                            }
                        }
                        else {
                            mHandler.sendEmptyMessageDelayed(BleConst.MSG_BLE_DISCOVER, BleConst.DELAY_DISCOVER);
                        }
					}
					
					break;

				////////////////////////////////////////////////////////////////////////////////////
				// Real characteristic write
				case BleConst.MSG_BLE_WRITE:
                    synchronized (mObjWaitCB) {
						if (mBtGatt != null) 
						{
							// The state change arms the TIMEOUT_CHARAC wait before the write is
							// issued, so the write callback finds CharacWriting.
							setStateChange(BleConst.BDevState.CharacWriting, true, BleConst.TIMEOUT_CHARAC);
							byte[] bytes = bundle.getByteArray("CHARAC_VALUE");
							mService.writeCharac(mBtGatt, mWriteGattCharac, bytes);
						}
					}
					break;

				////////////////////////////////////////////////////////////////////////////////////
				// Real characteristic read
				case BleConst.MSG_BLE_READ:
                    synchronized (mObjWaitCB) {
						if (mBtGatt != null) {
							// Without an open gatt nothing is issued and no timeout is armed, so
							// the subclass gets no onRead for this request.
							setStateChange(BleConst.BDevState.CharacReading, true, BleConst.TIMEOUT_CHARAC);
							mService.readCharac(mBtGatt, mReadGattCharac);
						}
					}
					
					break;
					
				////////////////////////////////////////////////////////////////////////////////////
				// Real notification enable/disable
                case BleConst.MSG_BLE_NOTIFY:
                    synchronized (mObjWaitCB) {
                        if (mBtGatt != null) {
                            // Marks the request as a descriptor write, so completion comes through
                            // onDescriptorWrite rather than a characteristic callback.
                            setStateChange(BleConst.BDevState.CharacDesWriting, true,
                                    BleConst.TIMEOUT_CHARAC);
                            boolean enable = bundle.getBoolean("CHARAC_NOTIFY");
                            mService.notifyCharac(mBtGatt, mNotifyGattCharac, enable);
                        }
                    }

                    break;

                ////////////////////////////////////////////////////////////////////////////////////
				default:
					break;
			} // end switch
			
			super.handleMessage(msg);
		}
	};
}
