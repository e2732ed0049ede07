/*
 * Fitness modes whose device codes equal their ordinals, which getTypeOfValue relies on; codes
 * outside 0 to 4 throw ArrayIndexOutOfBoundsException.
 */
package com.ixvanix.bluetooth.activitytracker;

public enum FitnessType {
	UNKNOWN(0),
	JUMPING_ROPE(1),
	JUMPING_JACK(2),
	SIT_UP(3),
	TREADMILL(4);

	private final int value;

	private FitnessType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static FitnessType getTypeOfValue(int value) {
		return FitnessType.values()[value];
	}
}
