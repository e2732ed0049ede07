/*
 * Display languages coded 0 to 3 in declaration order; getTypeOfValue indexes values() by code, so
 * other codes throw ArrayIndexOutOfBoundsException.
 */
package com.ixvanix.bluetooth.activitytracker;

public enum LanguageType {
	ENGLISH(0),
	CHINESE_SIMPLE(1),
	CHINESE_TRADITIONAL(2),
	FRANCE(3);
	
	private final int value;
    private LanguageType(int value) {
		this.value = value;
	}
    public int getValue() {
		return value;
	}
	public static LanguageType getTypeOfValue(int value) {
		return values()[value];
	}
}
