/*
 * Reads the serial number characteristic of the device information service and, after each
 * successful read, reports the value without its final byte to the peripheral as SERIAL_NUMBER.
 */
package com.ixvanix.bluetooth.command.device_information;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.AttributeValue;
import com.ixvanix.bluetooth.command.GattUuids;
import com.ixvanix.bluetooth.command.feature.AttributeType;

public class SerialNumberCommand extends GattCommand {

    public SerialNumberCommand(MGPeripheral peripheral) {
        super(peripheral);
        this.serviceUuid = GattUuids.DEVICE_INFO_SERVICE;
        this.characteristicUuid = GattUuids.SERIAL_NUMBER_CHARACTERISTIC;
    }

    @Override
    protected void onReadSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] b = characteristic.getValue();

        // The copy stops one byte short of the end, so a 12-byte value yields 11 bytes; an empty
        // value makes the size -1 and throws NegativeArraySizeException.
        byte[] bTrim = new byte[b.length - 1];
        System.arraycopy(b, 0, bTrim, 0, bTrim.length);

        peripheral.notifyAttributeRead(AttributeType.SERIAL_NUMBER, new AttributeValue(bTrim));
    }
}
