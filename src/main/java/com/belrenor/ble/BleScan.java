/*
 * Drives Bluetooth LE scanning as a repeating tick on an Android Handler, running one scan
 * strategy at a time. The public calls pair, pairEC, pairE2Max, pairAllForNew, autoConnect and
 * syncEC only record the requested scan type in mWaitScan. The next run of mScanIfNecessary picks
 * that request up, calls the strategy's onStart, runs a fixed number of scan windows, and then
 * calls onFinish. While a strategy is active, onLeScan passes each result to it, and the strategy
 * fills the shared mTargets list. Between scans the tick counts idle periods, and while working it
 * asks BleWrapper to reconnect the stored target MAC when the E2Max device is disconnected.
 */
package com.belrenor.ble;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.ralneza.bodysensor.BleService;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.DeviceData;
import com.ralneza.bodysensor.util.UtilDBG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class BleScan {
	//******************************************************************
	//*                          Interface                             *
	//******************************************************************
	public BleScan(BleService bleService)
	{
		this.mBleService = bleService;		
		// Handler() binds to the Looper of the constructing thread, so every tick and every
		// stop-scan callback runs on that thread. The first tick comes after SCAN_FIRST_DELAY.
		mHandler = new Handler();
		mHandler.postDelayed(mScanIfNecessary, BleConst.SCAN_FIRST_DELAY);
		
		// mWorking decides whether the tick reposts itself, so while it is true the loop keeps
		// running.
		synchronized(mObjWorking){
			this.mWorking = true;
		}
	}
	
	/**
	 * The loop ends once the running tick sees mWorking false and no longer reposts itself.
	 * mCurrentScan is not touched here.
	 */
	public void stopWorking(){
		synchronized(mObjWorking){
			this.mWorking = false;
		}
	}
	
	/**
	 * Only a strategy whose canBeStop is true is dropped: the background and pair-all scans. Pair
	 * and sync scans keep running. When no scan remains, the counter is set to -1, which restarts
	 * the idle count, so the reconnect check comes five ticks later.
	 */
	public void heavyAction(){
		if(mCurrentScan != null && mCurrentScan.canBeStop()){
			// stop current scan action
			mCurrentScan.onInterrupt();
			mCurrentScan = null;
		}
		
		if(mCurrentScan == null){
			mRemainScanTimes = -1;
		}
	}
	
	public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord)
	{
		// Results are ignored whenever no strategy is active, for example between scans.
		if(mCurrentScan != null)
			mCurrentScan.onScanResult(device, rssi, scanRecord);
	};
	
	public void pair(BleConst.ScanType ScanType){
		// The result of onInterrupt is not consulted, so a non-stoppable scan is dropped here too;
		// it only logs an error. The requested type starts on the next tick, not in this call.
		if(mCurrentScan != null){
			mCurrentScan.onInterrupt();
			mCurrentScan = null;
		}
		
		waitScan(ScanType);
	}
	
	public void pairEC(){
		pair(BleConst.ScanType.ScanECPair);
	}
	
	public void pairE2Max(){
		pair(BleConst.ScanType.ScanE2MaxPair);
	}
	
	public void pairAllForNew(){
		pair(BleConst.ScanType.ScanPairAllForNew);
	}
	
	public void autoConnect(){
		// This runs the background strategy, which has a target only when the stored watch is
		// disconnected.
		pair(BleConst.ScanType.ScanBG);
	}
	
	private void sync(final String address, BleConst.ScanType ScanType){
		UtilDBG.i("BleScan > sync | " + address + " | " + ScanType);
		if(mCurrentScan != null){
			mCurrentScan.onInterrupt();
			mCurrentScan = null;
		}
		
		// This must be set before the next tick, because mSyncEC.onStart reads it to build its
		// single target and onFinish passes it to syncDeviceEC.
		this.mAddressSync = address;
		waitScan(ScanType);
	}
	
	public void syncEC(final String address){
		sync(address, BleConst.ScanType.ScanECSync);
	}
	
	private void waitScan(BleConst.ScanType ScanType){
		// The request is only recorded here; mScanIfNecessary consumes it and resets it to
		// UNKNOWN. A second request made before that tick replaces the first.
		this.mWaitScan = ScanType;
	}
	
	//******************************************************************
	//*                          others                                *
	//******************************************************************
	private void sortTargets(){
		// Orders targets so the one to act on comes first: found before not found, then preferred
		// before not preferred, then the stronger signal first. For example, two found,
		// non-preferred devices at -50 and -70 compare -50 > -70, so -50 sorts first.
		synchronized(this.mObjScanList){
			if(mTargets != null){
				Collections.sort(mTargets, new Comparator<ScanDevice>(){
					public int compare(ScanDevice s1, ScanDevice s2){
						//high ---> low
						int ret = 0;
						// Each nested test falls through only when both sides agree on that key. A
						// mismatch returns -1 if s1 wins and 1 if s2 wins.
						if( !s1.mFound || s2.mFound ){
							if( s1.mFound || !s2.mFound ){
								if( !s1.mPrefer || s2.mPrefer ){
									if( s1.mPrefer || !s2.mPrefer ){
										ret = 0;
										if(s1.mRssi > s2.mRssi){
											ret = -1;
										}else if(s1.mRssi < s2.mRssi){
											ret = 1;
										}
									}else {
										ret = 1;
									}
								}else {
									ret = -1;
								}
							}else {
								ret = 1;
							}
						}else {
							ret = -1;
						}
						return ret;
					}
				});
				
				// The resulting order is logged, numbered from 1.
				int index = 0;
				for(ScanDevice cur: mTargets){
					index ++;
					UtilDBG.d(Integer.toString(index) + " " +
							"target | " + cur.mAddress + " | " + cur.mName + " | " + cur.mType.toString() + " | prefer " +
							Boolean.toString(cur.mPrefer) + " | found " + Boolean.toString(cur.mFound) + " | rssi " +
							Integer.toString(cur.mRssi));
				}
			}
		}
	}
	
	
	/**
	 * Used by strategies with a preset target list. It never adds entries. It marks a listed
	 * address as found, records its name on the first sighting, and keeps the latest RSSI.
	 * Addresses are compared case-insensitively.
	 */
	private void onScanSearchPrefer(BluetoothDevice device, int rssi){
		if(device != null){
			synchronized(mObjScanList){
				for(ScanDevice cur: mTargets){
					if(cur.mAddress.compareToIgnoreCase(device.getAddress()) == 0){
						if(!cur.mFound){
							cur.mFound = true;							
							cur.mName = device.getName();
						}
						cur.mRssi = rssi;
					}
				}
			}
		}
	}
	
	/**
	 * Used by strategies that collect any device they see. A known address keeps its strongest
	 * RSSI. A new address is added already marked found and is also handed to
	 * BleWrapper.addScanDevice.
	 */
	private void onScanSearchNewDevice(BluetoothDevice device,
			BleConst.DTYPE type, String pairCod, int rssi, scanBleDevice sbd)
	{
		if(device != null && sbd.isDeviceAccepted(device))
		{
			boolean bNew = true;
			
			synchronized(mObjScanList)
			{
				if(mTargets != null){
					for(ScanDevice result: mTargets){
						if( result.mAddress.compareToIgnoreCase(device.getAddress()) == 0  )
						{
							bNew = false;
							// Keeps the maximum: readings of -80, then -60, then -70 leave -60.
							if(result.mRssi < rssi)
								result.mRssi = rssi;
							
							break;
						}
					}
					
					if(bNew){
						// A null device name is stored as an empty string.
						String strName = (device.getName() == null) ? "" : device.getName();
						ScanDevice theDevice = new ScanDevice(strName, device.getAddress(),type, false);
						theDevice.mPairCode = pairCod;
						
						theDevice.mFound = true;
						theDevice.mRssi = rssi;
						
						mTargets.add(theDevice);

						this.mBleWrapper.addScanDevice(theDevice);
					}
				}
			}
		}
	}
	
	//******************************************************************
	//*                          scan action                        *
	//******************************************************************
	private interface scanBleDevice{
		/**
		 * Each strategy names its type and an optional service UUID filter; null means an
		 * unfiltered scan.
		 */
		BleConst.ScanType getScanType();
		UUID[] getUUIDs();
		
		/**
		 * onStart runs before the first window. Returning false cancels the scan before any window
		 * opens; only the background strategy can return false.
		 */
		boolean onStart();
		boolean onFinish();
		/**
		 * onInterrupt returns false for non-stoppable strategies, and no strategy does any cleanup
		 * in it.
		 */
		boolean onInterrupt();
		void onScanResult(final BluetoothDevice device, int rssi, byte[] scanRecord);
		boolean canBeStop();		// true:  background scan action (can be stoped/interrupted) 
		boolean isDeviceAccepted(final BluetoothDevice device);
	}	
	
	/**
	 * Guards mTargets, which scan results write and onFinish reads.
	 */
	final Object mObjScanList = new Object();
	
	/**
	 * Guards mWorking between stopWorking and the tick.
	 */
	final Object mObjWorking = new Object();
	
	private Runnable mScanIfNecessary = new Runnable(){
		@Override
		public void run() {
						
			// The count set in each case is the number of scan windows: 10 for ScanBG and both
			// pair types, 5 for ECSync, 25 for pair-all.
			switch (mWaitScan){
			case ScanBG:
				mRemainScanTimes = 10;
				mCurrentScan = mBackground;
				boolean bStart = mCurrentScan.onStart();
				// Background start fails when no disconnected watch needs finding. The strategy is
				// then dropped, and the idle count resumes.
				if(!bStart){
					mRemainScanTimes = -1;
					mCurrentScan = null;
				}
				// Clearing the request means each request starts only once.
				mWaitScan = BleConst.ScanType.UNKNOWN;
				break;
			case ScanECPair:
				mRemainScanTimes = 10;
				mCurrentScan = mPairEC;
				mCurrentScan.onStart();
				mWaitScan = BleConst.ScanType.UNKNOWN;
				break;
			case ScanECSync:
				mRemainScanTimes = 5;
				mCurrentScan = mSyncEC;
				mCurrentScan.onStart();
				mWaitScan = BleConst.ScanType.UNKNOWN;
				break;
			case ScanE2MaxPair:
				mRemainScanTimes = 10;
				mCurrentScan = mPairE2Max;
				mCurrentScan.onStart();
				mWaitScan = BleConst.ScanType.UNKNOWN;
				break;
			case ScanPairAllForNew:
				mRemainScanTimes = 25;
				mCurrentScan = mScanPairAllForNew;
				mCurrentScan.onStart();
				mWaitScan = BleConst.ScanType.UNKNOWN;
				break;
			case UNKNOWN: default:
				break;
			}

			// With N windows, the ticks see N down to 1 and each starts a scan; the tick that sees
			// 0 calls onFinish. For ECSync with 5, there are five windows, and the finish comes on
			// the sixth tick.
			if(mRemainScanTimes > 0){						
				if(mCurrentScan != null){
					UUID[] 	targetUUIDs = mCurrentScan.getUUIDs();
					if(targetUUIDs == null){
						mBleService.scan(true);
					}else{
						mBleService.scan(targetUUIDs);
					}
				}									
				// This window's scan stops after SCAN_WINDOW, on the same handler.
				mHandler.postDelayed(new Runnable(){
					@Override
					public void run() {					
						mBleService.scan(false);
					}						
				}, BleConst.SCAN_WINDOW);
			}else if(mRemainScanTimes == 0 && mCurrentScan != null){				

				mCurrentScan.onFinish();
				// After this, onLeScan results are ignored until a new strategy starts.
				mCurrentScan = null;
			}
			// The counter keeps decrementing past zero, so negative values count idle ticks. It is
			// -1 right after a finish, after a failed start, or after the first tick with no
			// request.
			--mRemainScanTimes;

			synchronized(mObjWorking){
				if(mWorking ){
					// idle long enough and disconnected, try to reconnect
					if(mRemainScanTimes < -5){
						mRemainScanTimes = -1;
						// A reconnect happens only when no strategy is running, the watch is
						// disconnected, and a target MAC is stored.
						if(mCurrentScan == null && mBleWrapper.isDeviceE2MaxDisconnected()){
							String address = mPD.getTargetDeviceMac();
							if(!address.equals("")){
								UtilDBG.i("[RYAN] BleScan > do autoConnect !!!!!!!!!!!!!!!!!!!!!!!");
								mBleWrapper.autoConnect(address);
							}
						}
					}
					
					// Reposting only inside the mWorking check is what lets stopWorking end the
					// loop.
					mHandler.postDelayed(this, BleConst.SCAN_PERIOD);				
				}
			}				
		}		
	};

	/**
	 * Starts at 0, so the first tick with no request neither scans nor finishes.
	 */
	private int mRemainScanTimes = 0;
	/**
	 * The active strategy; it is null between scans.
	 */
	private scanBleDevice mCurrentScan = null;
	private BleConst.ScanType mWaitScan = BleConst.ScanType.UNKNOWN;	
	private final Handler mHandler;				
	/**
	 * Every strategy's onStart clears this list. Scan results then fill it, and onFinish reads it.
	 */
	List<ScanDevice> mTargets = new ArrayList<ScanDevice>();
	
	private String mAddressSync;
	private boolean mWorking;

	private scanBleDevice mBackground = new scanBleDevice(){		
		@Override
		public BleConst.ScanType getScanType() {
			return BleConst.ScanType.ScanBG;
		}
		
		@Override
		public UUID[] getUUIDs() {
			return null;
		}				
		
		@Override
		public boolean onStart() {
			UtilDBG.logMethod();
			boolean bRet = false;
			
			// add E2Max for reconnection
			synchronized(mObjScanList)
			{
				mTargets.clear();

				// There is at most one target: the stored watch. It is added only if its stored
				// record exists and has type POWER_WATCH.
				if(mBleWrapper.isDeviceE2MaxDisconnected()){		// E2Max, only one
					String address = mPD.getTargetDeviceMac();
					if(!address.equals("")){
						DeviceData ad = mPD.getDeviceDataByAddress(address);
						if(ad != null && ad.getDeviceType() == BleConst.DTYPE.POWER_WATCH.getValue()){
							mTargets.add(new ScanDevice(ad.getDisplayName(), ad.getMac(), BleConst.DTYPE.POWER_WATCH, true));
						}
					}
				}
				
				// An empty list returns false, which makes the tick drop this strategy.
				if(mTargets.size() > 0){
					bRet = true;
				}
			}
			
			return bRet;
		}

		@Override
		public boolean onFinish() {
			// After sorting, connects to the first found target of type POWER_WATCH and stops
			// there. Found targets of any other type are skipped.
			sortTargets();
			
			synchronized(mObjScanList){
				for(ScanDevice cur: mTargets){
					if(cur.mFound){
						boolean bLock = true;
						switch (cur.mType){
						case POWER_WATCH:
							mBleWrapper.connectDeviceE2Max(cur.mAddress);							
							break;
						default:
							bLock = false; // for one unknown type, scan next time
							break;
						}

						if(bLock){
							break;
						}
					}
				}
				
				return true;
			}
		}

		@Override
		public boolean onInterrupt() {
			boolean bRet = true;
			if(!canBeStop()){
				UtilDBG.e(getScanType().toString() + " scanning, but interruptted");
				bRet = false;
			}
			return bRet;
		}

		@Override
		public void onScanResult(final BluetoothDevice device, int rssi, byte[] scanRecord) {			
			// Only the preset target is updated; any other device is ignored.
			onScanSearchPrefer(device, rssi);
		}
		
		@Override
		public boolean canBeStop() {
			return true;
		}

		@Override
		public boolean isDeviceAccepted(BluetoothDevice device) {
			return true;
		}
	};
			
	private scanBleDevice mScanPairAllForNew = new scanBleDevice(){
		@Override
		public BleConst.ScanType getScanType() {
			return BleConst.ScanType.ScanPairAllForNew;
		}
		
		@Override
		public UUID[] getUUIDs() {
			return null;
		}			
		
		@Override
		public boolean onStart() {
			UtilDBG.logMethod();
			boolean bRet = false;
			
			synchronized(mObjScanList)
			{
				mTargets.clear();							
				bRet = true;
			}
			
			return bRet;			
		}

		@Override
		public boolean onFinish() {
			
			// This strategy pairs nothing itself. It reports no result or logs the list.
			sortTargets();
			
			if(mTargets == null || mTargets.size() <= 0){
				mBleWrapper.pairNoResult();
			}else{
				String strOutput = "";
				for(ScanDevice cur: mTargets){
					strOutput += cur.mAddress + " | " + Integer.toString(cur.mRssi)  + " | " + cur.mName + "\n";
				}
				UtilDBG.i(strOutput);
			}			
			
			return true;
		}

		@Override
		public boolean onInterrupt() {
			boolean bRet = true;
			if(!canBeStop()){
				UtilDBG.e(getScanType().toString() + " scanning, but interruptted");
				bRet = false;
			}
			return bRet;
		}

		@Override
		public void onScanResult(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			BleConst.DTYPE[] type = new BleConst.DTYPE[1];
			String[] pairCode = new String[1];
			pairCode[0] = "";
			
			// Devices whose flags show no discoverable mode are skipped.
			if(BleScanRecord.checkIfBroadcastMode(scanRecord)){
				UtilDBG.i("device =" + device + " is in Brodacast mode, skip it");
				return;
			}
				
			// type and pairCode are one-element arrays used as output parameters.
			BleScanRecord.getDeviceType(scanRecord, type, pairCode);
	
			if(mBleWrapper != null){
				BleConst.DTYPE theType = type[0];
				String thePairCode = pairCode[0];
				
				UtilDBG.i("[RYAN] mBackground > onScanResult > " + device.getName() + " | " +  theType +
						" | " + thePairCode + " | " + device.getAddress());
				
				// A device identified by service UUID is added with that type. Otherwise the
				// advertised name decides, but only when no pairing code was found; any other name
				// is ignored.
				if (theType != BleConst.DTYPE.UNKNOWN){
					onScanSearchNewDevice(device, theType, thePairCode, rssi, this);
				}else{

					if(thePairCode.equals("") && device.getName() != null){
						if(device.getName().equals("Power Watch")){
							onScanSearchNewDevice(device, BleConst.DTYPE.POWER_WATCH, thePairCode, rssi, this);
						}else if(device.getName().equals("Energy Capsule")){
							onScanSearchNewDevice(device, BleConst.DTYPE.ENERGY_CAPSULE, thePairCode, rssi, this);
						}
					}
				}
			}
		}
				
		@Override
		public boolean canBeStop() {
			return true;
		}

		@Override
		public boolean isDeviceAccepted(BluetoothDevice device) {
			return true;
		}		
	};
	
	private scanBleDevice mPairEC = new scanBleDevice(){		
		@Override
		public BleConst.ScanType getScanType() {
			return BleConst.ScanType.ScanECPair;
		}
		
		@Override
		public UUID[] getUUIDs() {
			UUID[] ret = new UUID[1]; 
			// The scan is filtered by this UUID, so every result is taken as an ENERGY_CAPSULE
			// without the record being parsed.
			ret[0] = BleDeviceEC.UUID_EC_FIRST_PAIR;					
			return ret;
		}		
		
		@Override
		public boolean onStart() {
			UtilDBG.logMethod();
			boolean bRet = false;
			
			synchronized(mObjScanList)
			{
				mTargets.clear();
				bRet = true;
			}
			
			return bRet;			
		}

		@Override
		public boolean onFinish() {
			
			sortTargets();
			
			if(mTargets == null || mTargets.size() <= 0){
				mBleWrapper.pairNoResult();
			}else{
				String strOutput = "";
				for(ScanDevice cur: mTargets){
					strOutput += cur.mAddress + " | " + Integer.toString(cur.mRssi)  + " | " + cur.mName + "\n";
				}
				UtilDBG.i(strOutput);
				// Only the first entry in sorted order is paired.
				mBleWrapper.pairDeviceEC(mTargets.get(0).mAddress);
			}			
			
			return true;
		}

		@Override
		public boolean onInterrupt() {
			boolean bRet = true;
			if(!canBeStop()){
				UtilDBG.e(getScanType().toString() + " scanning, but interruptted");
				bRet = false;
			}
			return bRet;
		}

		@Override
		public void onScanResult(final BluetoothDevice device, int rssi, byte[] scanRecord) {			
			onScanSearchNewDevice(device, BleConst.DTYPE.ENERGY_CAPSULE, "", rssi, this);			
		}
		
		@Override
		public boolean canBeStop() {
			// Not stoppable, so heavyAction leaves this scan running.
			return false;
		}

		@Override
		public boolean isDeviceAccepted(BluetoothDevice device) {
			return true;
		}
	};

	private scanBleDevice mSyncEC = new scanBleDevice(){		
		@Override
		public BleConst.ScanType getScanType() {
			return BleConst.ScanType.ScanECSync;
		}
		
		@Override
		public UUID[] getUUIDs() {
			return null;
		}				
		
		@Override
		public boolean onStart() {
			UtilDBG.logMethod();
			boolean bRet = false;
			
			synchronized(mObjScanList)
			{
				mTargets.clear();
				// The single target is the stored address, so only results from that address
				// change this entry.
				mTargets.add(new ScanDevice("", mAddressSync, BleConst.DTYPE.ENERGY_CAPSULE, true));
				
				bRet = true;
			}
			
			return bRet;
		}

		@Override
		public boolean onFinish() {
			// There is no sort here, so entry 0 is the stored address. Success depends only on
			// whether it was seen during the 5 windows.
			if(mTargets.size() >= 1){
				if(mTargets.get(0).mFound){
					mBleWrapper.syncDeviceEC(mAddressSync);
				}else{
					mBleWrapper.syncNoResult();
				}
			}else{
				UtilDBG.e("mSyncEC, onFinish, not expected");
			}
			return true;
		}

		@Override
		public boolean onInterrupt() {
			boolean bRet = true;
			if(!canBeStop()){
				UtilDBG.e(getScanType().toString() + " scanning, but interruptted");
				bRet = false;
			}
			return bRet;
		}

		@Override
		public void onScanResult(final BluetoothDevice device, int rssi, byte[] scanRecord) {			
			onScanSearchPrefer(device, rssi);
		}
		
		@Override
		public boolean canBeStop() {
			return false;
		}

		@Override
		public boolean isDeviceAccepted(BluetoothDevice device) {
			return true;
		}
	};
	
	private scanBleDevice mPairE2Max = new scanBleDevice(){		
		@Override
		public BleConst.ScanType getScanType() {
			return BleConst.ScanType.ScanE2MaxPair;
		}
		
		@Override
		public UUID[] getUUIDs() {
			UUID[] ret = new UUID[1]; 
			// The scan is filtered by this UUID, so every result is taken as a POWER_WATCH without
			// the record being parsed.
			ret[0] = BleDeviceE2Max.UUID_E2MAX_FIRST_PAIR;
			return ret;
		}		
		
		@Override
		public boolean onStart() {
			UtilDBG.logMethod();
			boolean bRet = false;
			
			synchronized(mObjScanList)
			{
				mTargets.clear();
				bRet = true;
			}
			
			return bRet;
		}

		@Override
		public boolean onFinish() {
			sortTargets();
			
			if(mTargets == null || mTargets.size() <= 0){
				mBleWrapper.pairNoResult();
			}else{
				String strOutput = "";
				for(ScanDevice cur: mTargets){
					strOutput += cur.mAddress + " | " + Integer.toString(cur.mRssi)  + " | " + cur.mName + "\n";
				}
				UtilDBG.i(strOutput);
				// Only the first entry in sorted order is paired.
				mBleWrapper.pairDeviceE2Max(mTargets.get(0).mAddress);
			}			
			
			return true;
		}

		@Override
		public boolean onInterrupt() {
			boolean bRet = true;
			if(!canBeStop()){
				UtilDBG.e(getScanType().toString() + " scanning, but interruptted");
				bRet = false;
			}
			return bRet;
		}

		@Override
		public void onScanResult(final BluetoothDevice device, int rssi, byte[] scanRecord) {			
			onScanSearchNewDevice(device, BleConst.DTYPE.POWER_WATCH, "", rssi, this);
		}
		
		@Override
		public boolean canBeStop() {
			return false;
		}

		@Override
		public boolean isDeviceAccepted(BluetoothDevice device) {
			return true;
		}
	};
			
	//******************************************************************
	//*                          members                          *
	//******************************************************************	
	private final DBProgramData mPD = DBProgramData.getInstance();
	/**
	 * Both singletons are fetched once, when the object is constructed.
	 */
	private final BleWrapper mBleWrapper = BleWrapper.getInstance();		
	
	private final BleService mBleService;
	
}
