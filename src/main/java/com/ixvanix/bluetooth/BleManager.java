/*
 * A lazily created singleton that runs LE scans with itself as the callback. It parses each
 * advertisement, saves devices that advertise a wanted service UUID to the database and hands them
 * to the peripheral that started the scan. Open connections sit in gattMap, keyed by address.
 * Every read, write, notification or RSSI request looks up its BluetoothGatt there, and results
 * come back through the callback given to connect.
 */
package com.ixvanix.bluetooth;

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
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.widget.Toast;

import com.ixvanix.bluetooth.dao.DBManager;
import com.ixvanix.bluetooth.dao.Device;
import com.ixvanix.bluetooth.util.LogUtil2;
import com.ixvanix.bluetooth.util.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

class BleManager implements BluetoothAdapter.LeScanCallback {

    private static BleManager instance;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;

    /**
     * Its UUIDs filter scan results; it is set by startScan and read by every onLeScan, so scans
     * must start through startScan.
     */
    private MGPeripheral scanPeripheral;
    private Context context;
    private DBManager dbManager;

    private Handler handler;

    /**
     * Filled by addPeripheral and walked only by handleDisconnectedPeripherals; the concurrent
     * backing map allows changes during iteration.
     */
    private Set peripherals = Collections
            .newSetFromMap(new ConcurrentHashMap<MGPeripheral, Boolean>());
    /**
     * Devices already reported in the current scan, so one device reaches the database and
     * scanPeripheral once per scan; cleared by startScan.
     */
    private Set discoveredDevices = Collections
            .newSetFromMap(new ConcurrentHashMap<BluetoothDevice, Boolean>());

    /**
     * At most one BluetoothGatt per address. ConcurrentHashMap rejects null keys, which is why
     * several methods check the address for null before looking it up.
     */
    private ConcurrentMap gattMap = new ConcurrentHashMap<String, BluetoothGatt>();

    /**
     * Only the first call builds the instance: it starts BTService, opens DBManager, binds a
     * Handler to the caller's Looper and enables LogUtil2 only for debuggable builds; later
     * contexts are ignored.
     */
    static BleManager getInstance(Context context) {
        if (instance == null) {
            instance = new BleManager();
            instance.bluetoothManager = (BluetoothManager) context
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            instance.bluetoothAdapter = instance.bluetoothManager.getAdapter();
            Intent intent = new Intent(context, BTService.class);
            context.startService(intent);
            instance.context = context;
            instance.dbManager = DBManager.getInstance(context);
            instance.handler = new Handler();

            int flags = context.getApplicationInfo().flags;
            boolean debug = (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            LogUtil2.enabled = debug;
        }
        return instance;
    }

    private BleManager() {
    }

    void stopScan() {
        bluetoothAdapter.stopLeScan(this);
        LogUtil2.debug("stopScan");
    }

    /**
     * Removes the entry before closing, so lookups never find a closed GATT.
     */
    void closeGatt(BluetoothGatt gatt) {
        gattMap.remove(gatt.getDevice().getAddress());
        gatt.close();
    }

    void addPeripheral(MGPeripheral device) {
        peripherals.add(device);
    }

    /**
     * Only requests a disconnect; the GATT stays in gattMap until closeGatt, or a later connect
     * for this address, closes it.
     */
    void disconnect(String address) {
        if (!isBluetoothEnabled() || address == null || gattMap.get(address) == null) {
            return;
        }

        ((BluetoothGatt) gattMap.get(address)).disconnect();
    }

    /**
     * Closes and removes any existing GATT for the address before connecting, so one address never
     * has two. The address must be non-null, since containsKey throws for null.
     */
    void connect(String address, BluetoothGattCallback callback,
            boolean needAutoConnect) {
        if (!isBluetoothEnabled()) {
            return;
        }

        if (gattMap.containsKey(address)) {
            BluetoothGatt oldGatt = (BluetoothGatt) gattMap.get(address);
            gattMap.remove(address);
            oldGatt.close();
        }

        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        // If connectGatt returns null, nothing is stored and later calls for this address quietly
        // fail.
        BluetoothGatt newGatt = device.connectGatt(context, needAutoConnect, callback);
        if (newGatt != null) {
            gattMap.put(address, newGatt);
        }
    }

    /**
     * Only peripherals the system reports as disconnected are touched; the flag starts or stops
     * their auto-connect timer.
     */
    void handleDisconnectedPeripherals(boolean needAutoReconnect) {
        for (Iterator iterator = peripherals.iterator(); iterator.hasNext(); ) {
            MGPeripheral currPeripheral = (MGPeripheral) iterator.next();
            if (getConnectionState(currPeripheral.getTargetAddress())
                    == BluetoothProfile.STATE_DISCONNECTED) {
                if (needAutoReconnect) {
                    currPeripheral.enableAutoConnectTimer();
                } else {
                    currPeripheral.disableAutoConnectTimer();
                }
            }
        }
    }

    /**
     * setCharacteristicNotification enables only local delivery; writing ENABLE_NOTIFICATION_VALUE
     * to the Client Characteristic Configuration descriptor (0x2902) asks the device to send.
     * Returns false at the first failing step; true only means the write was queued.
     */
    boolean enableNotification(String address, UUID serviceUuid,
            UUID characteristicUuid) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(address, serviceUuid,
                characteristicUuid);
        if (characteristic == null) {
            return false;
        }

        BluetoothGatt gatt = (BluetoothGatt) gattMap.get(address);
        if (!gatt.setCharacteristicNotification(characteristic, true)) {
            return false;
        }

        UUID uuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(uuid);
        if (descriptor == null) {
            return false;
        }

        if (!descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return false;
        }

        return gatt.writeDescriptor(descriptor);
    }

