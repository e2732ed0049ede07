/*
 * Singleton bridge between the app's main activity and a bound BLE service, holding one lazily
 * created device object that does the pairing, syncing and notification work. initInstance must
 * run first: it checks for LE support, binds the service, finds and enables the adapter, and
 * registers a receiver for bond-state broadcasts. Service callbacks arrive in two forms: the plain
 * on... methods pack their data into a Bundle and post it to the handler from setHandler, but only
 * for the current device's address, while the onBle... variants pass straight to the device
 * object. doBleJob turns a job type into device calls and UI updates, and releaseAll or
 * resetBleService tear everything down.
 */
package com.ralneza.bodysensor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralneza.bodysensor.util.UtilDBG;
import com.ralneza.bodysensor.util.UtilCVT;

import java.util.Set;

public class BleWrapper
{
    /**
     * State codes for mBleState: initBleService moves it from UNKNOWN to NO_CAP or TRY_USE, and
     * the service connection moves TRY_USE to USE.
     */
    private final static int   BLE_STATE_UNKNOWN          = 1;
    private final static int   BLE_STATE_NO_CAP           = 10;
    private final static int   BLE_STATE_TRY_USE          = 20;
    private final static int   BLE_STATE_USE              = 21;

	/**
	 * Static, so a later initInstance call reuses the same object and only swaps the activity and
	 * rebinds the service.
	 */
	private static BleWrapper  mInstance                  = null;
	private static MainActivity mMainActivity              = null;
    private static BleService  mService                   = null;
    private static BluetoothAdapter mBtAdapter            = null;
    /**
     * Target of every Message this class posts, so set it before any callbacks or jobs arrive.
     */
    private        Handler     mHandler                   = null;
	private        ServiceConnection mSC                  = null;
    /**
     * Last job given to doBleJob, kept even when that job does nothing because of the connection
     * state; resetBleJobType clears it to NONE.
     */
    private        BLE_JOB_TYPE mBleJobType;
    /**
     * In the code shown this is only ever set to NONE, here, in doBleJob and in
     * resetNextBleJobType.
     */
    private        BLE_JOB_TYPE mNextBleJobType = BLE_JOB_TYPE.NONE;
    private static BleStateReceiver mBleStateR            = null;
    /**
     * Created on the first pairStart or doBleJob call; pairStop, pairConnect, pairAgain, syncStop
     * and the device-type accessors use it without a null check, so one of those two must run
     * first.
     */
    private static BleDeviceEC mDeviceEC                  = null;

	public  int        mBleState                          = BLE_STATE_UNKNOWN;
    public enum BLE_JOB_TYPE
    {
        CONNECT,
        CONNECT_SYNCDATA,
        CONNECT_SYNCDATA_DISCONNECT,
        CONNECT_RESETSOS_SYNCDATA_DISCONNECT,
        CONNECT_RESETDEVICE_DISCONNECT,

        STOP_SCAN,

        DISCONNECT,

        SYNCDATA,
        SYNCDATA_DISCONNECT,
        RESETDEVICE,
        NONE
    };

    private BleWrapper() {}

	/**
	 * The singleton is created only once, but each call replaces the activity, binds the service
	 * again and registers a new receiver. If no default adapter exists, it returns before the
	 * receiver is registered.
	 */
	public static void initInstance(MainActivity activity)
	{
		if (mInstance == null)
		{
			mInstance = new BleWrapper();
		}
		mMainActivity = activity;
		mInstance.initBleService(activity);

        // The adapter is looked up only while the field is null; releaseAll clears it, so the next
        // initInstance looks it up again.
        if (mBtAdapter == null)
        {
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBtAdapter == null)
            {
                UtilDBG.e("UNEXPECTED, can not find default adapter");
                return;
            }
            else
            {
                // Enabling is requested only when the adapter reports it is off.
                if (!mBtAdapter.isEnabled())
                {
                    mBtAdapter.enable();
                }
            }
        }

