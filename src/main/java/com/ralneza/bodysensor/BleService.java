package com.ralneza.bodysensor;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.belrenor.ble.BleConst;
import com.belrenor.ble.BleWrapper;
import com.ralneza.bodysensor.util.UtilDBG;

import java.util.UUID;

/**
 * Bound service that owns the Bluetooth adapter and routes every scan result and GATT event to the
 * BleWrapper singleton. The wrapper receives addresses and UUIDs rather than the platform objects.
 */
public class BleService extends Service {

    private BluetoothManager mBtManager = null;
    private BluetoothAdapter mBtAdapter = null;
    private BleWrapper mBleWrapper;

    private final IBinder binder = new LocalBinder();

    /**
     * Lets clients bound in the same process call this service's methods directly.
     */
    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        UtilDBG.logMethod();

        mBleWrapper = BleWrapper.getInstance();

        if (mBtManager == null) {
            mBtManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        }
        // If the manager or adapter cannot be obtained, creation returns with them still null. The
        // scan methods and getRemoteDevice use mBtAdapter without a check, so they need a
        // successful onCreate.
        if (mBtManager == null) {
            UtilDBG.e("Unable to initialize BluetoothManager");
            return;
        } else {
            if (mBtAdapter == null) {
                mBtAdapter = mBtManager.getAdapter();
            }
            if (mBtAdapter == null) {
                UtilDBG.e("Unable to obtain a BluetoothAdapter");
                return;
            }
        }
    }

    /**
     * Diagnostic only. A call off thread id 1, which this code treats as the UI thread, is logged
     * with a stack trace but still carries on.
     */
    private void checkIfUIThread() {
        long tid = Thread.currentThread().getId();
        if (tid != 1) {
            UtilDBG.e("BleService, it should be call in UI thread, check below");
            UtilDBG.logStackTrace();
        }
    }

    private final BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    UtilDBG.d(device.getAddress() + " " + device.getName());

                    if (mBleWrapper != null) {
                        mBleWrapper.onLeScan(device, rssi, scanRecord);
                    }
                }
            };

    /**
     * Each callback forwards to the wrapper, then to the base class. A null gatt or device yields
     * an empty address instead of skipping the call.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (mBleWrapper != null) {
                String strAddress = "";
                if (gatt != null && gatt.getDevice() != null) {
                    strAddress = gatt.getDevice().getAddress();
                }
                mBleWrapper.onConnectionStateChange(strAddress, status, newState);
            }
            super.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (mBleWrapper != null) {
                String strAddress = "";
                if (gatt != null && gatt.getDevice() != null) {
                    strAddress = gatt.getDevice().getAddress();
                }
                mBleWrapper.onServicesDiscovered(strAddress, status);
            }
            super.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (mBleWrapper != null) {
                String strAddress = "";
                if (gatt != null && gatt.getDevice() != null) {
                    strAddress = gatt.getDevice().getAddress();
                }
                mBleWrapper.onCharacteristicWrite(strAddress, status, characteristic.getService().getUuid(), characteristic.getUuid());
            }
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (mBleWrapper != null) {
                String strAddress = "";
                if (gatt != null && gatt.getDevice() != null) {
                    strAddress = gatt.getDevice().getAddress();
                }
                mBleWrapper.onCharacteristicRead(strAddress, status, characteristic.getService().getUuid(), characteristic.getUuid(), characteristic.getValue());
            }
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (mBleWrapper != null) {
                String strAddress = "";
                if (gatt != null && gatt.getDevice() != null) {
                    strAddress = gatt.getDevice().getAddress();
                }
                mBleWrapper.onCharacteristicChanged(strAddress, characteristic.getService().getUuid(), characteristic.getUuid(), characteristic.getValue());
            }
            super.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (mBleWrapper != null) {
                String strAddress = "";
                // Placeholders used when the descriptor or its characteristic is null; being
                // random, they will not equal any real service or characteristic UUID.
                UUID uuidS = UUID.randomUUID();
                UUID uuidC = UUID.randomUUID();
                if (gatt != null && gatt.getDevice() != null) {
                    strAddress = gatt.getDevice().getAddress();
                }

                if (descriptor != null) {
                    BluetoothGattCharacteristic charac = descriptor.getCharacteristic();
                    if (charac != null) {
                        uuidS = charac.getService().getUuid();
                        uuidC = charac.getUuid();
                    }
                }

                mBleWrapper.onDescriptorWrite(strAddress, uuidS, uuidC, status);
            }
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if (mBleWrapper != null) {
                String strAddress = "";
                if (gatt != null && gatt.getDevice() != null) {
                    strAddress = gatt.getDevice().getAddress();
                }
                mBleWrapper.onReadRemoteRssi(strAddress, rssi, status);
            }
            super.onReadRemoteRssi(gatt, rssi, status);
        }
    };

    /**
     * stopLeScan reports nothing, so stopping always returns true; starting returns what the
     * adapter reports.
     */
    public boolean scan(boolean enable) {
        boolean bRes = false;
        if (enable) {
            bRes = mBtAdapter.startLeScan(mLeScanCallback);
        } else {
            mBtAdapter.stopLeScan(mLeScanCallback);
            bRes = true;
        }
        return bRes;
    }

    /**
     * A null array starts no scan and returns false. Filtered results arrive through the same
     * callback as unfiltered ones.
     */
    public boolean scan(UUID[] uuidServices) {
        UtilDBG.e("[DEV] BleService > scan - "
                + (uuidServices != null && uuidServices.length > 0 ? uuidServices[0] : null));
        boolean bRes = false;
        if (uuidServices != null) {
            bRes = mBtAdapter.startLeScan(uuidServices, mLeScanCallback);
        }
        return bRes;
    }

    /**
     * A null device gives null and no connection attempt. All events for the returned gatt come
     * through mGattCallback.
     */
    public BluetoothGatt connect(BluetoothDevice device, boolean autoConnect) {
        checkIfUIThread();

        BluetoothGatt gatt = null;
        if (device != null) {
            UtilDBG.d("[DEV] BleService > connect - device mac : " + device.getAddress() + ", autoConnect : " + autoConnect);
            gatt = device.connectGatt(getApplicationContext(), autoConnect, mGattCallback);
        }
        return gatt;
    }

    public void disconnect(BluetoothGatt gatt) {
        checkIfUIThread();
        UtilDBG.e("[DEV] BleService > disconnect - gatt : " + gatt);
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public boolean discoverServices(BluetoothGatt gatt) {
        checkIfUIThread();
        return gatt != null ? gatt.discoverServices() : false;
    }

    /**
     * The value is set on the characteristic object before the write is queued. The return only
     * says whether the request started; the outcome arrives in onCharacteristicWrite.
     */
    public boolean writeCharac(BluetoothGatt gatt, BluetoothGattCharacteristic charac, byte[] value) {
        checkIfUIThread();
        charac.setValue(value);
        return gatt.writeCharacteristic(charac);
    }

    /**
     * The value read arrives later in onCharacteristicRead.
     */
    public boolean readCharac(BluetoothGatt gatt, BluetoothGattCharacteristic charac) {
        checkIfUIThread();
        return gatt.readCharacteristic(charac);
    }

    /**
     * Returns false when the characteristic has no client configuration descriptor.
     */
    public boolean notifyCharac(BluetoothGatt gatt, BluetoothGattCharacteristic charac, boolean enable) {
        BluetoothGattDescriptor CCC = charac.getDescriptor(BleConst.UUID_CCC);
        if (CCC == null) {
            return false;
        }

        // Both steps are needed: setCharacteristicNotification only enables local delivery, and
        // the remote side starts sending only after the descriptor is written. Each step runs only
        // if the previous one succeeded, and the write's outcome arrives later in
        // onDescriptorWrite.
        boolean bRes = gatt.setCharacteristicNotification(charac, enable);
        if (bRes) {
            bRes = CCC.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            if (bRes) {
                UtilDBG.e("[DEV] BleService > notifyCharac - " + charac.getUuid() + " | " + bRes);
                bRes = gatt.writeDescriptor(CCC);
            }
        }

        return bRes;
    }

    /**
     * Null when gatt is null, or when the service or characteristic is absent, as before discovery
     * completes.
     */
    public BluetoothGattCharacteristic findCharac(BluetoothGatt gatt, UUID uuidService, UUID uuidCharac) {

        BluetoothGattCharacteristic charac = null;
        if (gatt != null) {
            BluetoothGattService service = gatt.getService(uuidService);
            if (service != null) {
                charac = service.getCharacteristic(uuidCharac);
            }
        }
        return charac;
    }

    /**
     * A missing manager or null device reads as disconnected rather than throwing.
     */
    public int getConnectionState(BluetoothDevice device) {
        return (mBtManager != null && device != null) ? mBtManager.getConnectionState(device, BluetoothProfile.GATT) : BluetoothProfile.STATE_DISCONNECTED;
    }

    public BluetoothDevice getRemoteDevice(String mac) {
        return mac != null ? mBtAdapter.getRemoteDevice(mac) : null;
    }

    public void adapterCancelDiscovery() {
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }
    }
}