    /**
     * True means only that the write was queued; completion reaches the connection's callback.
     */
    boolean writeCharacteristic(String address, UUID serviceUuid,
            UUID characteristicUuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(address, serviceUuid,
                characteristicUuid);
        if (characteristic == null) {
            return false;
        }

        characteristic.setValue(value);
        return ((BluetoothGatt) gattMap.get(address)).writeCharacteristic(characteristic);
    }

    void removePeripheral(MGPeripheral device) {
        peripherals.remove(device);
    }

    /**
     * The value arrives later in onReadRemoteRssi of the callback given to connect.
     */
    void readRssi(String address) {
        if (address == null || !gattMap.containsKey(address)) {
            return;
        }

        ((BluetoothGatt) gattMap.get(address)).readRemoteRssi();
    }

    public boolean isBluetoothEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    boolean readCharacteristic(String address, UUID serviceUuid,
            UUID characteristicUuid) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(address, serviceUuid,
                characteristicUuid);
        return (characteristic != null) && ((BluetoothGatt) gattMap.get(address))
                .readCharacteristic(characteristic);
    }

    /**
     * Asks BluetoothManager, not gattMap; a null address or an adapter that is off yields
     * STATE_DISCONNECTED.
     */
    int getConnectionState(String address) {
        if (address == null || !isBluetoothEnabled()) {
            return BluetoothProfile.STATE_DISCONNECTED;
        }

        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        return bluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
    }

    /**
     * Null when the address is null, no GATT is open or the service is absent, which includes
     * before service discovery completes.
     */
    BluetoothGattCharacteristic findCharacteristic(String address, UUID serviceUuid,
            UUID characteristicUuid) {
        if (address == null) {
            return null;
        }

        BluetoothGatt gatt = (BluetoothGatt) gattMap.get(address);
        if (gatt == null) {
            return null;
        }

        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            return null;
        }
        return service.getCharacteristic(characteristicUuid);
    }

    /**
     * With Bluetooth off it shows a toast and returns false. Otherwise it stops the previous scan,
     * clears discoveredDevices so earlier devices can be reported again, and stores the filtering
     * peripheral.
     */
    boolean startScan(MGPeripheral scanPeripheral) {
        if (!isBluetoothEnabled()) {
            Toast.makeText(context, context.getString(R.string.please_turn_on_bluebooth),
                    Toast.LENGTH_LONG).show();
            return false;
        }

        stopScan();
        discoveredDevices.clear();
        this.scanPeripheral = scanPeripheral;
        return bluetoothAdapter.startLeScan(this);
    }

    /**
     * On the first advertised UUID matching a target, it saves the address and the model derived
     * from that UUID, hands the data to scanPeripheral and marks the device. Any later match, in
     * this or a later packet, returns early, and devices without a match are ignored.
     */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] rawAdvertisingData) {
        AdvertisingData advertisingData = parseAdvertisingData(rawAdvertisingData);
        advertisingData.deviceName = device.getName();
        advertisingData.address = device.getAddress();
        for (Iterator iterator = advertisingData.serviceUuids.iterator();
                iterator.hasNext(); ) {
            UUID serviceUuid = (UUID) iterator.next();
            UUID[] targetServiceUuids = scanPeripheral.getServiceUuids();
            for (UUID targetServiceUUID : targetServiceUuids) {
                if (serviceUuid.equals(targetServiceUUID)) {
                    if (discoveredDevices.contains(device)) {
                        return;
                    }
                    LogUtil2.debug(String.format("Add address: %s, model: %d to DB",
                            device.getAddress(),
                            MGPeripheral.DeviceModel.getDeviceModel(serviceUuid).getValue()));
                    dbManager.addDevice(new Device(device.getAddress(),
                            MGPeripheral.DeviceModel.getDeviceModel(serviceUuid).getValue()));
                    scanPeripheral.handleAdvertisement(device, advertisingData);
                    discoveredDevices.add(device);
                }
            }
        }
    }

    /**
     * The length byte counts the type byte, so each structure holds nextLength - 1 data bytes
     * after the type.
     */
    private AdvertisingData parseAdvertisingData(byte[] advertisingData) {
        AdvertisingData advertisingDataObj = new AdvertisingData();
        List advertisedUuids = new ArrayList();

        // Comma separated dump of the raw bytes; it is built but not used.
        {
            StringBuilder sb = new StringBuilder();
            for (byte b : advertisingData) {
                sb.append(b);
                sb.append(',');
            }
        }

        // Each AD structure is: length byte, type byte, then (length - 1) data bytes.
        int offset = 0;
        // Continues while three bytes remain (length, type, one data byte): with 31 bytes it stops
        // at offset 29. A zero length marks trailing padding.
        while (offset < advertisingData.length - 2) {
            int nextLength = advertisingData[offset++] & 0xff;
            if (nextLength == 0) {
                break;
            }
            byte nextType = advertisingData[offset++];
            switch (nextType) {
                case BLUETOOTH_LE_TYPE_128_BIT_OPTIONAL_UUID:
                case BLUETOOTH_LE_TYPE_128_BIT_ALL_UUID:
                    // offset++ plus the finally's += 15 advances 16 per UUID; length 17 makes one
                    // pass and leaves nextLength 1. If fewer than 16 bytes remain, wrap throws,
                    // and the finally still advances so the loop ends.
                    while (nextLength >= 16) {
                        try {
                            ByteBuffer buffer = ByteBuffer
                                    .wrap(advertisingData, offset++, 16)
                                    .order(ByteOrder.LITTLE_ENDIAN);
                            // Little-endian storage puts the low 64 bits first.
                            long leastSigBits = buffer.getLong();
                            long mostSigBits = buffer.getLong();
                            advertisedUuids
                                    .add(new UUID(mostSigBits, leastSigBits));
                        } catch (IndexOutOfBoundsException ioe) {
                            // truncated UUID, skipped
                        } finally {
                            offset += 15;
                            nextLength -= 16;
                        }
                    }
                    break;
                case BLUETOOTH_LE_TYPE_16_BIT_OPTIONAL_UUID:
                case BLUETOOTH_LE_TYPE_16_BIT_ALL_UUID:
                    // Low byte first: bytes 0x34, 0x12 give 0x1234, i.e.
                    // 00001234-0000-1000-8000-00805f9b34fb. The second condition stops before
                    // reading past the array.
                    while (nextLength > 1 && offset + 1 < advertisingData.length) {
                        byte lowByte = advertisingData[offset++];
                        int shortCode = ((advertisingData[offset++] & 0xff) << 8) + (lowByte & 0xff);
                        advertisedUuids
                                .add(UUID.fromString(String.format(UUID_FORMAT, shortCode)));
                        nextLength -= 2;
                    }
                    break;
                case BLUETOOTH_LE_TYPE_MANUFACTURER:
                    // Two bytes of pair code, optionally followed by 18 bytes of additional data.
                    if (offset + 1 >= advertisingData.length) {
                        offset += nextLength - 1;
                        break;
                    }
                    advertisingDataObj.pairCode = Util
                            .byteArrayToHexString(new byte[]{advertisingData[offset],
                                    advertisingData[offset + 1]});
                    // Taken only when 20 bytes exist from offset; the check uses the array length,
                    // not nextLength.
                    if (offset + 19 < advertisingData.length) {
                        advertisingDataObj.additionalData =
                                new byte[]{
                                        advertisingData[offset + 2],
                                        advertisingData[offset + 3],
                                        advertisingData[offset + 4],
                                        advertisingData[offset + 5],
                                        advertisingData[offset + 6],
                                        advertisingData[offset + 7],
                                        advertisingData[offset + 8],
                                        advertisingData[offset + 9],
                                        advertisingData[offset + 10],
                                        advertisingData[offset + 11],
                                        advertisingData[offset + 12],
                                        advertisingData[offset + 13],
                                        advertisingData[offset + 14],
                                        advertisingData[offset + 15],
                                        advertisingData[offset + 16],
                                        advertisingData[offset + 17],
                                        advertisingData[offset + 18],
                                        advertisingData[offset + 19]
                                };
                    }
                    // Skips the whole structure however much was read, so the next pass starts at
                    // a length byte.
                    offset += nextLength - 1;
                    break;
                default:
                    offset += nextLength - 1;
                    break;
            }
        }

        advertisingDataObj.serviceUuids = advertisedUuids;

        return advertisingDataObj;
    }

    private static final int BLUETOOTH_LE_TYPE_16_BIT_OPTIONAL_UUID = 2;
    private static final int BLUETOOTH_LE_TYPE_16_BIT_ALL_UUID = 3;
    private static final int BLUETOOTH_LE_TYPE_128_BIT_OPTIONAL_UUID = 6;
    private static final int BLUETOOTH_LE_TYPE_128_BIT_ALL_UUID = 7;
    /**
     * A byte, so the case equals the signed type byte -1; an int 0xff is not a valid label in a
     * byte switch.
     */
    private static final byte BLUETOOTH_LE_TYPE_MANUFACTURER = (byte) 0xff;
    /**
     * %08x zero-pads the 16-bit code into the first eight hex digits; the rest is the Bluetooth
     * base UUID.
     */
    private static final String UUID_FORMAT = "%08x-0000-1000-8000-00805f9b34fb";
}
