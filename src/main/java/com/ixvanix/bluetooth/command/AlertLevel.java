/*
 * Three alert levels, each carrying the integer 0, 1 or 2 that getValue returns for encoding.
 */
package com.ixvanix.bluetooth.command;

public enum AlertLevel {
	
	// mapped to bytes
	NO_ALERT(0), MILD_ALERT(1), HIGH_ALERT(2);
	
	private final int value;
	
	private AlertLevel(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return this.value;
	}
}
