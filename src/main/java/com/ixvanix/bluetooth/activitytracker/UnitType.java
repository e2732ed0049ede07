/*
 * Measurement units coded 0 and 1; getTypeOfValue maps a code back by indexing values().
 */
package com.ixvanix.bluetooth.activitytracker;

public enum UnitType {
	METRIC(0),
	IMPERIAL(1);
	
	private final int value;
	
	private UnitType(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	public static UnitType getTypeOfValue(int value) {
		return values()[value];
	}
}
