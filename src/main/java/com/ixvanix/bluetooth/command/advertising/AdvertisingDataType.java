/*
 * Maps integer codes to advertising data kinds; getType scans a cached copy of the constants and
 * returns UNKNOWN for any unmatched code.
 */
package com.ixvanix.bluetooth.command.advertising;

public enum AdvertisingDataType {
	UNKNOWN (0x00),
	SOS (0x01),
	StudnetId (0x02),
	DeviceIdentity (0x03),
	Extension (0x0F);
	
	private final int value;
	/**
	 * Cached once so each lookup avoids the fresh array that values() returns.
	 */
	private static final AdvertisingDataType[] mTypes = AdvertisingDataType.values();
	
	private AdvertisingDataType(int value) {
		this.value = value;
	}
	
	public static AdvertisingDataType getType(int value) {
		for (AdvertisingDataType type : mTypes) {
			if (type.getValue() == value) {
				return type;
			}
		}
		
		return UNKNOWN;
	}
	
	public int getValue() {
		return value;
	}
}
