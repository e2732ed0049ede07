/*
 * fromIndex picks by declaration position, which matches the stored values 0 to 2; any other index
 * throws ArrayIndexOutOfBoundsException.
 */
package com.ixvanix.bluetooth.command.battery_service;

public enum BatteryStatus {
	NORMAL (0),
	CHARGING (1),
	UNKNOWN (2);
	
	private final int value;
	
	private BatteryStatus(int value) {
		this.value = value;
	}
	
	public static BatteryStatus fromIndex(int index) {
		return BatteryStatus.values()[index];
	}
}
