/*
 * Bound service that owns Bluetooth LE scanning and GATT connections, and passes scan results and
 * GATT callbacks to two listeners: the imported library BleWrapper singleton and A's BleWrapper in
 * this package (descriptor writes reach only the library one). Clients bind through LocalBinder,
 * then call scan, connect, discoverServices and the read, write and notify methods. connect keeps
 * each BluetoothGatt in mGatts by MAC address, and the BluetoothDevice overloads and A's helpers
 * look the gatt up there. setDevice chooses A's current BleDevice; findCharacA, setupDeviceCharac
 * and the time, alert and Maxwell helpers resolve characteristics against it.
 */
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
import com.belrenor.ble.BleScanRecord;
import com.belrenor.ble.BleWrapper;
import com.ralneza.bodysensor.util.UtilDBG;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BleService extends Service {

    /**
     * Filled once in onCreate and left null if the system returns no manager or adapter;
     * getConnectionState then falls back to STATE_DISCONNECTED.
     */
    private BluetoothManager mBtManager = null;
    private BluetoothAdapter mBtAdapter = null;
    /**
     * The library wrapper singleton, fetched in onCreate; every callback checks it for null before
     * forwarding, so callbacks from before onCreate only reach A's wrapper.
     */
    private BleWrapper mBleWrapper;

    private final IBinder binder = new LocalBinder();

    /**
     * Returned by onBind so a client in the same process can call getService and use this instance
     * directly.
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

        // The null checks let a repeated onCreate keep an existing manager and adapter instead of
        // fetching them again.
        if (mBtManager == null) {
            mBtManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        }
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
     * Compares the current thread's id with 1, which this code takes to be the UI thread; any
     * other caller only gets an error log and a stack trace, and the calling method still goes
     * ahead.
     */
    private void checkIfUIThread() {
        long tid = Thread.currentThread().getId();
        if (tid != 1) {
            UtilDBG.e("BleService, it should be call in UI thread, check below");
            UtilDBG.logStackTrace();
        }
    }

    /**
     * Each advertisement goes first to A's wrapper, decoded into a device type and pair code, and
     * then to the library wrapper as raw bytes.
     */
    private final BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    UtilDBG.d(device.getAddress() + " " + device.getName());

                    if (getWrapperA() != null)
                        reportScanToA(device, rssi, scanRecord);
                    if (mBleWrapper != null) {
                        mBleWrapper.onLeScan(device, rssi, scanRecord);
                    }
                }
            };

    /**
     * Each override gets the device address ("" when the gatt or its device is null), forwards to
     * the library wrapper, then to A's wrapper, and finally calls super.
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
            if (getWrapperA() != null)
                getWrapperA().onConnectionStateChange(getAddress(gatt), status, newState);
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
            if (getWrapperA() != null)
                getWrapperA().onServicesDiscovered(getAddress(gatt), status);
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
            // A's wrapper only hears about characteristics that A's current device knows;
            // findCharacA returns null for the rest, and also when there is no wrapper or device,
            // so getWrapperA is not null when it is used here.
            BleCharac characA = findCharacA(characteristic);
            if (characA != null)
                getWrapperA().onCharacteristicWrite(getAddress(gatt), characA, characteristic.getValue(), status);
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
            BleCharac characA = findCharacA(characteristic);
            if (characA != null)
                getWrapperA().onCharacteristicRead(getAddress(gatt), characA, characteristic.getValue(), status);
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
            // reportChangedToA routes the private notify characteristic separately, so it reaches
            // A's wrapper even if A's device does not list it.
            reportChangedToA(gatt, characteristic);
            super.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (mBleWrapper != null) {
                String strAddress = "";
                // If the descriptor or its characteristic is null, these freshly generated random
                // UUIDs are what the library wrapper receives.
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
            // Descriptor writes, including the CCC writes made by notifyCharac, are not reported
            // to A's wrapper.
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
            if (getWrapperA() != null)
                getWrapperA().onReadRemoteRssi(getAddress(gatt), rssi, status);
            super.onReadRemoteRssi(gatt, rssi, status);
        }
    };

    /**
     * Returns what startLeScan reports when starting. When stopping it always returns true,
     * because stopLeScan returns nothing.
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
     * Scans only for devices that advertise the given services; a null array returns false without
     * scanning. Stop the scan with scan(false), which passes the same mLeScanCallback.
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
     * Closes any earlier gatt for the same address before connecting, so mGatts holds one
     * BluetoothGatt per MAC. A null device returns null and changes nothing. The result of the
     * connection arrives later in onConnectionStateChange.
     */
    public BluetoothGatt connect(BluetoothDevice device, boolean autoConnect) {
        checkIfUIThread();

        BluetoothGatt gatt = null;
        if (device != null) {
            UtilDBG.d("[DEV] BleService > connect - device mac : " + device.getAddress() + ", autoConnect : " + autoConnect);
            BluetoothGatt oldGatt = mGatts.remove(device.getAddress());
            if (oldGatt != null) {
                oldGatt.close();
            }
            gatt = device.connectGatt(getApplicationContext(), autoConnect, mGattCallback);
            mGatts.put(device.getAddress(), gatt);
        }
        return gatt;
    }

    /**
     * Only asks the gatt to disconnect; the gatt stays in mGatts and is closed when connect is
     * next called for the same address.
     */
    public void disconnect(BluetoothGatt gatt) {
        checkIfUIThread();
        UtilDBG.e("[DEV] BleService > disconnect - gatt : " + gatt);
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /**
     * Returns false for a null gatt; the discovered services are announced later through
     * onServicesDiscovered.
     */
    public boolean discoverServices(BluetoothGatt gatt) {
        checkIfUIThread();
        return gatt != null ? gatt.discoverServices() : false;
    }

    /**
     * Stores the value on the characteristic object and then queues the write; the outcome arrives
     * in onCharacteristicWrite.
     */
    public boolean writeCharac(BluetoothGatt gatt, BluetoothGattCharacteristic charac, byte[] value) {
        checkIfUIThread();
        charac.setValue(value);
        return gatt.writeCharacteristic(charac);
    }

    public boolean readCharac(BluetoothGatt gatt, BluetoothGattCharacteristic charac) {
        checkIfUIThread();
        return gatt.readCharacteristic(charac);
    }

    /**
     * Three steps, each run only if the previous one succeeded: enable local notification
     * delivery, set the CCC descriptor to the enable or disable value, then write that descriptor
     * to the band. It returns false without touching the gatt if the characteristic has no CCC
     * descriptor. For example, enable=true writes ENABLE_NOTIFICATION_VALUE, and later changes
     * arrive in onCharacteristicChanged.
     */
    public boolean notifyCharac(BluetoothGatt gatt, BluetoothGattCharacteristic charac, boolean enable) {
        BluetoothGattDescriptor CCC = charac.getDescriptor(BleConst.UUID_CCC);
        if (CCC == null) {
            return false;
        }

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
     * Returns null if the gatt is null, if the service is not among the discovered services, or if
     * the service lacks the characteristic.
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
     * Asks the system for the GATT profile state; a null device or a missing manager counts as
     * disconnected.
     */
    public int getConnectionState(BluetoothDevice device) {
        return (mBtManager != null && device != null) ? mBtManager.getConnectionState(device, BluetoothProfile.GATT) : BluetoothProfile.STATE_DISCONNECTED;
    }

    /**
     * Turns a MAC string into a BluetoothDevice; a null string returns null without calling the
     * adapter.
     */
    public BluetoothDevice getRemoteDevice(String mac) {
        return mac != null ? mBtAdapter.getRemoteDevice(mac) : null;
    }

    public void adapterCancelDiscovery() {
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }
    }

    // Generation A's wrapper ========================================
    // A's BleWrapper and BleDevice key the band by its BluetoothDevice and hear of it through
    // their own callbacks; the import of B's wrapper shadows A's, so A's is named in full.

    private static final UUID UUID_S_ALERT_IMMEDIATE = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_S_ALERT_LINK_LOSS = UUID.fromString("00001803-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_C_ALERT_LEVEL = UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb");
    /**
     * The time characteristic has its own service, separate from UUID_S_MAXWELL, which holds the
     * goal, SOS and setting characteristics.
     */
    private static final UUID UUID_S_MAXWELL_TIME = UUID.fromString("d30f18a0-c5a4-4487-97e1-96685add0c6f");
    private static final UUID UUID_C_MAXWELL_TIME = UUID.fromString("4D61F000-7877-656C-6C00-477569646572");
    private static final UUID UUID_S_MAXWELL = UUID.fromString("d30f18a2-c5a4-4487-97e1-96685add0c6f");
    private static final UUID UUID_C_MAXWELL_GOAL = UUID.fromString("4D61F024-7877-656C-6C00-477569646572");
    private static final UUID UUID_C_MAXWELL_SOS = UUID.fromString("4D61F025-7877-656C-6C00-477569646572");
    private static final UUID UUID_C_MAXWELL_SETTING = UUID.fromString("4D61F061-7877-656C-6C00-477569646572");
    private static final UUID UUID_S_MAXWELL_NOTIFY = UUID.fromString("D30F18FD-C5A4-4487-97E1-96685ADD0C6F");
    private static final UUID UUID_C_MAXWELL_NOTIFY = UUID.fromString("4D612AFD-7877-656C-6C00-477569646572");

    // The gatt of each band connected, by address.
    private final Map<String, BluetoothGatt> mGatts = new HashMap<>();
    // A's device whose characteristics this service resolves and reports.
    private BleDevice mDeviceA = null;

    /**
     * Fetched on every use rather than kept in a field, so each call sees whatever getInstance
     * returns at that moment.
     */
    private static com.ralneza.bodysensor.BleWrapper getWrapperA() {
        return com.ralneza.bodysensor.BleWrapper.getInstance();
    }

    /**
     * Uses the same "" fallback that the inline address blocks in the GATT callback use.
     */
    private static String getAddress(BluetoothGatt gatt) {
        return (gatt != null && gatt.getDevice() != null) ? gatt.getDevice().getAddress() : "";
    }

    /**
     * One key for a characteristic, from UUIDs or from their strings in either case.
     */
    public static String characHashKey(UUID uuidService, UUID uuidCharac) {
        return characHashKey(uuidService.toString(), uuidCharac.toString());
    }

    /**
     * Lower-casing in Locale.US makes UUID objects and upper- or mixed-case strings give the same
     * key; for example ("AB", "Cd") gives "ab|cd".
     */
    public static String characHashKey(String strUuidService, String strUuidCharac) {
        return (strUuidService + "|" + strUuidCharac).toLowerCase(Locale.US);
    }

    /**
     * null: A's device is gone.
     */
    public void setDevice(BleDevice device) {
        mDeviceA = device;
    }

    /**
     * Returns null for a null device or for an address that connect has not stored.
     */
    private BluetoothGatt getGatt(BluetoothDevice device) {
        return device != null ? mGatts.get(device.getAddress()) : null;
    }

    private BluetoothGatt getGattA() {
        return mDeviceA != null ? getGatt(mDeviceA.getBluetoothDevice()) : null;
    }

    /**
     * Resolves a BleCharac through its service and characteristic UUID fields on the gatt stored
     * for that device.
     */
    private BluetoothGattCharacteristic findCharac(BluetoothDevice device, BleCharac charac) {
        return findCharac(getGatt(device), charac.mUuidService, charac.mUuidCharacteristic);
    }

    /**
     * A's characteristic for a GATT one, while A's wrapper and device are there.
     */
    private BleCharac findCharacA(BluetoothGattCharacteristic charac) {
        // Matching uses the string forms of the GATT service and characteristic UUIDs.
        if (getWrapperA() == null || mDeviceA == null)
            return null;
        return mDeviceA.findCharac(charac.getService().getUuid().toString(), charac.getUuid().toString());
    }

    /**
     * After discovery: which of A's characteristics the band has.
     */
    public void setupDeviceCharac() {
        // mDeviceA must be set. Without a stored gatt, findCharac returns null and every
        // characteristic is marked not found, so run this only after discovery has completed on
        // A's connection.
        BluetoothGatt gatt = getGattA();
        for (BleCharac charac : mDeviceA.getCharacteristics()) {
            charac.setFound(findCharac(gatt, charac.mUuidService, charac.mUuidCharacteristic) != null);
            charac.alertIfNotFound();
        }
    }

    /**
     * The BluetoothDevice overloads look the gatt up in mGatts and then delegate to the gatt-based
     * methods above.
     */
    public void disconnect(BluetoothDevice device) {
        disconnect(getGatt(device));
    }

    public boolean discoverServices(BluetoothDevice device) {
        return discoverServices(getGatt(device));
    }

    public boolean writeCharac(BluetoothDevice device, BleCharac charac, byte[] value) {
        BluetoothGattCharacteristic c = findCharac(device, charac);
        // The short-circuit means an unresolved characteristic returns false without calling
        // writeCharac with null; readCharac and setCharacNotification below work the same way.
        return c != null && writeCharac(getGatt(device), c, value);
    }

    public boolean readCharac(BluetoothDevice device, BleCharac charac) {
        BluetoothGattCharacteristic c = findCharac(device, charac);
        return c != null && readCharac(getGatt(device), c);
    }

    public boolean setCharacNotification(BluetoothDevice device, BleCharac charac, boolean enable) {
        BluetoothGattCharacteristic c = findCharac(device, charac);
        return c != null && notifyCharac(getGatt(device), c, enable);
    }

    /**
     * Writes or reads a characteristic of A's band; false without the band or the characteristic.
     */
    private boolean writeA(UUID uuidService, UUID uuidCharac, byte[] value) {
        // getGattA is evaluated twice; both calls read the same mGatts entry for A's device.
        BluetoothGattCharacteristic c = findCharac(getGattA(), uuidService, uuidCharac);
        return c != null && writeCharac(getGattA(), c, value);
    }

    private boolean readA(UUID uuidService, UUID uuidCharac) {
        BluetoothGattCharacteristic c = findCharac(getGattA(), uuidService, uuidCharac);
        return c != null && readCharac(getGattA(), c);
    }

    /**
     * The band's own notifications: the key press and the SOS.
     */
    public boolean enableMaxwellPrivateNotification(boolean enable) {
        // Changes on this characteristic return through the onCharacteristicChangedEx branch of
        // reportChangedToA.
        BluetoothGattCharacteristic c = findCharac(getGattA(), UUID_S_MAXWELL_NOTIFY, UUID_C_MAXWELL_NOTIFY);
        return c != null && notifyCharac(getGattA(), c, enable);
    }

    public boolean setBleDeviceLinkLossAlert(int iAlertLevel) {
        // The level is narrowed to one byte, so only its low 8 bits are sent: 2 gives {0x02}, and
        // 258 also gives {0x02}.
        return writeA(UUID_S_ALERT_LINK_LOSS, UUID_C_ALERT_LEVEL, new byte[]{(byte) iAlertLevel});
    }

    public boolean setBleDeviceImmediateAlert(int iAlertLevel) {
        return writeA(UUID_S_ALERT_IMMEDIATE, UUID_C_ALERT_LEVEL, new byte[]{(byte) iAlertLevel});
    }

    /**
     * The RSSI value arrives later through onReadRemoteRssi.
     */
    public boolean readRemoteRssi() {
        BluetoothGatt gatt = getGattA();
        return gatt != null && gatt.readRemoteRssi();
    }

    public boolean setBleDeviceMaxwellPrivateSetting(byte[] value) {
        return writeA(UUID_S_MAXWELL, UUID_C_MAXWELL_SETTING, value);
    }

    public boolean readBleDeviceMaxwellPrivateSetting() {
        return readA(UUID_S_MAXWELL, UUID_C_MAXWELL_SETTING);
    }

    /**
     * Now, packed as the band's clock takes it: to the minute for a capsule, to the second for a
     * watch.
     */
    public boolean setBleDeviceWithCurrentTime() {
        // POWER_WATCH gets 5 bytes and every other type gets 4. A null mDeviceA also picks 4, but
        // writeA then finds no gatt and returns false.
        int size = mDeviceA != null && mDeviceA.getDeviceType() == BleDevice.DTYPE.POWER_WATCH ? 5 : 4;
        return writeA(UUID_S_MAXWELL_TIME, UUID_C_MAXWELL_TIME, new UtilCalendar(null).getBSTime(size));
    }

    public boolean setBleDeviceMaxwellPrivateSos(byte[] value) {
        return writeA(UUID_S_MAXWELL, UUID_C_MAXWELL_SOS, value);
    }

    public boolean setBleDeviceMaxwellPrivateGoalTypeAndValue(byte[] value) {
        return writeA(UUID_S_MAXWELL, UUID_C_MAXWELL_GOAL, value);
    }

    /**
     * The private notify characteristic is matched by its characteristic UUID alone and passed as
     * a raw value without an address. Other characteristics reach A's wrapper only when A's device
     * knows them.
     */
    private void reportChangedToA(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (getWrapperA() == null)
            return;
        if (UUID_C_MAXWELL_NOTIFY.equals(characteristic.getUuid())) {
            getWrapperA().onCharacteristicChangedEx(characteristic.getValue());
        } else {
            BleCharac characA = findCharacA(characteristic);
            if (characA != null)
                getWrapperA().onCharacteristicChanged(getAddress(gatt), characA, characteristic.getValue());
        }
    }

    /**
     * A band that advertises as a capsule or a watch, with its pair code.
     */
    private void reportScanToA(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Single-element arrays act as out-parameters for getDeviceType; advertised types other
        // than the two below are ignored.
        BleConst.DTYPE[] type = new BleConst.DTYPE[1];
        String[] pairCode = new String[1];
        BleScanRecord.getDeviceType(scanRecord, type, pairCode);
        if (type[0] == BleConst.DTYPE.ENERGY_CAPSULE)
            getWrapperA().onScanResult(device, rssi, BleDevice.DTYPE.ENERGY_CAPSULE, pairCode[0]);
        else if (type[0] == BleConst.DTYPE.POWER_WATCH)
            getWrapperA().onScanResult(device, rssi, BleDevice.DTYPE.POWER_WATCH, pairCode[0]);
    }
}
