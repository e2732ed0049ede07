/*
 * Binds a read command to one device information characteristic and forwards each successful read
 * to the peripheral with the value's last byte cut off.
 */
package com.ixvanix.bluetooth.command.device_information;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.AttributeValue;
import com.ixvanix.bluetooth.command.GattUuids;
import com.ixvanix.bluetooth.command.feature.AttributeType;

/**
 * Reads the software revision characteristic of the device information service and reports it as
 * SW_REVISION.
 */
public class HardwareRevisionAltCommand extends GattCommand {

    public HardwareRevisionAltCommand(MGPeripheral peripheral) {
        super(peripheral);
        this.serviceUuid = GattUuids.DEVICE_INFO_SERVICE;
        this.characteristicUuid = GattUuids.SOFTWARE_REVISION_CHARACTERISTIC;
    }

    @Override
    protected void onReadSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] b = characteristic.getValue();

        // Copies all but the final byte, so a 9-byte value yields 8 bytes; the value must hold at
        // least one byte, because an empty one makes the size -1 and throws
        // NegativeArraySizeException.
        byte[] bTrim = new byte[b.length - 1];
        System.arraycopy(b, 0, bTrim, 0, bTrim.length);

        // The report carries the newly allocated trimmed array, not the characteristic's own
        // buffer.
        peripheral.notifyAttributeRead(AttributeType.SW_REVISION, new AttributeValue(bTrim));
    }
}
