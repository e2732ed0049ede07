/*
 * Adds constructors that pack an activity sample or an activity record summary into fixed byte
 * layouts; the other constructors pass straight through to the base.
 */
package com.ixvanix.bluetooth.command;

import com.ixvanix.bluetooth.activitytracker.ActivityRecordSummary;
import com.ixvanix.bluetooth.activitytracker.ActivitySample;
import com.ixvanix.bluetooth.util.DateUtil;

import java.nio.ByteBuffer;
import java.util.Date;

public class AttributeValue extends AbstractValue {
	
	private AttributeValue() {
		
	}
	
	public AttributeValue(String value) {
		super(value);
	}

	public AttributeValue(int value) {
		super(value);
	}

	public AttributeValue(Date value) {
		super(value);
	}
	
	public AttributeValue(boolean value) {
		super(value);
	}

	public AttributeValue(byte[] value) {
		super(value);
	}
	
	public AttributeValue(ActivitySample value) {
		// The layout is 8 bytes: index, a zero pad byte, 5 packed date bytes, then the value byte.
		ByteBuffer buffer = ByteBuffer.allocate(8);
		buffer.put((byte) value.getIndex()); // position
		buffer.put((byte) 0x0); // padding
		buffer.put(DateUtil.toPackedBytes(value.getDate(), 5)); // date/time
		
		if (value.getFlag()) {
			// The flag is ORed into bit 0 of the value byte, so a value of 4 with the flag becomes
			// 5, while an odd value is unchanged.
			buffer.put((byte) (value.getValue() | 0x01)); // value plus flag
		} else {
			buffer.put((byte) value.getValue()); // value only
		}
	
		this.bytes = buffer.array();
	}
	
	public AttributeValue(ActivityRecordSummary value) {
		// The layout is 7 bytes: index, 5 packed date bytes, then 1 or 0 for complete.
		ByteBuffer buffer = ByteBuffer.allocate(7);
		buffer.put((byte) value.getIndex()); // position
		buffer.put(DateUtil.toPackedBytes(value.getDate(), 5)); // date
		buffer.put(value.isComplete() ? (byte) 0x1 : (byte) 0x0); // complete
		
		this.bytes = buffer.array();
	}
}
