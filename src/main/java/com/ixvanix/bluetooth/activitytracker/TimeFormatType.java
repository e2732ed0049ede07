/*
 * Clock formats coded 0 for 24-hour and 1 for 12-hour; getTypeOfValue indexes values() by that
 * code.
 */
package com.ixvanix.bluetooth.activitytracker;

public enum TimeFormatType {
	FORMAT_24H(0), FORMAT_12H(1);
	
	private final int value;
	private TimeFormatType(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	public static TimeFormatType getTypeOfValue(int value) {
		return values()[value];
	}
}
