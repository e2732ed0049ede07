/*
 * Alarm categories whose codes equal their ordinals; typeValues caches values() once, since each
 * values() call returns a new array copy.
 */
package com.ixvanix.bluetooth.activitytracker;

public enum PeriodAlarmType {
	UNKNOWN(0),
	OTHERS(1),
	TAKE_PILL(2),
	WAKE_UP(3),
	WORKOUT(4),
	BED_TIME(5),
	MEAL(6);
	
	private static final PeriodAlarmType[] typeValues = values();		
    private final int value;

    private PeriodAlarmType(int value) {
            this.value = value;
    }

    public int getValue() {
            return value;
    }
}
