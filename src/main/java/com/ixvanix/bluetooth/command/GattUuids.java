/*
 * Collects the GATT service and characteristic UUIDs that the commands address. These are
 * vendor-specific services and characteristics, plus the standard Device Information service and
 * its characteristics in the 16-bit Bluetooth base-UUID form.
 */
package com.ixvanix.bluetooth.command;

import java.util.UUID;

public class GattUuids {
	
	// service
	public static final UUID COMMAND_SERVICE = UUID.fromString("D30F18A2-C5A4-4487-97E1-96685ADD0C6F");
	public static final UUID ACTIVITY_SERVICE = UUID.fromString("D30F18A0-C5A4-4487-97E1-96685ADD0C6F");
	public static final UUID FEATURE_SERVICE = UUID.fromString("D30F18A3-C5A4-4487-97E1-96685ADD0C6F");
	/**
	 * 0x180A on the Bluetooth base UUID is the standard Device Information service.
	 */
	public static final UUID DEVICE_INFO_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");

	// characteristics
	public static final UUID COMMAND_CHARACTERISTIC = UUID.fromString("4D61F061-7877-656C-6C00-477569646572");
	/**
	 * The read and write characteristics used by the activity commands share this base and differ
	 * only in the first group, such as F061 here versus F021 for daily energy.
	 */
	public static final UUID ACTIVITY_CHARACTERISTIC = UUID.fromString("4D61F000-7877-656C-6C00-477569646572");
	
	public static final UUID FE01_CHARACTERISTIC = UUID.fromString("D30FFE01-C5A4-4487-97E1-96685ADD0C6F");
	
	// device information characteristics
	public static final UUID MODEL_NUMBER_CHARACTERISTIC = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
	/**
	 * 0x2A24 through 0x2A29 are the standard Device Information string characteristics: model
	 * number, serial number, firmware, hardware and software revision, and manufacturer name.
	 */
	public static final UUID SERIAL_NUMBER_CHARACTERISTIC = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
	public static final UUID FIRMWARE_REVISION_CHARACTERISTIC = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
	public static final UUID HARDWARE_REVISION_CHARACTERISTIC = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
	public static final UUID SOFTWARE_REVISION_CHARACTERISTIC = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
	public static final UUID MANUFACTURER_NAME_CHARACTERISTIC = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
}
