/*
 * Runs one BLE connection job per device as a state machine on its own worker thread. Service
 * callbacks (the onBle* methods), the timeout timer and callers all wrap their input in a BleEvent
 * and pass it to onEvent, which queues it and releases one permit. BleThread.run takes one event
 * per permit, and doEventHandling acts on it according to the current STATE. setHandled records
 * the next state and arms an optional one-shot timeout. A BleConnect subclass, installed through
 * setConnect before connecting, chooses the bonding and finish policy and supplies the SyncData
 * items that are written or read one at a time after service discovery. Progress goes to mHandler
 * as message 301.
 */
package com.ralneza.bodysensor;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralneza.bodysensor.util.UtilDBG;
import com.ralneza.bodysensor.util.UtilCVT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BleDevice {
	/**
	 * The integer value is what reportProgress sends as DEVICE_TYPE.
	 */
	public	enum	DTYPE {
		UNKNOWN(0),
		ENERGY_CAPSULE(1),
		POWER_WATCH(2);

		private int value;
		private DTYPE(int v) {
			value = v;
		}
		public int getValue() {return value;}
	};
	/**
	 * The integer value is what reportProgress sends as CNT_ID.
	 */
	public	enum	CNTID {
		UNKNOWN(0),
		EC_PAIR(1),
		EC_GETDATA(2),
		EC_RESET(3);

		private int value;
		private CNTID(int v) {
			value = v;
		}
		public int getValue() {return value;}
	};
	public	enum	FOUND {
		UNKNOWN,
		WAIT_USER,
		CONNECT_IT;
	};
	/**
	 * Decides what S_WRITEREADING does after the last sync item: drop the link, or stay connected
	 * in S_CONNECTED_IDLE.
	 */
	public	enum	FINISH {
		UNKNOWN,
		DISCONNECT_IT,
		KEEP_CONNECT;
	};
	public	enum	SCAN {
		UNKNOWN,
		SCAN_UUID,
		SCAN_ALL;
	};
	/**
	 * Read in S_CONNECTING. BOND_NEED waits for bonding unless the device is already bonded.
	 * BOND_BOTH waits only while bonding is in progress. BOND_NO_NEED never waits.
	 */
	public	enum	BOND {
		UNKNOWN,
		BOND_NEED,
		BOND_NO_NEED,
		BOND_BOTH;
	};
	public	enum	STATE {
		S_UNKNOWN,
		S_INIT,
		S_SCANNING,				// state scanning UUID or all BT devices.
		S_CONNECTING,			// state trying to connect a BT device.
		S_CONNECTED_WAITBOND,	// connected, etc. and now needs for bonding.
		S_DISCOVERING,			// connected, but discover services.
		S_DISCONNECTING,		// explicit disconnection.
		S_DISCONNECTING_RE,		// disconnect, and connect again.
		S_CONNECTED_IDLE,		// state with some connection between me and device.
		S_WRITEREADING;			// while data synchronizing.
	};
	/**
	 * The onBle* callbacks, threadStop and the timeout timer create some of these; the scan,
	 * connect, write and stop requests come from callers through onEvent.
	 */
	public	enum	EVENT {
		E_UNKNOWN,
		E_CLOSE,				// destroy this device instance.
		E_SCAN_UUID,			// want to scan for specific UUID.
		E_SCAN_ALL,				// want to scan for all device.
		E_SCAN_STOP,			// want to stop scanning.
		E_CONNECT_DEVICE,		// want to connect with device.
		E_CONNECTED,			// connected with device.
		E_DISCONNECTED,			// disconnected with device.
		E_BOND_CHANGE_TO_NONE,
		E_BOND_CHANGE_TO_BONDED,
		E_DISCOVERED,			// services discovering is finished.
		E_ONWRITE,				// write process is done.
		E_ONREAD,				// read process is done.
		E_WRITE_CHARAC,			// want to write data to some charac. of the device.
		E_STOP_CONNECTION,		// want to stop the connection with the device.
		E_TIMEOUT;				// the period for a state is expired.
	};
	
	protected	BleWrapper		mBleWrapper			= null;
	protected	BleService		mService			= null;
	protected	MainActivity	mMainActivity		= null;
	protected	Handler			mHandler			= null;
	protected	DTYPE			mDeviceType			= DTYPE.UNKNOWN;
	protected	BleThread		mBleThread			= null;

	protected	BluetoothDevice	mDevice				= null;
	/**
	 * Fixed-size slots filled in order. mCharacsFinder maps the service+characteristic key to a
	 * slot index, and mCharacCount is the capacity.
	 */
	protected   BleCharac[]     mCharacteristics;
	protected   Map<String, Integer> mCharacsFinder;
	protected   int				mCharacCount		= 0;

	/**
	 * mString carries the UUID text for E_SCAN_UUID or the device address for E_CONNECT_DEVICE. An
	 * mStatus other than OKCODE marks a failed discovery, read or write.
	 */
	protected   class BleEvent {
		public	static	final	int	OKCODE = 0;
		EVENT	mEventID;
		int		mStatus;
		String	mString;
		BleCharac mCharac;
		byte[]	mValue;
		
		public BleEvent(EVENT eventID) {
			mEventID	= eventID;
			mStatus		= OKCODE;
			mString		= null;
			mCharac		= null;
			mValue		= null;
		}
	};
	/**
	 * The queue is concurrent because callbacks and the timer add events from other threads while
	 * the worker removes them.
	 */
	protected	Queue<BleEvent> mQueueEvent	= null;
	/**
	 * Counts queued events: one permit per onEvent, consumed by the worker before each remove.
	 */
	protected	Semaphore	mSPThread		= null;
	/**
	 * Gets one permit after each event, including E_CLOSE, has been processed.
	 */
	protected	Semaphore	mSPEvent		= null;
	
	/**
	 * The worker thread starts right away and waits for events; mBleThread is still null here, so
	 * the check always passes. mConnect stays null until setConnect.
	 */
	public BleDevice(BleService service, MainActivity activity, Handler handler, DTYPE dType) {
		mBleWrapper				= BleWrapper.getInstance();
		mService				= service;
		mMainActivity			= activity;
		mHandler				= handler;
		mDeviceType				= dType;
		mQueueEvent				= new ConcurrentLinkedQueue<BleEvent>();
		mSPThread				= new Semaphore(0, true);
		mSPEvent				= new Semaphore(0, true);

		// allocate & run thread
		if ( mBleThread == null ) {
			mBleThread = new BleThread(this);
			mBleThread.threadStart();
		}
		
		mConnect				= null;
	}
	/**
	 * Stops by queueing E_CLOSE, so events already queued ahead are handled first. The worker then
	 * disconnects a connecting or connected device and exits. The reference is dropped at once, so
	 * later addSyncData calls do nothing.
	 */
	public void	close() {
		if ( mBleThread != null ) {
			mBleThread.threadStop();
			mBleThread = null;
		}
	}
	public BluetoothDevice	getBluetoothDevice() {
		return mDevice;
	}
	public BleCharac[] getCharacteristics() {
		return mCharacteristics;
	}

	/**
	 * Must run before addCharacteristics or findCharac, since the lookup map is created here;
	 * calling it again discards all earlier entries.
	 */
	protected void initCharacteristics(int iSize) {
		mCharacCount = iSize;
		mCharacteristics = new BleCharac[iSize];
		for(int i = 0; i < iSize; i++) {
            mCharacteristics[i] = null;
        }
		mCharacsFinder = new HashMap<String, Integer>();
	}
	/**
	 * Uses the first empty slot. For example, with size 3 and two slots filled, the new entry goes
	 * to index 2. When every slot is filled the entry is logged and dropped. A repeated UUID pair
	 * takes a new slot and the map then points to that slot.
	 */
	protected void addCharacteristics(BleCharac charac) {
		int iIndex;
		for(iIndex = 0; iIndex < mCharacCount; iIndex++) {
			if ( mCharacteristics[iIndex] == null ) break;
		}
		if ( iIndex >= mCharacCount ) {
			UtilDBG.e("addCharacteristics too many");
		}
		else {
            mCharacsFinder.put(BleService.characHashKey(charac.mUuidService,
                    charac.mUuidCharacteristic), iIndex);
            mCharacteristics[iIndex] = charac;
		}
	}
	/**
	 * Returns null for a UUID pair that was never added.
	 */
	protected BleCharac findCharac(String strUUIDS, String strUUIDC) {
        String strKey = BleService.characHashKey(strUUIDS, strUUIDC);
        if ( mCharacsFinder.containsKey(strKey) ) {
            return mCharacteristics[mCharacsFinder.get(strKey).intValue()];
        }
        return null;
	}

	/**
	 * One step of the sync sequence: write mBytes to mCharac when mWrite is true, otherwise read
	 * mCharac.
	 */
	protected class SyncData {
		BleCharac mCharac;
		boolean	mWrite;
		byte[]	mBytes;
		
		public SyncData(BleCharac charac, boolean write, byte[] bytes) {
			mCharac = charac;
			mWrite	= write;
			mBytes	= bytes;
		}
	};

	/**
	 * Policy and hooks for one connection job. prepareScan runs on the caller's thread inside
	 * setConnect. The onScanResult hooks run on the thread that delivers scan results.
	 * prepareSyncData, handleSyncData and finishSyncData run on the worker thread.
	 */
	public abstract class BleConnect {
		CNTID			mCntID				= CNTID.UNKNOWN;
		SCAN			mScan				= SCAN.UNKNOWN;
		FOUND			mFound				= FOUND.UNKNOWN;
		FINISH			mFinish				= FINISH.UNKNOWN;
		BOND			mBond				= BOND.UNKNOWN;

		public BleConnect(CNTID cntID, SCAN scan, FOUND found, FINISH finish, BOND bond) {
			mCntID = cntID;
			mScan = scan;
			mFound = found;
			mFinish = finish;
			mBond = bond;
		}

		abstract void onScanResult(BluetoothDevice device, int rssi, DTYPE deviceType, String sPairCode);
		abstract void onBleScanResult(String strDeviceAddress, int rssi);
		abstract void prepareScan();
		abstract void prepareSyncData();
		abstract void handleSyncData(BleCharac charac, byte[] bytes);
		abstract void finishSyncData();
	};
	private	BleConnect	mConnect			= null;
	
	/**
	 * The worker's list exists only after clearSyncData in the discovery step, so items belong in
	 * prepareSyncData, which runs right after it.
	 */
	protected void addSyncData(SyncData sd) {
		if ( mBleThread != null ) {
			mBleThread.addSyncData(sd);
		}
	}
	/**
	 * The event is queued before the permit is released, so the worker never wakes to an empty
	 * queue.
	 */
	protected void onEvent(BleEvent event) {
		mQueueEvent.add(event);
		mSPThread.release();
	}
	/**
	 * Must be set before a connection completes, because S_CONNECTING reads mConnect.mBond and
	 * S_WRITEREADING calls its hooks.
	 */
	public void setConnect(BleConnect connect) {
		mConnect = connect;
		if ( mConnect != null ) mConnect.prepareScan();
	}
	public CNTID getConnectType() {
		return mConnect == null? CNTID.UNKNOWN:mConnect.mCntID;
	}

	/**
	 * The progress scale is -1 for failure, 0 when a full scan starts, 1 after discovery, and 1
	 * plus the share of sync items issued so far. It is 2 before finishSyncData and 3 after. The
	 * address is empty when no device is set.
	 */
	private void	reportProgress(double dProgress) {
		String	strDeviceAddress = "";
		if ( mDevice != null ) strDeviceAddress = mDevice.getAddress();
		CNTID cntID = CNTID.UNKNOWN;
		if ( mConnect != null ) cntID = mConnect.mCntID;

		// update the main UI.
		Bundle	b = new Bundle();
		Message	msg = Message.obtain(mHandler, 301);
		b.putString("DEVICE_ADDRESS", strDeviceAddress);
		b.putInt("DEVICE_TYPE", mDeviceType.getValue());
		b.putInt("CNT_ID", cntID.getValue());
		b.putDouble("SYNC_PROGRESS", dProgress);
		msg.setData(b);
		msg.sendToTarget();
	}

	/**
	 * Read each time E_SCAN_ALL is handled, so setScanBtDeviceTimeout affects later scans only.
	 */
	private int		miMillisecondScanAllBtDeviceTimeout	= 10000;
	protected	class BleThread implements Runnable {
		public	STATE		mState				= STATE.S_INIT; 
		private volatile boolean	mRunning				= true;
        private final BleDevice mBleDevice;
        private final Thread mThread;
		private List<SyncData> mListSyncData	= null;
		/**
		 * -1 before the first item; otherwise the index of the item whose completion is awaited.
		 */
		private int			mSyncDataIndex		= -1;
		/**
		 * Set by setHandled; it tells doEventHandling whether the state branch consumed the event
		 * or the generic fallback must run.
		 */
		private boolean		mHandled			= false;
		/**
		 * At most one pending timeout; every setHandled call cancels it.
		 */
		private Timer		mTimer				= null;
		
		public BleThread(BleDevice device) {
            super();
            mBleDevice = device;
            mThread = new Thread(this);
        }

		public void threadStart() {
			mRunning = true;
			mThread.start();
		}
		public void threadStop() {
			BleEvent	e = new BleEvent(EVENT.E_CLOSE);
			onEvent(e);
		}

		@Override
		public void run() {
			// Each pass blocks for one permit and then handles exactly one event.
			while(mRunning) {
				try {
					mSPThread.acquire();
					BleEvent	e = mQueueEvent.remove();
					// Closing cancels the timeout and disconnects an active link before the loop
					// ends. Events still queued after E_CLOSE are never handled.
					if ( e.mEventID == EVENT.E_CLOSE ) {
						if ( mTimer != null ) {
							mTimer.cancel();
							mTimer = null;
						}
						if ( mDevice != null ) {
							int iConnect = mService.getConnectionState(mDevice);
							switch(iConnect) {
							case BluetoothProfile.STATE_CONNECTING:
							case BluetoothProfile.STATE_CONNECTED: {
								mService.disconnect(mDevice);
								break;
							}
							}
						}
						mRunning = false;
					}
					else {
						doEventHandling(e);
					}
					mSPEvent.release();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}				
			}
			
			UtilDBG.i("BleThread, finish");
		}
		
		void	resetHandled() {
			mHandled = false;
		}
		/**
		 * Cancelling on every transition stops a timeout armed for the old state from firing in
		 * the new one. A timeout of zero or less arms nothing. The timer thread posts to the UI
		 * thread, which queues E_TIMEOUT like any other event.
		 */
		void	setHandled(STATE newState, int timeout) {
			mHandled = true;
			mState = newState;
			if ( mTimer != null ) {
				mTimer.cancel();
				mTimer = null;
			}
			if ( timeout > 0 ) {
				Runnable setTimeOut = new Runnable() {
					public void run() {
				    	BleEvent e = new BleEvent(EVENT.E_TIMEOUT);
						onEvent(e);
					}
				};
				TimerTask t = new TimerTask() {
					@Override
					public void run() {
						mMainActivity.runOnUiThread(setTimeOut);
					}
				};

				mTimer = new Timer();
				mTimer.schedule(t, timeout);
			}
		}

		/**
		 * Handles one event for the current state. An event that no state branch accepts falls
		 * through to the generic handling at the end.
		 */
		private void	doEventHandling(final BleEvent e) {
			resetHandled();
			STATE	stateOld = mState;
			
			switch( mState ) {
			case S_INIT: {
				if ( e.mEventID == EVENT.E_SCAN_UUID ) {
					// mString holds the service UUID text that the scan filters on.
					UUID[]	uuids = { UUID.fromString(e.mString) };
					if ( !mService.scan(uuids) ) {
						UtilDBG.e("E_SCAN_UUID");
					}
					// A UUID scan has no timeout; it lasts until a stop, connect or new UUID
					// event.
					setHandled(STATE.S_SCANNING, -1);
				}
				else if ( e.mEventID == EVENT.E_SCAN_ALL ) {
					if ( !mService.scan(true) ) {
						UtilDBG.e("E_SCAN_ALL");
					}
					reportProgress(0.0);
					setHandled(STATE.S_SCANNING, miMillisecondScanAllBtDeviceTimeout);
				}
				else if ( e.mEventID == EVENT.E_SCAN_STOP ) {
					setHandled(STATE.S_INIT, -1);
				}
				else if ( e.mEventID == EVENT.E_BOND_CHANGE_TO_NONE ) {
					setHandled(STATE.S_INIT, -1);
				}
				break;
			}
			case S_SCANNING: {
				if ( e.mEventID == EVENT.E_SCAN_UUID ) {
					// A running scan is stopped and restarted, with a 100 ms pause, to switch to
					// the new UUID filter.
					if ( !mService.scan(false) ) UtilDBG.e("E_SCAN_UUID | 1");
					sleepWait(100);
					UUID[]	uuids = { UUID.fromString(e.mString) };
					if ( !mService.scan(uuids) ) UtilDBG.e("E_SCAN_UUID | 2");
					setHandled(STATE.S_SCANNING, -1);
				}
				else if ( e.mEventID == EVENT.E_SCAN_STOP ) {
					if ( !mService.scan(false) ) UtilDBG.e("E_SCAN_STOP");
					setHandled(STATE.S_INIT, -1);
				}
				else if ( e.mEventID == EVENT.E_TIMEOUT ) {
					if ( !mService.scan(false) ) UtilDBG.e("E_TIMEOUT");
					reportProgress(-1.0);
					setHandled(STATE.S_INIT, -1);
				}
				else if ( e.mEventID == EVENT.E_CONNECT_DEVICE ) {
					// Scanning stops before connecting, with a 2 s pause. The device is looked up
					// from the address in mString and must connect within 10 s, or E_TIMEOUT
					// disconnects it.
					if ( !mService.scan(false) ) UtilDBG.e("E_CONNECT_DEVICE");
					sleepWait(2000);
					mDevice = mBleWrapper.getRemoteDevice(e.mString);
					mService.setDevice(mBleDevice);
					mService.connect(mDevice, false);
					setHandled(STATE.S_CONNECTING, 10000);
				}
				break;
			}
			case S_CONNECTING: {
				if ( e.mEventID == EVENT.E_CONNECTED ) {
					boolean	bNeedWaitBond;
					// The sleeps here block the worker, so events that arrive meanwhile wait in
					// the queue.
					sleepWait(1000);
					int iBondState = mDevice.getBondState();
					UtilDBG.i("connected, bond state: " + UtilCVT.bondStateToString(iBondState));
					bNeedWaitBond = false;
					// For example, BOND_NEED with BOND_NONE waits up to 60 s for bonding, while
					// BOND_BOTH with BOND_NONE goes straight to discovery.
					switch(mConnect.mBond) {
					case BOND_NEED: {
						if ( BluetoothDevice.BOND_BONDED == iBondState )
							bNeedWaitBond = false;
						else
							bNeedWaitBond = true;
					    break;
                    }
					case BOND_NO_NEED:
						break;
					case BOND_BOTH: {
						if ( iBondState == BluetoothDevice.BOND_BONDING ) {
							bNeedWaitBond = true;
						}
						break;
					}
					default: {
						UtilDBG.e("mConnect.mBond, not expected value");
						break;
					}
					}
					if ( bNeedWaitBond ) {
						setHandled(STATE.S_CONNECTED_WAITBOND, 60000);
					}
					else {
						sleepWait(2500);
						mService.discoverServices(mDevice);
						setHandled(STATE.S_DISCOVERING, -1);
					}
				}
				else if ( e.mEventID == EVENT.E_TIMEOUT ) {
					mService.disconnect(mDevice);
					reportProgress(-1.0);
					setHandled(STATE.S_DISCONNECTING, -1);
				}
				break;
			}
			case S_CONNECTED_WAITBOND: {
				if ( e.mEventID == EVENT.E_BOND_CHANGE_TO_NONE ) {
					mService.disconnect(mDevice);
					reportProgress(-1.0);
					setHandled(STATE.S_DISCONNECTING, -1);
				}
				else if ( e.mEventID == EVENT.E_TIMEOUT ) {
					mService.disconnect(mDevice);
					reportProgress(-1.0);
					setHandled(STATE.S_DISCONNECTING, -1);
				}
				else if ( e.mEventID == EVENT.E_BOND_CHANGE_TO_BONDED ) {
					// Once bonded, the link is dropped and S_DISCONNECTING_RE reconnects after the
					// disconnect arrives.
					sleepWait(2500);
					mService.disconnect(mDevice);
					setHandled(STATE.S_DISCONNECTING_RE, -1);
				}
				else if ( e.mEventID == EVENT.E_DISCONNECTED	) {
					reportProgress(-1.0);
					setHandled(STATE.S_INIT, -1);
				}
				break;
			}
			case S_DISCOVERING: {
				if ( e.mEventID == EVENT.E_DISCOVERED ) {
					// A non-zero discovery status ends the job with a failure report.
					if ( e.mStatus != BleEvent.OKCODE ) {
						mService.disconnect(mDevice);
						reportProgress(-1.0);
						setHandled(STATE.S_INIT, -1);
					}
					else {
						// The order matters. Characteristics are set up before prepareSyncData
						// looks them up, and the list is cleared before prepareSyncData fills it.
						// writereadNextData then issues the first item.
						mService.setupDeviceCharac();
						clearSyncData();
						if ( mConnect != null ) mConnect.prepareSyncData();
						writereadNextData();
						reportProgress(1.0);
						setHandled(STATE.S_WRITEREADING, -1);
					}
				}
				break;
			}
			case S_DISCONNECTING: {
				if ( e.mEventID == EVENT.E_DISCONNECTED ) {
					// The device is forgotten only once the disconnect is confirmed.
					mDevice = null;
					mService.setDevice(null);
					setHandled(STATE.S_INIT, -1);
				}
				break;
			}
			case S_DISCONNECTING_RE: {
				if ( e.mEventID == EVENT.E_DISCONNECTED ) {
					sleepWait(2500);
					mService.connect(mDevice, false);
					setHandled(STATE.S_CONNECTING, 10000);
				}
				break;
			}
			// Writes in idle are not tracked as sync items; their completions keep the state
			// unchanged.
			case S_CONNECTED_IDLE: {
				UtilDBG.i("Now in S_CONNECTED_IDLE state");
				if ( e.mEventID == EVENT.E_WRITE_CHARAC ) {
					mService.writeCharac(mDevice, e.mCharac, e.mValue);					
					setHandled(STATE.S_CONNECTED_IDLE, -1);
				}
				else if ( e.mEventID == EVENT.E_ONWRITE ) {
					setHandled(STATE.S_CONNECTED_IDLE, -1);
				}
				else if ( e.mEventID == EVENT.E_STOP_CONNECTION ) {
					mService.disconnect(mDevice);
					setHandled(STATE.S_DISCONNECTING, -1);
				}
				break;					
			}
			case S_WRITEREADING: {
				// The next item is issued only after the current one completes, so at most one
				// read or write is outstanding.
				if ( e.mEventID == EVENT.E_ONWRITE || e.mEventID == EVENT.E_ONREAD ) {
					BleCharac	charac	= e.mCharac;
					byte[]		value	= e.mValue;
					if ( e.mStatus != BleEvent.OKCODE ) {
						// error occurred
						mService.disconnect(mDevice);
						reportProgress(-1.0);
						setHandled(STATE.S_DISCONNECTING, -1);
					}
					else {
						// A completion that does not match the pending item is logged and not
						// passed to the hook, but the sequence still moves on.
						if ( checkSyncData(charac) ) {
							mConnect.handleSyncData(charac,  value);
						}
						else {
							UtilDBG.e("EVENT_ONWRITE or EVENT_ONREAD");
						}
						if ( writereadNextData() ) {
							setHandled(STATE.S_WRITEREADING, -1);
						}
						else {
							// This runs once no items remain. finishSyncData is bracketed by
							// progress 2 and 3 in both modes.
							switch(mConnect.mFinish) {
							case DISCONNECT_IT: {
								reportProgress(2.0);
								mConnect.finishSyncData();
								reportProgress(3.0);
								mService.disconnect(mDevice);
								setHandled(STATE.S_DISCONNECTING, -1);								
								break;
							}
							case KEEP_CONNECT: {
								reportProgress(2.0);
								mConnect.finishSyncData();
								reportProgress(3.0);
								UtilDBG.i("Going to S_CONNECTED_IDLE state");
								setHandled(STATE.S_CONNECTED_IDLE, -1);
								break;
							}
							default: {
								UtilDBG.e("mConnect.mFinish, default case");
								break;
							}
							}
						}
					}
				}
				break;
			}
			default:
				break;
			}

			// The fallback handles events that no state branch consumed. A disconnect in any state
			// returns to S_INIT. Stop, write and connect requests are acted on from any state.
			if ( mHandled == false ) {
				if ( e.mEventID == EVENT.E_DISCONNECTED ) {
					reportProgress(-1.0);
					setHandled(STATE.S_INIT, -1);
					UtilDBG.i("[[[[[[  not expected disconnection  ]]]]]], " + stateOld.toString() + " + " + e.mEventID.toString());
				}
				else {
					if ( e.mEventID == EVENT.E_STOP_CONNECTION ) {
						mService.disconnect(mDevice);
						setHandled(STATE.S_DISCONNECTING, -1);
					}
					else if ( e.mEventID == EVENT.E_WRITE_CHARAC ) {
						// show message.
						mBleWrapper.showToastMsgPhoneNumberSent();
						mService.writeCharac(mDevice, e.mCharac, e.mValue);
						setHandled(STATE.S_CONNECTED_IDLE, -1);
					}
					else if ( e.mEventID == EVENT.E_CONNECT_DEVICE ) {
						if ( !mService.scan(false) ) UtilDBG.e("E_CONNECT_DEVICE");
						sleepWait(2000);
						mDevice = mBleWrapper.getRemoteDevice(e.mString);
						mService.setDevice(mBleDevice);
						mService.connect(mDevice, false);
						setHandled(STATE.S_CONNECTING, 10000);
					}
					// Also logged after one of the three requests above was acted on.
					UtilDBG.e("not expected event, " + stateOld.toString() + " + " + e.mEventID.toString());
				}
			}
			else {
				// Reads and writes that keep the state unchanged are not logged, which avoids one
				// line per sync item.
				if ( (e.mEventID == EVENT.E_ONREAD || e.mEventID == EVENT.E_ONWRITE) 
						&& stateOld == mState ) {
				}
				else {
					UtilDBG.i("eh, " + stateOld.toString() + " + " + e.mEventID.toString() + " => " + mState.toString());
				}
			}
		}

		/**
		 * Index -1 makes the first writereadNextData call select item 0.
		 */
		private void	clearSyncData() {
			mListSyncData = new ArrayList<SyncData>();
			mSyncDataIndex = -1;
		}
		private void	addSyncData(SyncData sd) {
			mListSyncData.add(sd);
		}
		/**
		 * The index advances before the check. With 4 items, the first call issues item 0 and
		 * reports 1 + 1/4 = 1.25, the fourth reports 2.0, and the fifth returns false.
		 */
		private boolean	writereadNextData() {
			boolean	bRet = true;
			mSyncDataIndex++;
			if ( mSyncDataIndex >= mListSyncData.size() ) {
				bRet = false;
			}
			else {
				SyncData sd = mListSyncData.get(mSyncDataIndex);
				if ( sd.mWrite ) {
					mService.writeCharac(mDevice, sd.mCharac, sd.mBytes);
				}
				else {
		            mService.readCharac(mDevice, sd.mCharac);
		        }
				double dProgress = 1.0;
				dProgress += (mSyncDataIndex+1)*1.0/mListSyncData.size();
				reportProgress(dProgress);
			}
			return bRet;
		}
		/**
		 * Compares the completed characteristic's UUIDs with those of the item at the current
		 * index.
		 */
		private boolean		checkSyncData(BleCharac charac) {
			BleCharac	characPrevious = mListSyncData.get(mSyncDataIndex).mCharac;
			boolean bRet = (charac.mUuidService.equals(characPrevious.mUuidService) 
					&& charac.mUuidCharacteristic.equals(characPrevious.mUuidCharacteristic));
			return bRet;
		}
	}

	/**
	 * The address comparison ignores case; it returns false when no device is set.
	 */
	public boolean isAddress(String strDeviceAddress) {
		return (mDevice != null) && (mDevice.getAddress().compareToIgnoreCase(strDeviceAddress) == 0);
	}
	/**
	 * Records the type reported by the scan before forwarding the result.
	 */
	public void onScanResult(BluetoothDevice device, int rssi, DTYPE deviceType, String sPairCode){
		mDeviceType = deviceType;
		if ( mConnect != null )
			mConnect.onScanResult(device, rssi, deviceType, sPairCode);
	}
	public void onBleScanResult(String strDeviceAddress, int rssi) {
		if ( mConnect != null )
			mConnect.onBleScanResult(strDeviceAddress, rssi);
	}

	/**
	 * Needs mDevice set. Only connected and disconnected states become events, and both carry the
	 * GATT status.
	 */
	public 	void	onBleConnectionStateChange(String strAddress, int status, int newState){
		if ( mDevice.getAddress().compareToIgnoreCase(strAddress) == 0 ) {
			if( newState == BluetoothProfile.STATE_CONNECTED ) {
		    	BleEvent e = new BleEvent(EVENT.E_CONNECTED);
		    	e.mStatus = status;
				onEvent(e);
			}
			else if ( newState == BluetoothProfile.STATE_DISCONNECTED ) {
		    	BleEvent e = new BleEvent(EVENT.E_DISCONNECTED);
		    	e.mStatus = status;
				onEvent(e);
			}
			else {
				UtilDBG.e("onBleConnectionStateChange, not expected state");
			}
		}
		else {
			UtilDBG.e("onBleConnectionStateChange, not expected device");
		}
	}
	/**
	 * Only a transition out of BOND_BONDING produces an event; other bond changes for this device
	 * are ignored.
	 */
	public 	void	onBleBondStateChange(String strAddress, int prevState, int newState) {
		if ( mDevice.getAddress().compareToIgnoreCase(strAddress) == 0 ) {
			if ( prevState == BluetoothDevice.BOND_BONDING 
					&& newState == BluetoothDevice.BOND_BONDED ) {
		    	BleEvent e = new BleEvent(EVENT.E_BOND_CHANGE_TO_BONDED);
				onEvent(e);
			}
			else if ( prevState == BluetoothDevice.BOND_BONDING 
					&& newState == BluetoothDevice.BOND_NONE ) {
		    	BleEvent e = new BleEvent(EVENT.E_BOND_CHANGE_TO_NONE);
				onEvent(e);
			}
		}
		else {
			UtilDBG.e("onBleBondStateChange, not expected device");
		}
	}
	public 	void	onBleServicesDiscovered(String strAddress, int status) {
		if ( mDevice.getAddress().compareToIgnoreCase(strAddress) == 0 ) {
	    	BleEvent e = new BleEvent(EVENT.E_DISCOVERED);
	    	e.mStatus = status;
			onEvent(e);
		}
		else {
			UtilDBG.e("onBleServicesDiscovered, not expected device");
		}
	}
	/**
	 * The characteristic is found by its UUID pair and is null if it was never registered.
	 */
	public 	void	onBleCharacteristicWrite(String strAddress, String strUUIDS, String strUUIDC, byte[] value, int status) {
		if ( mDevice.getAddress().compareToIgnoreCase(strAddress) == 0 ) {
	    	BleEvent e = new BleEvent(EVENT.E_ONWRITE);
	    	e.mStatus = status;
	    	e.mCharac = findCharac(strUUIDS, strUUIDC);
	    	e.mValue = value;
			onEvent(e);
		}
		else {
			UtilDBG.e("onBleCharacteristicWrite, not expected device");
		}
	}
	public 	void	onBleCharacteristicRead(String strAddress, String strUUIDS, String strUUIDC, byte[] value, int status) {
		if ( mDevice.getAddress().compareToIgnoreCase(strAddress) == 0 ) {
	    	BleEvent e = new BleEvent(EVENT.E_ONREAD);
	    	e.mStatus = status;
	    	e.mCharac = findCharac(strUUIDS, strUUIDC);
	    	e.mValue = value;
			onEvent(e);
		}
		else {
			UtilDBG.e("onBleCharacteristicRead, not expected device");
		}
	}

	/**
	 * Passes mDevice as it is, even when it is null.
	 */
	public boolean isConnected() {
		return mService.getConnectionState(mDevice) == BluetoothProfile.STATE_CONNECTED;
	}

	/**
	 * Blocks the calling thread; an interrupt is logged and ends the wait early.
	 */
	private void sleepWait(int iMillisecond) {
		try {
			Thread.sleep(iMillisecond);
		} catch ( InterruptedException e ) {
		  e.printStackTrace();
		}
	}
	/**
	 * Takes effect the next time E_SCAN_ALL is handled in S_INIT.
	 */
	public void setScanBtDeviceTimeout(int iMillisecond) {
		miMillisecondScanAllBtDeviceTimeout = iMillisecond;
	}
	public DTYPE getDeviceType() {
		return mDeviceType;
	}
    public void setDeviceType(BleDevice.DTYPE deviceType) {
        mDeviceType = deviceType;
    }
}