        // releaseAll and resetBleService unregister this receiver, so it must exist before either
        // of them runs.
        IntentFilter itFilter = new IntentFilter("android.bluetooth.device.action.BOND_STATE_CHANGED");
		mBleStateR = new BleStateReceiver();
		activity.registerReceiver(mBleStateR, itFilter);
	}

	public static BleWrapper getInstance()
	{
		return mInstance;
	}

	public void setHandler(Handler h)
	{
        mHandler = h;
	}

    /**
     * The device object is built from the current service, activity and handler, so mService
     * should already be bound. The scan timeout of 10000 is set again on every pair start.
     */
    public void pairStart()
    {
    	if (mDeviceEC == null)
    	{
			mDeviceEC = new BleDeviceEC(mService, mMainActivity, mHandler);
		}
        mDeviceEC.setScanBtDeviceTimeout(10000);
    	mDeviceEC.pairStart();
    }
    
    public void pairStop()
    {
    	mDeviceEC.pairStop();
    }
    
    public void pairConnect(String strAddress)
    {
        // The activity flag is set before the connect request, so it is already true when any
        // callback from that request is handled.
        mMainActivity.mbPairConnect = true;
    	mDeviceEC.pairConnect(strAddress);
    }
    
    public void pairAgain()
    {
        mDeviceEC.setScanBtDeviceTimeout(10000);
    	mDeviceEC.pairAgain();
    }

	public void syncStop()
	{
		mDeviceEC.syncStop();
	}

	/**
	 * True only when both the device object and the service exist and the service reports
	 * STATE_CONNECTED for that device; in every other case, including before any pairing, it is
	 * false.
	 */
	public boolean isECConnceted()
	{
		boolean b = false;
		if (mDeviceEC != null && mService != null)
		{
			if (mService.getConnectionState(mDeviceEC.getBluetoothDevice()) == BluetoothGatt.STATE_CONNECTED)
		    {
				b = true;
			}
            else
			{
				b = false;
			}
		}
		return b;
	}

	public void incomingCall(String number)
	{
		if (mDeviceEC != null)
		{
			mDeviceEC.incomingCall(number);
		}
	}

	public void incomingCallStop()
	{

	}

	public void incomingSMS(String number)
	{
		if (mDeviceEC != null)
		{
			mDeviceEC.incomingSMS(number);
		}
	}

	public void missedCall(int count)
	{
		if (mDeviceEC != null)
		{
			mDeviceEC.missedCall(count);
		}
	}

	public void missedSMS(int count)
	{
		if (mDeviceEC != null)
		{
			mDeviceEC.missedSMS(count);
		}
	}

	public void userMessage(String msg)
	{
		if (mDeviceEC != null)
		{
			mDeviceEC.userMessage(msg);
		}
	}

    /**
     * Records whether the platform has BLE, builds the service connection and binds only in the
     * TRY_USE state, so on hardware without LE mService stays null.
     */
    @SuppressLint("InlinedApi")
	void initBleService(Activity activity)
	{
		UtilDBG.logMethod();

        if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
        {
            UtilDBG.i("FEATURE_BLUETOOTH_LE, yes");
            mBleState = BLE_STATE_TRY_USE;
        }
        else
        {
            UtilDBG.e("FEATURE_BLUETOOTH_LE, no");
            mBleState = BLE_STATE_NO_CAP;
        }

        mSC = new ServiceConnection()
		{
            @Override
            public void onServiceConnected(ComponentName className, IBinder rawBinder)
            {
                // The binder is taken only from TRY_USE. Message code 1 is still posted below in
                // every case, with an empty bundle, so the handler learns that the connection
                // event happened.
                if (mBleState == BLE_STATE_TRY_USE)
                {
                    UtilDBG.logMethod();
                    mService = ((BleService.LocalBinder)rawBinder).getService();
                    mBleState = BLE_STATE_USE;
                }

				Bundle b = new Bundle();
                Message msg = Message.obtain(mHandler, 1);
                msg.setData(b);
                msg.sendToTarget();
            }

            @Override
            public void onServiceDisconnected(ComponentName classname)
            {
                UtilDBG.logMethod();
				// mBleState is left as it is here, so the bind-related checks in releaseAll still
				// treat the service as bound.
				mService = null;
            }
        };

        if (mBleState == BLE_STATE_TRY_USE)
        {
		    Intent bindIntent = new Intent(activity, BleService.class);
		    boolean b = activity.bindService(bindIntent, mSC, Context.BIND_AUTO_CREATE);
		    UtilDBG.i("bindService() result: " + Boolean.toString(b));
        }

    }

	/**
	 * Order matters: the disconnect job runs while the service is still bound. Unbinding is
	 * skipped for NO_CAP because initBleService never bound in that state. Then the receiver is
	 * removed, scanning is stopped, and the device object is closed and dropped so the next job
	 * builds a new one.
	 */
	void releaseAll()
	{
		if (isECConnceted())
		{
			doBleJob(BLE_JOB_TYPE.DISCONNECT);
		}
		if (mBleState != BLE_STATE_NO_CAP)
		{
			mMainActivity.unbindService(mSC);
		}
		mMainActivity.unregisterReceiver(mBleStateR);
        if (mService != null)
        {
            mService.scan(false);
        }
        mBtAdapter = null;
		if (mDeviceEC != null)
		{
			mDeviceEC.close();
			mDeviceEC = null;
		}
	}
	
	/**
	 * Needs the adapter that initInstance looked up, so it cannot be used after releaseAll or
	 * while resetBleService is rebuilding.
	 */
	BluetoothDevice getRemoteDevice(String strAddress)
	{
		return mBtAdapter.getRemoteDevice(strAddress);
	}

	/**
	 * Builds one line per bonded device as "name | address | bond state" ending in a newline, and
	 * returns an empty string when nothing is bonded.
	 */
	String getBondedDevices()
	{
		Set<BluetoothDevice> devices = mBtAdapter.getBondedDevices();
        String result = "";

        for (BluetoothDevice device:devices)
        {
        	String str = device.getName() + " | " +  
      			         device.getAddress() + " | " + 
      			         UtilCVT.bondStateToString(device.getBondState()) + '\n';
        	result +=str;
        }
	    
		return result;
	}
	
	/**
	 * Scan results go on without an address check, since no device address has been chosen yet
	 * during a scan.
	 */
	public void onScanResult(BluetoothDevice device, int rssi, BleDevice.DTYPE deviceType, String sPairCode)
	{
		if (mDeviceEC != null)
		{
			mDeviceEC.onScanResult(device, rssi, deviceType, sPairCode);
		}
    }

	public void onBleScanResult(String strAddress, int rssi)
	{
		if (mDeviceEC != null)
		{
			mDeviceEC.onBleScanResult(strAddress, rssi);
		}
    }

	/**
	 * A failed status is only logged; the event is still passed on, and the handler sees the
	 * status as message code 201 with the address, status and new state.
	 */
	public void onConnectionStateChange(String strAddress, int status, int newState)
	{
		
		if (status != BluetoothGatt.GATT_SUCCESS)
		{
            UtilDBG.e("onConnectionStateChange, status = " + UtilCVT.gattStatusToString(status));
		}

        UtilDBG.i("onConnectionStateChange | address:" + strAddress + " | newState " + UtilCVT.connectStateToString(newState));

        // Events from any address other than the current device's are dropped.
        if (mDeviceEC != null && mDeviceEC.isAddress(strAddress))
        {
    		Bundle bundle = new Bundle();
            Message msg = Message.obtain(mHandler, 201);
			bundle.putString("DEVICE_ADDRESS", strAddress);
			bundle.putInt("STATUS", status);
			bundle.putInt("CONNECT_STATE", newState);
			msg.setData(bundle);
			msg.sendToTarget();
        }
	}

	public void onBleConnectionStateChange(String strAddress, int status, int newState)
	{
        if (mDeviceEC != null)
        {
        	mDeviceEC.onBleConnectionStateChange(strAddress, status, newState);
        }
	}

	/**
	 * Posted as message code 202 with the previous and new bond states, again only for the current
	 * device's address.
	 */
	void onBondStateChange(BluetoothDevice device, int prevState, int newState)
	{
        UtilDBG.i("onBondStateChange | device.getAddress():" + device.getAddress() + " | prevState: " + UtilCVT.bondStateToString(prevState) + " | newState: " + UtilCVT.bondStateToString(newState));

        if (mDeviceEC != null && mDeviceEC.isAddress(device.getAddress()))
        {
    		Bundle bundle = new Bundle();
            Message msg = Message.obtain(mHandler, 202);
			bundle.putString("DEVICE_ADDRESS", device.getAddress());
			bundle.putInt("BOND_PREV_STATE", prevState);
			bundle.putInt("BOND_NEW_STATE", newState);
			msg.setData(bundle);
			msg.sendToTarget();
        }
	}
	
	void onBleBondStateChange(String strAddress, int prevState, int newState)
	{
        if (mDeviceEC != null)
        {
        	mDeviceEC.onBleBondStateChange(strAddress, prevState, newState);
        }
	}

	/**
	 * Posted as message code 203 with the status, even when discovery failed.
	 */
	public void onServicesDiscovered(String strAddress, int status)
	{
        if (status != BluetoothGatt.GATT_SUCCESS)
        {
            UtilDBG.e("onServicesDiscovered, status = " + UtilCVT.gattStatusToString(status));
        }
        
        UtilDBG.i("onServicesDiscovered | address:" + strAddress);
        
        if (mDeviceEC != null && mDeviceEC.isAddress(strAddress))
        {
    		Bundle bundle = new Bundle();
            Message msg = Message.obtain(mHandler, 203);
			bundle.putString("DEVICE_ADDRESS", strAddress);
			bundle.putInt("STATUS", status);
			msg.setData(bundle);
			msg.sendToTarget();
        }
	}
	
	public void onBleServicesDiscovered(String strAddress, int status)
	{
        if (mDeviceEC != null)
        {
        	mDeviceEC.onBleServicesDiscovered(strAddress, status);
        }
	}

	/**
	 * Failed writes are logged at error level with the details at info level; successful writes
	 * are logged only at verbose level. The handler gets message code 204 with the service and
	 * characteristic UUIDs as strings.
	 */
	public void onCharacteristicWrite(String strAddress, BleCharac bleCharac, byte[] value, int status)
	{
        if (status != BluetoothGatt.GATT_SUCCESS)
        {
            UtilDBG.e("onCharacteristicWrite, status = " + UtilCVT.gattStatusToString(status));
            UtilDBG.i("onCharacteristicWrite, address:" + strAddress + ", charac:" + bleCharac.mReadme + ", value:" + UtilCVT.bytesToHexString(value));
        }
        else
        {
            UtilDBG.v("onCharacteristicWrite, address:" + strAddress + ", charac:" + bleCharac.mReadme + ", value:" + UtilCVT.bytesToHexString(value));
        }
        
        if (mDeviceEC != null && mDeviceEC.isAddress(strAddress))
        {
    		Bundle bundle = new Bundle();
            Message msg = Message.obtain(mHandler, 204);
			bundle.putString("DEVICE_ADDRESS", strAddress);
			bundle.putString("CHARAC_UUIDS", bleCharac.mUuidService.toString());
			bundle.putString("CHARAC_UUIDC", bleCharac.mUuidCharacteristic.toString());
			bundle.putByteArray("CHARAC_VALUE", value);
			bundle.putInt("STATUS", status);
			msg.setData(bundle);
			msg.sendToTarget();
        }
	}

	public void onBleCharacteristicWrite(String strAddress, String strUUIDS, String strUUIDC, byte[] value, int status)
	{
        if (mDeviceEC != null)
        {
        	mDeviceEC.onBleCharacteristicWrite(strAddress, strUUIDS, strUUIDC, value, status);
        }
	}

	/**
	 * Logged the same way as writes and posted as message code 205 with the UUID strings, the
	 * value and the status.
	 */
	public void onCharacteristicRead(String strAddress, BleCharac bleCharac, byte[] value, int status)
	{
        if (status != BluetoothGatt.GATT_SUCCESS)
        {
            UtilDBG.e("onCharacteristicRead, status = " + UtilCVT.gattStatusToString(status));
            UtilDBG.i("onCharacteristicRead, address:" + strAddress + ", charac:" + bleCharac.mReadme + ", value:" + UtilCVT.bytesToHexString(value));
        }
        else
        {
            UtilDBG.v("onCharacteristicRead, address:" + strAddress + ", charac:" + bleCharac.mReadme + ", value:" + UtilCVT.bytesToHexString(value));
        }

        if (mDeviceEC != null && mDeviceEC.isAddress(strAddress))
        {
    		Bundle bundle = new Bundle();
            Message msg = Message.obtain(mHandler, 205);
			bundle.putString("DEVICE_ADDRESS", strAddress);
			bundle.putString("CHARAC_UUIDS", bleCharac.mUuidService.toString());
			bundle.putString("CHARAC_UUIDC", bleCharac.mUuidCharacteristic.toString());
			bundle.putByteArray("CHARAC_VALUE", value);
			bundle.putInt("STATUS", status);
			msg.setData(bundle);
			msg.sendToTarget();
        }
	}

	public void onBleCharacteristicRead(String strAddress, String strUUIDS, String strUUIDC, byte[] value, int status)
	{
        if (mDeviceEC != null)
        {
        	mDeviceEC.onBleCharacteristicRead(strAddress, strUUIDS, strUUIDC, value, status);
        }
	}

	/**
	 * Only changes on the characteristic the device object accepts as its gesture characteristic
	 * are posted, as message code 206; all other notifications are dropped here.
	 */
	public void onCharacteristicChanged(String strAddress, BleCharac bleCharac, byte[] value)
	{
        if (mDeviceEC != null && mDeviceEC.isAddress(strAddress) && 
        	mDeviceEC.isGestureCharac(bleCharac.mUuidService, bleCharac.mUuidCharacteristic))
        {
    		Bundle bundle = new Bundle();
            Message msg = Message.obtain(mHandler, 206);
			bundle.putString("DEVICE_ADDRESS", strAddress);
			bundle.putByteArray("CHARAC_VALUE", value);
			msg.setData(bundle);
			msg.sendToTarget();
        }
	}

	/**
	 * The RSSI is posted as message code 403 with no address filter, and status is ignored.
	 */
	public void onReadRemoteRssi(String strAddress, int rssi, int status)
	{
        Bundle b = new Bundle();
		b.putInt("RSSI", rssi);
		Message msg = Message.obtain(mHandler, 403);
		msg.setData(b);
		msg.sendToTarget();
	}

	/**
	 * The job is recorded before anything else, and the device object is created if missing, so
	 * every case below can use it.
	 */
	public void doBleJob(BLE_JOB_TYPE bleJobType)
	{
        mBleJobType = bleJobType;

        if (mDeviceEC == null)
        {
            mDeviceEC = new BleDeviceEC(mService, mMainActivity, mHandler);
        }

        switch (bleJobType)
        {
            case CONNECT:
            {
                // Passes a timeout of -1 here, while the sync and reset jobs pass 10000; the home
                // button is switched to searching right away.
                mDeviceEC.setScanBtDeviceTimeout(-1);
                mDeviceEC.syncStart(bleJobType, mMainActivity.mbConnectTheDeviceFirstTime);
                mMainActivity.mbIsSearchingBtDevice = true;
                mMainActivity.updateFHomeBtnConnectDisconnectBTDevice(MainActivity.BT_DEVICE_STATUS.SEARCHING);
            }
            break;
            case CONNECT_SYNCDATA_DISCONNECT:
            case CONNECT_SYNCDATA:
			{
                // Used only while disconnected; if already connected, nothing happens apart from
                // recording the job. A progress dialog is shown while the connect-and-sync runs.
                if (!isECConnceted())
                {
                    mNextBleJobType = BLE_JOB_TYPE.NONE;
                    mDeviceEC.setScanBtDeviceTimeout(10000);
                    mDeviceEC.syncStart(bleJobType, mMainActivity.mbConnectTheDeviceFirstTime);
                    DlgIProgress dlg = new DlgIProgress();
                    dlg.setDescription(mMainActivity.getResources().getString(R.string.ipSyncing));
                    dlg.showHelper(mMainActivity, true);
                }
            }
            break;
            case CONNECT_RESETSOS_SYNCDATA_DISCONNECT:
            {
                // Like the CONNECT case, except that it runs only while disconnected.
                if (!isECConnceted())
                {
                    mDeviceEC.setScanBtDeviceTimeout(-1);
                    mDeviceEC.syncStart(bleJobType, mMainActivity.mbConnectTheDeviceFirstTime);
                    mMainActivity.mbIsSearchingBtDevice = true;
                    mMainActivity.updateFHomeBtnConnectDisconnectBTDevice(MainActivity.BT_DEVICE_STATUS.SEARCHING);
                }
            }
            break;
            case CONNECT_RESETDEVICE_DISCONNECT:
            {
                // The flag is set before the reset starts, so the disconnect that follows can be
                // handled without an alert.
                mMainActivity.mbNoAlertWhenDisconnected = true;
                mDeviceEC.setScanBtDeviceTimeout(10000);
                mDeviceEC.resetStart();
            }
            break;
            case DISCONNECT:
            {
                mDeviceEC.syncStop();
            }
            break;
            case STOP_SCAN:
            {
                mDeviceEC.pairStop();
                mMainActivity.mbIsSearchingBtDevice = false;
                mMainActivity.updateFHomeBtnConnectDisconnectBTDevice(MainActivity.BT_DEVICE_STATUS.DISCONNECTED);
            }
            break;
            case SYNCDATA_DISCONNECT:
            case SYNCDATA:
			{
                // Used only while connected. If the activity is still enabling a device function,
                // a wait dialog is shown instead and no sync is started; the caller must run the
                // job again later.
                if (isECConnceted())
                {
                    if (mMainActivity.mbIsEnablingBtDeviceFunction)
                    {
                        showDlgWaitForSettingDevice();
                    }
                    else
                    {
                        mDeviceEC.syncStartForConnectedDevice(bleJobType);
                        mMainActivity.blinkFHomeDeviceIcon();
                        DlgIProgress dlg = new DlgIProgress();
                        dlg.setDescription(mMainActivity.getResources().getString(R.string.ipSyncing));
                        dlg.showHelper(mMainActivity, true);
                    }
                }
            }
            break;
            case RESETDEVICE:
            {
                mMainActivity.mbNoAlertWhenDisconnected = true;
                mDeviceEC.resetConnectedDevice(bleJobType);
            }
            break;
            // No action, but mBleJobType still becomes NONE above.
            case NONE:
            default:
            break;
        }
	}

    public BLE_JOB_TYPE getBleJobType()
    {
        return mBleJobType;
    }

    public void resetBleJobType()
    {
    	mBleJobType = BLE_JOB_TYPE.NONE;
    }

    public BLE_JOB_TYPE getNextBleJobType()
    {
        return mNextBleJobType;
    }

    public void resetNextBleJobType()
    {
    	mNextBleJobType = BLE_JOB_TYPE.NONE;
    }

    /**
     * This and the following service pass-throughs call mService directly, so they need the
     * service connection to have completed.
     */
    public boolean setBleDeviceLinkLossAlert(int iAlertLevel)
    {
    	return mService.setBleDeviceLinkLossAlert(iAlertLevel);
    }

    public boolean setBleDeviceImmediateAlert(int iAlertLevel)
    {
    	return mService.setBleDeviceImmediateAlert(iAlertLevel);
    }

    public boolean readRemoteRssi()
    {
    	return mService.readRemoteRssi();
    }

    public boolean enableMaxwellPrivateNotification(boolean bOn)
    {
    	return mService.enableMaxwellPrivateNotification(bOn);
    }

    public void onCharacteristicChangedEx(byte[] characValue)
    {
        // The value must have at least two bytes. Only values whose first two bytes match these
        // fixed patterns are posted, as message code 408, with the whole value as hex text.
        if (characValue[0] == (byte) 0xD8 && (characValue[1] == (byte) 0x7F || (characValue[1] == (byte)0xDE)))
        {
            String ID = byteArrToHexNumberString(characValue);

            Bundle bundle = new Bundle();
            bundle.putString("Bluetooth device button ID", ID);
            Message msg = Message.obtain(mHandler, 408);
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }

    /**
     * Writes each byte as two uppercase hex digits, high nibble first. The & 0xFF keeps negative
     * bytes from sign-extending: 0xDE is -34 as a byte, becomes 222, and gives 'D' then 'E'. An
     * empty array gives an empty string.
     */
    private String byteArrToHexNumberString(byte[] byteArr)
    {
        final char[] cArrHexDigit = "0123456789ABCDEF".toCharArray();
        char[] cArrHexNumber = new char[byteArr.length * 2];
        for (int j = 0; j < byteArr.length; j++)
        {
            int v = byteArr[j] & 0xFF;
            cArrHexNumber[j * 2] = cArrHexDigit[v >>> 4];
            cArrHexNumber[j * 2 + 1] = cArrHexDigit[v & 0x0F];
        }
        return new String(cArrHexNumber);
    }

    public void showToastMsgPhoneNumberSent()
    {
    }

    public boolean setBleDeviceMaxwellPrivateSetting(byte[] byteArrValue)
    {
    	return mService.setBleDeviceMaxwellPrivateSetting(byteArrValue);
    }

    public boolean readBleDeviceMaxwellPrivateSetting()
    {
    	return mService.readBleDeviceMaxwellPrivateSetting();
    }

    public boolean setBleDeviceWithCurrentTime()
    {
    	return mService.setBleDeviceWithCurrentTime();
    }

    public boolean setBleDeviceSosOff()
    {
        // The fixed single-byte value is sent through the SOS setter of the service.
        byte[] byteOp=new byte[1];
        byteOp[0] = 0x55;
        return mService.setBleDeviceMaxwellPrivateSos(byteOp);
    }

    public boolean setBleDeviceMaxwellPrivateGoalTypeAndValue(byte[] byteArrValue)
    {
        return mService.setBleDeviceMaxwellPrivateGoalTypeAndValue(byteArrValue);
    }

    /**
     * The dialog cannot be cancelled with back or an outside tap; only its OK button closes it.
     */
    private void showDlgWaitForSettingDevice()
    {
    	final Dialog dlg = new Dialog(mMainActivity);
        dlg.setCancelable(false);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.dlg_with_title_description_one_btn);

        ((TextView) dlg.findViewById(R.id.txtDlgTitle)).setText(R.string.information);
        ((TextView) dlg.findViewById(R.id.txtDlgDescription)).setText(R.string.dlg_waiting_for_setting_device_function);
        Button btn = (Button)dlg.findViewById(R.id.btnStopAlert);
        btn.setText(R.string.strOK);
        btn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                    }
                });

        DisplayMetrics dm = new DisplayMetrics();
        mMainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window dlgWindow = dlg.getWindow();
        // Width is six sevenths of the screen width with integer division, so a 1080 px screen
        // gives 6480 / 7 = 925 px; the height wraps the content.
        dlgWindow.setLayout((dm.widthPixels) * 6 / 7, LayoutParams.WRAP_CONTENT);
        dlgWindow.setWindowAnimations(R.style.dialog_animation);
        dlgWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dlg.show();
    }

    /**
     * Unlike releaseAll, this unbinds without checking mBleState, turns the adapter off, and then
     * rebuilds everything on a new thread.
     */
    public void resetBleService()
    {
    	mMainActivity.unbindService(mSC);
		mMainActivity.unregisterReceiver(mBleStateR);
        mBtAdapter.disable();
        mBtAdapter = null;
		if (mDeviceEC != null)
		{
			mDeviceEC.close();
			mDeviceEC = null;
		}
    	
    	new Thread(new Runnable() {
			public void run() {
				// wait before binding the service again
				try {
					// Waits 1.5 seconds so the unbind and adapter shutdown can take effect before
					// binding again.
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
		    	// Runs on the worker thread, so the new ServiceConnection and bind are created off
		    	// the main thread.
		    	initBleService(mMainActivity);
		        // The adapter was cleared above, so this branch looks it up again and always asks
		        // it to turn back on.
		        if (mBtAdapter == null)
		        {
		            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		            mBtAdapter.enable();
		        }

		        IntentFilter itFilter = new IntentFilter("android.bluetooth.device.action.BOND_STATE_CHANGED");
				mBleStateR = new BleStateReceiver();
				mMainActivity.registerReceiver(mBleStateR, itFilter);
			}
		}).start();
    }

    /**
     * These accessors need the device object, which exists only after a pairStart or doBleJob call
     * and not after releaseAll or resetBleService.
     */
    public BleDevice.DTYPE getDeviceType()
    {
    	return mDeviceEC.getDeviceType();
    }

    public void setDeviceType(BleDevice.DTYPE deviceType)
    {
    	mDeviceEC.setDeviceType(deviceType);
    }

    public boolean isSyncingDataWithDevice()
    {
    	return mDeviceEC.isSyncingData();
    }

}
