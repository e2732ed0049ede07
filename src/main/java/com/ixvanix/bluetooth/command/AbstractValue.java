/*
 * Holds a value as a raw byte array that can be built from a string, int, packed date, boolean or
 * raw bytes. It reads back as bytes, an int, a date, a battery status or a string. Each to-method
 * reinterprets the shared bytes without checking which constructor filled them.
 */
package com.ixvanix.bluetooth.command;

import com.ixvanix.bluetooth.command.battery_service.BatteryStatus;
import com.ixvanix.bluetooth.util.DateUtil;
import com.ixvanix.bluetooth.util.Util;

import java.nio.ByteBuffer;
import java.util.Date;

abstract class AbstractValue {
	
	protected byte[] bytes;
	
	public AbstractValue() {
		bytes = new byte[0];
	}
	public AbstractValue(String value) {
		// getBytes uses the platform default charset, as does toString when it decodes.
		bytes = value.getBytes();
	}

	public AbstractValue(int value) {
		// The value is written big-endian, so 1 becomes 00 00 00 01.
		bytes = ByteBuffer.allocate(4).putInt(value).array();
	}

	public AbstractValue(Date value) {
		bytes = DateUtil.toPackedBytes(value, 5);
	}
	
	public AbstractValue(boolean value) {
		if (value) {
			bytes = new byte[] {0x01};
		} else {
			bytes = new byte[] {0x0};
		}
	}

	public AbstractValue(byte[] value) {
		bytes = value;
	}
	
	public BatteryStatus toBatteryStatus() {
		return BatteryStatus.fromIndex(Util.byteArrayToInt(bytes));
	}
	
	public byte[] toByteArray() {
		return bytes;
	}
	
	public Date toDate() {
		return DateUtil.parsePackedDate(bytes);
	}

	public int toInt() {
		return Util.byteArrayToInt(bytes);
	}
	
	@Override
	public String toString() {
		return new String(bytes);
	}
}
