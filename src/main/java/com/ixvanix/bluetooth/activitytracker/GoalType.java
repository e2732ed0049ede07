/*
 * Goal kinds coded 0 and 1; getTypeOfValue indexes values(), so any other code throws.
 */
package com.ixvanix.bluetooth.activitytracker;

public enum GoalType {
	STEP(0), ENERGY(1);

	private final int value;

	private GoalType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
	
	public static GoalType getTypeOfValue(int value) {
		return values()[value];
	}
}
