/*
 * Drives one BLE wearable through three connection flows: pairing, data sync and reset. Each
 * public entry point selects a BleConnect strategy with setConnect and then raises a scan or
 * discovery event through onEvent, so the flow has to be chosen before the event. Each flow's
 * prepareSyncData queues ordered reads and writes of the registered characteristics as SyncData.
 * Results come back through handleSyncData, and finishSyncData reports or persists what was
 * collected. mBleJobType and mbConnectTheDeviceFirstTime are set by the entry points and read
 * later by these callbacks. The phone-notification and message methods write directly, and only
 * while the GATT link is connected and the target characteristic was found.
 */
package com.ralneza.bodysensor;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralneza.bodysensor.util.UtilDBG;
import com.ralneza.bodysensor.sim.PhNWrapper;
import com.ralneza.bodysensor.util.UtilCVT;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class BleDeviceEC extends  BleDevice
{
	private static PhNWrapper mPhN = null;

	/**
	 * Program-data singleton that supplies the focused device address and stored device records,
	 * and receives the synced data.
	 */
	private DBProgramData mPD = null;

	private final String mStrAdvertise = "00004c2d-0000-1000-8000-00805f9b34fb";
	/**
	 * Set by the sync and reset entry points. The flows read it to choose between keeping and
	 * dropping the link and to decide which reads get queued.
	 */
	private BleWrapper.BLE_JOB_TYPE mBleJobType;
	/**
	 * Only syncStart sets this. In the sync flow it adds an EarliestDH read to a CONNECT job, and
	 * after a non-data job it makes finishSyncData store the device info and post message 412.
	 */
	private boolean mbConnectTheDeviceFirstTime;
	/**
	 * Becomes true only when the sync flow prepares a non-CONNECT job. It is cleared at the end of
	 * finishSyncData and at the start of pair and reset preparation.
	 */
	private boolean mbIsSyncingData = false;

	public BleDeviceEC(BleService service, MainActivity actMain, Handler handler)
	{
		super(service, actMain, handler, BleDevice.DTYPE.ENERGY_CAPSULE);

		mPD = DBProgramData.getInstance();

		// The capacity 14 matches the fourteen addCharacteristics calls below.
		initCharacteristics(14);
		mCharacTimeSync = new BleCharac("d30f18a0-c5a4-4487-97e1-96685add0c6f",
									"4D61F000-7877-656C-6C00-477569646572",
									8, true, "TimeSync");
		mCharacEarliestDH = new BleCharac("d30f18a1-c5a4-4487-97e1-96685add0c6f",
									"4D61F010-7877-656C-6C00-477569646572",
									2, true, "EarliestDH");
		mCharacDayPrepare = new BleCharac("d30f18a2-c5a4-4487-97e1-96685add0c6f",
									"4D61F020-7877-656C-6C00-477569646572",
									8, true, "DayPreprare");
		mCharacDayValue = new BleCharac("d30f18a2-c5a4-4487-97e1-96685add0c6f",
									"4D61F021-7877-656C-6C00-477569646572",
									2, true, "DayValue");
		mCharacRecordPrepare = new BleCharac("d30f18a2-c5a4-4487-97e1-96685add0c6f",
									"4D61F022-7877-656C-6C00-477569646572",
									8, true, "RecordPrepare");
		mCharacRecordValue = new BleCharac("d30f18a2-c5a4-4487-97e1-96685add0c6f",
									"4D61F023-7877-656C-6C00-477569646572",
									2, true, "RecordValue");
		mCharacTMRGoal = new BleCharac("d30f18a2-c5a4-4487-97e1-96685add0c6f",
									"4D61F024-7877-656C-6C00-477569646572",
									8, true, "TMRGoal");
		mCharacReset = new BleCharac("d30f18a2-c5a4-4487-97e1-96685add0c6f",
									"4D61F025-7877-656C-6C00-477569646572",
									8, true, "Reset");
		mCharacMovePrepare = new BleCharac("d30f18a2-c5a4-4487-97e1-96685add0c6f",
									"4D61F026-7877-656C-6C00-477569646572",
									8, true, "MovePrepare");
		mCharacMoveValue = new BleCharac("d30f18a2-c5a4-4487-97e1-96685add0c6f",
									"4D61F027-7877-656C-6C00-477569646572",
									2, true, "MoveValue");
		// Standard Bluetooth Battery Service (0x180F) and Battery Level characteristic (0x2A19).
		// Its value is a single byte, which is why the handlers test for length 1.
		mCharacBattery = new BleCharac("0000180f-0000-1000-8000-00805f9b34fb",
									"00002a19-0000-1000-8000-00805f9b34fb",
									2, true, "battery");
		// PhoneNotify, Information and Gesture may be absent on a device, so hasPhoneNotify,
		// hasInformation and hasGesture check isFound before these are used.
		mCharacPhoneNotify = new BleCharac("d30f18a2-c5a4-4487-97e1-96685add0c6f",
									"4D61120D-7877-656C-6C00-477569646572",
									8, false, "PhoneNotify");
		mCharacInformation = new BleCharac("d30f18a2-c5a4-4487-97e1-96685add0c6f",
									"4D613021-7877-656C-6C00-477569646572",
									8, false, "Information");
		mCharacGesture = new BleCharac("D30F18CD-C5A4-4487-97E1-96685ADD0C6F",
									"4D61CD01-7877-656C-6C00-477569646572",
									16, false, "Gesture");
		addCharacteristics(mCharacTimeSync);
		addCharacteristics(mCharacEarliestDH);
		addCharacteristics(mCharacDayPrepare);
		addCharacteristics(mCharacDayValue);
		addCharacteristics(mCharacRecordPrepare);
		addCharacteristics(mCharacRecordValue);
		addCharacteristics(mCharacTMRGoal);
		addCharacteristics(mCharacReset);
		addCharacteristics(mCharacMovePrepare);
		addCharacteristics(mCharacMoveValue);
		addCharacteristics(mCharacBattery);
		addCharacteristics(mCharacPhoneNotify);
		addCharacteristics(mCharacInformation);
		addCharacteristics(mCharacGesture);
	}


	/**
	 * Selects the pair flow and then scans. pairAgain rescans without calling setConnect, so it
	 * relies on mConnectPair still being selected.
	 */
	public void pairStart()
	{
		setConnect(mConnectPair);

		BleDevice.BleEvent e = new BleDevice.BleEvent(EVENT.E_SCAN_ALL);
		onEvent(e);
	}

	public void pairAgain()
	{
		BleDevice.BleEvent e = new BleDevice.BleEvent(EVENT.E_SCAN_ALL);
		onEvent(e);
	}

	public void pairStop()
	{
		mMainActivity.mbDisconnDeviceByUser = true;

		// The flow is cleared only after E_SCAN_STOP is raised, so that event is still handled
		// with the pair flow in place.
		BleDevice.BleEvent e = new BleDevice.BleEvent(EVENT.E_SCAN_STOP);
		onEvent(e);
		
		setConnect(null);
	}

	/**
	 * Connects to the address the user picked, using whichever flow is currently selected (the
	 * pair flow after pairStart).
	 */
	public void pairConnect(String strAddress)
	{
		mMainActivity.mbDisconnDeviceByUser = true;

		BleEvent e = new BleEvent(EVENT.E_CONNECT_DEVICE);
		e.mString = strAddress;
		onEvent(e);
	}

	public void syncStart(BleWrapper.BLE_JOB_TYPE bleJobType, boolean bConnectTheDeviceFirstTime)
	{
		UtilDBG.logMethod();

		mBleJobType = bleJobType;
		mbConnectTheDeviceFirstTime = bConnectTheDeviceFirstTime;

		// With no focused device address stored, nothing is selected or scanned, and the method
		// only records the job settings.
		if (!mPD.getPersonFocusEC().equalsIgnoreCase(""))
		{
			setConnect(mConnectSync);

			BleDevice.BleEvent e = new BleDevice.BleEvent(EVENT.E_SCAN_ALL);
			onEvent(e);
		}
	}

	/**
	 * Reuses an existing link. Only the job type changes, and mbConnectTheDeviceFirstTime keeps
	 * whatever value the last syncStart gave it.
	 */
	public void syncStartForConnectedDevice(BleWrapper.BLE_JOB_TYPE bleJobType)
	{
		mBleJobType = bleJobType;

		BleDevice.BleEvent e = new BleDevice.BleEvent(EVENT.E_DISCOVERED);
		// The state is set before the event is raised, so onEvent handles E_DISCOVERED as the end
		// of a discovery. The sync flow is selected before the event is raised.
		setConnect(mConnectSync);
		mBleThread.mState = BleDevice.STATE.S_DISCOVERING;
		onEvent(e);
	}

	public void syncStop()
	{
		UtilDBG.logMethod();

		mMainActivity.mbDisconnDeviceByUser = true;

		BleDevice.BleEvent e = new BleDevice.BleEvent(EVENT.E_STOP_CONNECTION);
		onEvent(e);
	}

	/**
	 * The fixed job type makes mConnectReset choose DISCONNECT_IT. As in syncStart, an empty
	 * focused address means no scan starts.
	 */
	public void resetStart()
	{
		UtilDBG.logMethod();

		mBleJobType = BleWrapper.BLE_JOB_TYPE.CONNECT_RESETDEVICE_DISCONNECT;

		if (!mPD.getPersonFocusEC().equalsIgnoreCase(""))
		{
			setConnect(mConnectReset);

			BleDevice.BleEvent e = new BleDevice.BleEvent(EVENT.E_SCAN_ALL);
			onEvent(e);
		}
	}

	/**
	 * Same forced-discovery pattern as syncStartForConnectedDevice. Passing RESETDEVICE keeps the
	 * link afterwards, and any other job type disconnects.
	 */
	public void resetConnectedDevice(BleWrapper.BLE_JOB_TYPE bleJobType)
	{
		mBleJobType = bleJobType;
		setConnect(mConnectReset);

		BleDevice.BleEvent e = new BleDevice.BleEvent(EVENT.E_DISCOVERED);
		mBleThread.mState = BleDevice.STATE.S_DISCOVERING;
		onEvent(e);
	}


	/**
	 * The payload is two header bytes, a length byte, and then the low 8 bits of each character.
	 * For example, "123" gives {2,1,3,'1','2','3'}. An empty number sends length -1 with no
	 * digits, which is the same three bytes that incomingCallStop writes.
	 */
	public void incomingCall(String number)
	{
		byte[] value;

		if ( (mService.getConnectionState(mDevice) == BluetoothGatt.STATE_CONNECTED) && hasPhoneNotify())
		{
			if (number.equals(""))
			{
				value = new byte[3];
				value[0] = 2;
				value[1] = 1;
				value[2] = -1;
			}
			else
			{
				value = new byte[number.length() + 3];
				value[0] = 2;
				value[1] = 1;
				value[2] = (byte) number.length();
				int index = 3;
				for (char c : number.toCharArray())
				{
					value[index++] = (byte) c;
				}
			}

			BleDevice.BleEvent e = new BleDevice.BleEvent(EVENT.E_WRITE_CHARAC);
			e.mCharac = mCharacPhoneNotify;
			e.mValue = value;
			onEvent(e);
		}
	}


	public void incomingCallStop()
	{
		byte[] value;

		// Writes nothing unless the device is connected and exposes PhoneNotify.
		if ( (mService.getConnectionState(mDevice) == BluetoothGatt.STATE_CONNECTED) && hasPhoneNotify())
		{
			value = new byte[3];
			value[0] = 2;
			value[1] = 1;
			value[2] = -1;

			BleDevice.BleEvent e = new BleDevice.BleEvent(EVENT.E_WRITE_CHARAC);
			e.mCharac = mCharacPhoneNotify;
			e.mValue = value;
			onEvent(e);
		}
	}


	/**
	 * Same layout as incomingCall but with 8 as the second byte. There is no empty-number case
	 * here, so "" gives {2,8,0}.
	 */
	public void incomingSMS(String number)
	{
		byte[] value;

		if ( (mService.getConnectionState(mDevice) == BluetoothGatt.STATE_CONNECTED) && hasPhoneNotify())
		{
			value = new byte[number.length() + 3];
			value[0] = 2;
			value[1] = 8;
			value[2] = (byte) number.length();
			int index = 3;
			for (char c : number.toCharArray())
			{
				value[index++] = (byte) c;
			}

			BleDevice.BleEvent e = new BleDevice.BleEvent(EVENT.E_WRITE_CHARAC);
			e.mCharac = mCharacPhoneNotify;
			e.mValue = value;
			onEvent(e);
		}
	}


	/**
	 * The count is truncated to its low 8 bits, so 300 is sent as 44.
	 */
	public void missedCall(int count)
	{
		if ( (mService.getConnectionState(mDevice) == BluetoothGatt.STATE_CONNECTED) && hasPhoneNotify())
		{
			byte[] value = {1, 2, (byte)count};

			BleDevice.BleEvent e = new BleDevice.BleEvent(EVENT.E_WRITE_CHARAC);
			e.mCharac = mCharacPhoneNotify;
			e.mValue = value;
			onEvent(e);
		}
	}


	public void missedSMS(int count)
	{
		if ( (mService.getConnectionState(mDevice) == BluetoothGatt.STATE_CONNECTED) && hasPhoneNotify())
		{
			byte[] value = {1, 7, (byte)count};

			BleDevice.BleEvent e = new BleDevice.BleEvent(EVENT.E_WRITE_CHARAC);
			e.mCharac = mCharacPhoneNotify;
			e.mValue = value;
			onEvent(e);
		}
	}


	/**
	 * Splits msg into writes of at most 20 bytes. The first block has 3 header bytes and 17
	 * characters, and each later block has an index byte and 19 characters. For a 40-character
	 * message: block 0 carries characters 0-16 (20 bytes), block 1 carries 17-35 (20 bytes), and
	 * block 2 carries 36-39 (5 bytes).
	 */
	public void userMessage(String msg)
	{
		if ( (mService.getConnectionState(mDevice) == BluetoothGatt.STATE_CONNECTED) && hasInformation())
		{
			byte[] value;
			boolean bLongString = (msg.length() > 17);
			int iIndexMsg = 0;
			int i;
			int iRemaining = msg.length();

			if (bLongString)
				i = 17;
			else
				i = msg.length();

			// first block: 3 header bytes and up to 17 characters
			value = new byte[i+3];
			value[0] = 0;
			value[1] = 2;
			// The third byte holds the full message length, not the length of this block,
			// truncated to 8 bits.
			value[2] = (byte) msg.length();
			// The bound 20 is 3 header bytes plus 17 characters. The break stops a short message
			// exactly at the end of its array; for example, "hi" gives a 5-byte array.
			for (i=3; i<20; i++)
			{
				if (iIndexMsg < msg.length())
					value[i] = (byte) msg.charAt(iIndexMsg++);
				else
					break;
			}

			BleEvent e = new BleEvent(EVENT.E_WRITE_CHARAC);
			e.mCharac = mCharacInformation;
			e.mValue = value;
			onEvent(e);

			if (bLongString)
			{
				// following blocks: block index and up to 19 characters
				iRemaining -= 17;
				int iIndexBlock = 1;
				while (iRemaining > 0)
				{
					if (iRemaining > 19)
						i = 19;
					else
						i = iRemaining;
					// Sized to exactly the characters that remain for this block, plus the index
					// byte.
					value = new byte[i+1];
					value[0] = (byte) iIndexBlock;
					for (i=1; i<20; i++)
					{
						if (iIndexMsg < msg.length())
							value[i] = (byte) msg.charAt(iIndexMsg++);
						else
							break;
					}

					e = new BleEvent(EVENT.E_WRITE_CHARAC);
					e.mCharac = mCharacInformation;
					e.mValue = value;
					try
					{
						// The one-second sleep runs on the caller's thread before each follow-up
						// block, so a 40-character message blocks for about 2 s.
						Thread.sleep(1000);
					}
					catch (InterruptedException e1)
					{
						e1.printStackTrace();
					}
					onEvent(e);

					// On the last block iRemaining drops to zero or below, which ends the loop.
					iRemaining -= 19;
					iIndexBlock++;
				}
			}
		}
	}


	/**
	 * These report whether the optional characteristics were found on the connected device.
	 */
	public boolean hasPhoneNotify()
	{
		return mCharacPhoneNotify.isFound();
	}

	public boolean hasInformation()
	{
		return mCharacInformation.isFound();
	}

	public boolean hasGesture()
	{
		return mCharacGesture.isFound();
	}

	/**
	 * Lets a caller tell whether a service/characteristic UUID pair refers to the gesture
	 * characteristic.
	 */
	public boolean isGestureCharac(UUID uuidService, UUID uuidCharacteristic)
	{
		return mCharacGesture.equals(uuidService, uuidCharacteristic);
	}

	public boolean isSyncingData()
	{
		return mbIsSyncingData;
	}

	/**
	 * The flows below compare results against these objects with ==, so they must stay the same
	 * instances that were registered in the constructor.
	 */
	private final BleCharac mCharacTimeSync;
	private final BleCharac mCharacEarliestDH;
	private final BleCharac mCharacDayPrepare;
	private final BleCharac mCharacDayValue;
	private final BleCharac mCharacRecordPrepare;
	private final BleCharac mCharacRecordValue;
	private final BleCharac mCharacTMRGoal;
	private final BleCharac mCharacReset;
	private final BleCharac mCharacMovePrepare;
	private final BleCharac mCharacMoveValue;

	private final BleCharac mCharacBattery;
	private final BleCharac mCharacPhoneNotify;
	private final BleCharac mCharacInformation;

	private final BleCharac mCharacGesture;

	
    
    /**
     * Pair flow. Each scan result that is not in mBlackList goes to mHandler as message 101,
     * carrying the device, RSSI, type and pair code. After the connection, basic facts are read
     * into a new ECInfo and posted as message 111.
     */
    BleConnect mConnectPair = new BleConnect(CNTID.EC_PAIR, SCAN.SCAN_UUID, FOUND.WAIT_USER, FINISH.DISCONNECT_IT, BOND.BOND_BOTH){

    	private ArrayList<String> mBlackList;
    	private final boolean mListUnFoundOnly = false;
		private ECInfo mECInfo = null;

		@Override
		void prepareScan()
		{
			// The list is rebuilt empty for every scan.
			mBlackList = new ArrayList<String>();
		}

		@Override
		void onScanResult(BluetoothDevice device, int rssi, DTYPE deviceType, String sPairCode)
		{
			boolean bFound = true;

			if (mBlackList.contains(device.getAddress()))
				return;

			if (bFound)
			{
				Bundle bundle = new Bundle();
				Message msg = Message.obtain(mHandler, 101);
				bundle.putParcelable("DEVICE", device);
				bundle.putInt("RSSI", rssi);
				bundle.putSerializable("Bluetooth device type", deviceType);
				bundle.putString("Bluetooth device pair code", sPairCode);
				msg.setData(bundle);
				msg.sendToTarget();
			}
		}

		@Override
		void onBleScanResult(String strAddress, int rssi)
		{
			UtilDBG.e("not implemented");
		}

		// Fills a fresh ECInfo from the connected device and from which optional characteristics
		// were found. It then queues, in order: a 0x31 write to the reset characteristic, a
		// battery read, a write of the current time, and an EarliestDH read.
		@Override
		void prepareSyncData()
    	{
    		mbIsSyncingData = false;
			mECInfo = new ECInfo();
			mECInfo.setAddress(mDevice.getAddress());
			mECInfo.setNameUser(mDevice.getName());
			mECInfo.setHasPhN(hasPhoneNotify());
			mECInfo.setHasGesture(hasGesture());
			mECInfo.setHasInformation(hasInformation());
    		mECInfo.setDeviceType(mDeviceType);
    		
            byte[] dataNoKick = { 0x31 };
            SyncData sdNoKick = new SyncData(mCharacReset, true, dataNoKick);
            addSyncData(sdNoKick);

    		SyncData sdBattery = new SyncData(mCharacBattery, false, null);
    		addSyncData(sdBattery);
    		
    		UtilCalendar calNow = new UtilCalendar(null);
            SyncData sdTimeSync = new SyncData(mCharacTimeSync, true, calNow.getBSTime(4));
            addSyncData(sdTimeSync);

    		SyncData sdEarlist = new SyncData(mCharacEarliestDH, false, null);
    		addSyncData(sdEarlist);
    	}

		// Battery: a one-byte value becomes the level, and any other length records 100.
		// EarliestDH: an all-zero value sets the last sync to now, and otherwise the bytes are
		// parsed as a time.
		@Override
		void handleSyncData(BleCharac charac, byte[] value)
		{
			if (charac == mCharacBattery)
			{
				if (value.length == 1)
					mECInfo.setBattery(UtilCVT.bytesToInt(value));
				else
					mECInfo.setBattery(100);
			}
			else if (charac == mCharacEarliestDH)
			{
				if (UtilCVT.bytesAllZero(value))
				{
					UtilCalendar calCurrent = new UtilCalendar(null);
					mECInfo.setLastSync(calCurrent.getStringTime());
				}
				else
				{
					UtilCalendar cal = new UtilCalendar(value, null);
					mECInfo.setLastSync(cal.getStringTime());
				}
			}
		}

		// Nothing is stored here. The ECInfo only travels to mHandler as message 111.
		@Override
		void finishSyncData()
		{
			Bundle bundle = new Bundle();
			Message msg = Message.obtain(mHandler, 111);
			bundle.putParcelable("DEVICE_ECINFO", mECInfo);
			msg.setData(bundle);
			msg.sendToTarget();
		}
    };

    /**
     * Sync flow. It scans for the focused address, connects, and then either only refreshes the
     * device state (CONNECT) or pulls day, record and move data into three lists that are saved in
     * finishSyncData. prepareSyncData overwrites mFinish on every run.
     */
    BleConnect mConnectSync = new BleConnect(CNTID.EC_GETDATA, SCAN.SCAN_ALL, FOUND.CONNECT_IT, FINISH.DISCONNECT_IT, BOND.BOND_BOTH){

    	private String mAddressToConnect;
		private ECInfo mECInfo = null;
		// Fixed once per data sync. It is the upper bound of every time window and becomes the
		// stored last-sync time when finishSyncData runs.
		private UtilCalendar mTimeNow;
    	// These flags only make the first result of each kind log once per sync.
    	private boolean mFirstDay = true;
    	private boolean mFirstRecord = true;
    	private boolean mFirstMove = true;

		List<byte[]> mDayData = new ArrayList<byte[]>();
		List<byte[]> mRecordData = new ArrayList<byte[]>();
    	List<byte[]> mSleepData = new ArrayList<byte[]>();

    	@Override
    	void prepareScan()
    	{
    		// Read on every scan, so a changed focused device takes effect at the next scan.
    		mAddressToConnect = mPD.getPersonFocusEC();
    	}
    	
    	@Override
    	void onScanResult(BluetoothDevice device, int rssi, DTYPE deviceType, String sPairCode){
    		// Addresses are compared case-insensitively. The scan stops on the first match, and
    		// the device and RSSI go to mHandler as message 102.
    		if (device.getAddress().compareToIgnoreCase(mAddressToConnect) == 0)
    		{
    			mService.scan(false);

    			Bundle bundle = new Bundle();
    			Message msg = Message.obtain(mHandler, 102);
    			bundle.putParcelable("DEVICE", device);
    			bundle.putInt("RSSI", rssi);
    			msg.setData(bundle);
    			msg.sendToTarget();
    		}
    	}

		// The reported address is ignored, and the connection always targets the focused address.
		@Override
		void onBleScanResult(String strAddress, int rssi)
		{
			BleEvent e = new BleEvent(BleDevice.EVENT.E_CONNECT_DEVICE);
			e.mString = mAddressToConnect;
			onEvent(e);
		}

    	@Override
    	void prepareSyncData()
    	{
    		// The focused device must already have a stored record, because the result is used
    		// directly.
    		mECInfo = mPD.getDeviceInfoByAddress(mAddressToConnect);
			mECInfo.setHasPhN(hasPhoneNotify());
			mECInfo.setHasGesture(hasGesture());
			mECInfo.setHasInformation(hasInformation());

    		// A CONNECT job keeps the link and queues only the 0x31 write and the battery read,
    		// plus EarliestDH on a first connection. No data is pulled, and mbIsSyncingData is
    		// left unchanged.
    		if (mBleJobType == BleWrapper.BLE_JOB_TYPE.CONNECT)
    		{
    			mFinish = FINISH.KEEP_CONNECT;

				byte[] dataNoKick = { 0x31 };
				SyncData sdNoKick = new SyncData(mCharacReset, true, dataNoKick);
				addSyncData(sdNoKick);

				SyncData sdBattery = new SyncData(mCharacBattery, false, null);
				addSyncData(sdBattery);

				if (mbConnectTheDeviceFirstTime)
				{
					SyncData sdEarlist = new SyncData(mCharacEarliestDH, false, null);
					addSyncData(sdEarlist);
				}
    		}
    		else
    		{
				mMainActivity.rememberMissedCallAndSms();

				mbIsSyncingData = true;

				String strLastSync = mECInfo.getLastSync();
				// Only CONNECT_SYNCDATA and SYNCDATA keep the link. Every other data job
				// disconnects when it finishes.
				if (mBleJobType==BleWrapper.BLE_JOB_TYPE.CONNECT_SYNCDATA || mBleJobType==BleWrapper.BLE_JOB_TYPE.SYNCDATA)
					mFinish = FINISH.KEEP_CONNECT;
				else
					mFinish = FINISH.DISCONNECT_IT;
				
				mTimeNow = new UtilCalendar(null);
	    	    
	    	    mFirstDay= true;
	    	    mFirstRecord= true;
	    	    mFirstMove= true;
	    	    mDayData.clear();
	    	    mRecordData.clear();
	    	    mSleepData.clear();
	    	    
	    	    // sync at most one year back
	    	    UtilCalendar timeBegin;
	    		// With no stored last sync, the window starts one year ago. A stored time is
	    		// clamped, so one from 18 months ago starts exactly one year before now.
	    		if (strLastSync.equals(""))
	    		{
	    			timeBegin = (UtilCalendar) mTimeNow.clone();
	    			timeBegin.add(Calendar.YEAR, -1);
	    		}
	    		else
	    		{
	    			timeBegin = new UtilCalendar(strLastSync, null);

	    			UtilCalendar timeDay = (UtilCalendar) mTimeNow.clone();
	    			timeDay.add(Calendar.YEAR, -1);
	    			if (timeBegin.before(timeDay))
	    			{
	    				timeBegin = (UtilCalendar) timeDay.clone();
	    			}
	    		}
	    		
	            byte[] dataNoKick = { 0x31 };
	            SyncData sdNoKick = new SyncData(mCharacReset, true, dataNoKick);
	            // Queue order is the 0x31 write, battery, time sync, and then the day, record and
	            // move requests.
	            addSyncData(sdNoKick);
	
	    		SyncData sdBattery = new SyncData(mCharacBattery, false, null);
	    		addSyncData(sdBattery);
	    		
	            SyncData sdTimeSync = new SyncData(mCharacTimeSync, true, mTimeNow.getBSTime(4));
	            addSyncData(sdTimeSync);
	            
	            // Queues one prepare write and value read per day from timeBegin while it is
	            // before now. For a begin 3 days and 5 hours back, the steps are -3d5h, -2d5h,
	            // -1d5h and -5h, giving 4 pairs.
	            UtilCalendar timeSync = (UtilCalendar) timeBegin.clone();
	            while (timeSync.before(mTimeNow))
	            {
	            	SyncData sd = new SyncData(mCharacDayPrepare, true, timeSync.getBSTime(2));
	            	addSyncData(sd);
	            	
	            	SyncData sdRead = new SyncData(mCharacDayValue, false, null);
	            	addSyncData(sdRead);
	
	            	timeSync.add(Calendar.DAY_OF_MONTH, 1);
	            }
	
	            // The record window starts at midnight six days ago, or at timeBegin with its
	            // minutes zeroed if that is later, and steps hourly. For now at 14:20 and an old
	            // last sync, that is 6×24 + 15 = 159 pairs.
	            UtilCalendar timeRecord = (UtilCalendar) mTimeNow.clone();
	            timeRecord.add(Calendar.DAY_OF_MONTH, -6);
	            timeRecord.set(Calendar.HOUR_OF_DAY, 0);
	            timeRecord.set(Calendar.MINUTE, 0);
	            timeRecord.set(Calendar.SECOND, 0);
	            if (timeRecord.before(timeBegin))
	            {
	            	timeSync = (UtilCalendar) timeBegin.clone();
					timeSync.set(Calendar.MINUTE, 0);
	            }
	            else
	            	timeSync = (UtilCalendar) timeRecord.clone();
	            while (timeSync.before(mTimeNow))
	            {
	            	SyncData sd = new SyncData(mCharacRecordPrepare, true, timeSync.getBSTime(3));
	            	addSyncData(sd);
	            	
	            	SyncData sdRead = new SyncData(mCharacRecordValue, false, null);
	            	addSyncData(sdRead);
	
	            	timeSync.add(Calendar.HOUR_OF_DAY, 1);
	            }
	            
	            // Same scheme as the record window, but two days back. For now at 14:20 and an old
	            // last sync, that is 2×24 + 15 = 63 pairs.
	            UtilCalendar timeMove = (UtilCalendar) mTimeNow.clone();
	            timeMove.add(Calendar.DAY_OF_MONTH, -2);
	            timeMove.set(Calendar.HOUR_OF_DAY, 0);
	            timeMove.set(Calendar.MINUTE, 0);
	            timeMove.set(Calendar.SECOND, 0);
	            if (timeMove.before(timeBegin))
	            {
	            	timeSync = (UtilCalendar) timeBegin.clone();
					timeSync.set(Calendar.MINUTE, 0);
	            }
	            else
	            	timeSync = (UtilCalendar) timeMove.clone();
	            while (timeSync.before(mTimeNow))
	            {
	            	SyncData sd = new SyncData(mCharacMovePrepare, true, timeSync.getBSTime(3));
	            	addSyncData(sd);
	            	
	            	SyncData sdRead = new SyncData(mCharacMoveValue, false, null);
	            	addSyncData(sdRead);
	
	            	timeSync.add(Calendar.HOUR_OF_DAY, 1);
	            }
    		} //if (mBleJobType == BLE_JOB_TYPE.CONNECT)
    	}

    	// A value is kept only if it has the exact expected length (10 for day, 11 for record and
    	// move) and is not all zeros. Others are dropped without notice. Move values go into
    	// mSleepData.
    	@Override
    	void handleSyncData(BleCharac charac, byte[] value)
    	{
    		if (charac == mCharacDayValue)
    		{
    			if (mFirstDay)
    			{
    				UtilDBG.i("Day");
    				mFirstDay = false;
    			}
    			
				if ( (value.length == 10) && !UtilCVT.bytesAllZero(value) )
				{
   					mDayData.add(value);
				}
    		}
    		else if (charac == mCharacRecordValue)
    		{
    			if (mFirstRecord)
    			{
    				UtilDBG.i("Record");
    				mFirstRecord = false;
    			}
    			
				if ( (value.length == 11) && !UtilCVT.bytesAllZero(value) )
				{
   					mRecordData.add(value);
				}
    		}
    		else if (charac == mCharacMoveValue)
    		{
    			if (mFirstMove)
    			{
    				UtilDBG.i("Move");
    				mFirstMove = false;
    			}
    			
				if ( (value.length == 11) && !UtilCVT.bytesAllZero(value) )
				{
					mSleepData.add(value);
				}
    		}
    		else if (charac == mCharacBattery)
    		{
				// Same battery and EarliestDH handling as the pair flow, but written into the
				// stored record fetched in prepareSyncData.
				if (value.length == 1)
					mECInfo.setBattery(UtilCVT.bytesToInt(value));
				else
					mECInfo.setBattery(100);
    		}
			else if (charac == mCharacEarliestDH)
			{
				if (UtilCVT.bytesAllZero(value))
				{
					UtilCalendar calCurrent = new UtilCalendar(null);
					mECInfo.setLastSync(calCurrent.getStringTime());
				}
				else
				{
					UtilCalendar cal = new UtilCalendar(value, null);
					mECInfo.setLastSync(cal.getStringTime());
				}
			}
    	}

    	@Override
    	void finishSyncData()
    	{
			try
			{
				// Blocks the calling thread for 3 s before anything is saved.
				Thread.sleep(3000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			// Only these four job types persist the lists. The new last-sync time is mTimeNow from
			// preparation, not the finish time.
			if ((mBleJobType == BleWrapper.BLE_JOB_TYPE.SYNCDATA) || (mBleJobType == BleWrapper.BLE_JOB_TYPE.CONNECT_SYNCDATA) || (mBleJobType == BleWrapper.BLE_JOB_TYPE.CONNECT_SYNCDATA_DISCONNECT) || (mBleJobType == BleWrapper.BLE_JOB_TYPE.SYNCDATA_DISCONNECT))
			{
				mPD.saveDayData(mDayData, mDevice.getAddress());
				mPD.saveRecordData(mRecordData, mDevice.getAddress());
				mPD.saveSleepData(mSleepData, mDevice.getAddress());
				mECInfo.setLastSync(mTimeNow.getStringTime());
				mPD.updateDeviceInfo(mECInfo);
    		}
			else if (mbConnectTheDeviceFirstTime)
			{
				mPD.updateDeviceInfo(mECInfo);
				Message msg = Message.obtain(mHandler, 412);
				msg.sendToTarget();
			}

			// Gesture notifications are enabled whenever the characteristic exists, whatever the
			// job type.
			if ( hasGesture() )
			{
				mService.setCharacNotification(mDevice, mCharacGesture, true);
			}

			// A kept link turns on the service's private notifications. Otherwise the coming
			// disconnect is flagged as user-initiated.
			if ( mFinish == FINISH.KEEP_CONNECT )
			{
				mService.enableMaxwellPrivateNotification(true);
			}
			else
			{
				mMainActivity.mbDisconnDeviceByUser = true;
			}

			mbIsSyncingData = false;
    	}
    };
    
    /**
     * Reset flow. Scanning and connecting work as in the sync flow, but a match is posted as
     * message 103. It queues the 0x31 write, a battery read and a 0xaa write to the reset
     * characteristic, then stores the info and clears the device's stored data.
     */
    BleConnect mConnectReset = new BleConnect(CNTID.EC_RESET, SCAN.SCAN_ALL, FOUND.CONNECT_IT, FINISH.DISCONNECT_IT, BOND.BOND_BOTH){

    	private ECInfo mECInfo = null;
    	String mAddressToConnect;

    	@Override
    	void prepareScan()
    	{
    		mAddressToConnect = mPD.getPersonFocusEC();
    	}

    	@Override
    	void onScanResult(BluetoothDevice device, int rssi, DTYPE deviceType, String sPairCode){
    		if (device.getAddress().compareToIgnoreCase(mAddressToConnect) == 0)
    		{
    			mService.scan(false);

    			Bundle bundle = new Bundle();
    			Message msg = Message.obtain(mHandler, 103);
    			bundle.putParcelable("DEVICE", device);
    			bundle.putInt("RSSI", rssi);
    			msg.setData(bundle);
    			msg.sendToTarget();
    		}
    	}

		@Override
		void onBleScanResult(String strAddress, int rssi)
		{
			BleEvent e = new BleEvent(BleDevice.EVENT.E_CONNECT_DEVICE);
			e.mString = mAddressToConnect;
			onEvent(e);
		}

    	@Override
    	void prepareSyncData()
    	{
    		mbIsSyncingData = false;

    		// Only RESETDEVICE keeps the link. Other job types disconnect afterwards.
    		if (mBleJobType == BleWrapper.BLE_JOB_TYPE.RESETDEVICE)
    		{
    			mFinish = FINISH.KEEP_CONNECT;
    		}
    		else
    		{
    			mFinish = FINISH.DISCONNECT_IT;
    		}
    		
            byte[] dataNoKick = { 0x31 };
            SyncData sdNoKick = new SyncData(mCharacReset, true, dataNoKick);
            addSyncData(sdNoKick);

    		SyncData sdBattery = new SyncData(mCharacBattery, false, null);
    		addSyncData(sdBattery);

            byte[] data = { (byte) 0xaa };
            SyncData sdReset = new SyncData(mCharacReset, true, data);
            addSyncData(sdReset);

    		// handleSyncData updates this stored record in place.
    		mECInfo = mPD.getDeviceInfoByAddress(mAddressToConnect);
    	}
    	
    	@Override
    	void handleSyncData(BleCharac charac, byte[] value)
    	{
    		if (charac == mCharacBattery)
    		{
				if (value.length == 1)
					mECInfo.setBattery(UtilCVT.bytesToInt(value));
				else
					mECInfo.setBattery(100);
    		}
    		else if (charac == mCharacReset)
    		{
    			UtilCalendar now = new UtilCalendar(null);
    			mECInfo.setLastSync(now.getStringTime());
    		}
    	}

    	@Override
    	void finishSyncData()
    	{
    		mPD.updateDeviceInfo(mECInfo);
    		// The device info is updated before removeAllDeviceData runs for the same address.
    		mPD.removeAllDeviceData(mAddressToConnect, false);
    	}
    };
}
