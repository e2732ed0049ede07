/*
 * Maps numeric attribute codes to named constants, grouped by the comments into device
 * description, settings, goal, personal, alarm and current-hour sets; getType turns a received
 * code back into a constant.
 */
package com.ixvanix.bluetooth.command.feature;

public enum AttributeType {
    UNKNOWN(0),

    // device description group
    MAC_ADDRESS(0x01),
    BATTERY_STATUS(0x02),

    // settings group
    TIME(0x65),
    LANGUAGE(0x66),
    UNIT(0x67),
    VIBRATION(0x68),
    TIME_FORMAT(0x69),
    FITNESS_TYPE(0x6A),

    // goal group
    GOAL_TYPE(0x6B),
    ENERGY_GOAL(0x6C),
    STEP_GOAL(0x6D),

    // personal information group
    STRIDE(0x6E),
    WEIGHT(0x6F),
    CALORIE_CONSTANT(0x70),

    // misc
    EARLIEST_DATE(0x71),

    // alarm
    TASK_ALARM_CAPACITY(0x72),
    TASK_ALARM(0x73),
    PERIOD_ALARM_CAPACITY(0x74),
    PERIOD_ALARM(0x75),
    MOVE_ALARM(0x76),

    // device description group
    BATTERY_LEVEL(0x100),
    FW_REVISION(0x101),
    HW_REVISION(0x102),
    SW_REVISION(0x103),
    SERIAL_NUMBER(0x104),
    
    
    // get current hour step
    CURRENT_HOUR_STEP(0x105),
    
    // get current hour energy
    CURRENT_HOUR_ENERGY(0x106);


    private final int value;
    /**
     * Cached once because values() returns a new array on each call; getType scans it in
     * declaration order.
     */
    private final static AttributeType[] mTypes = AttributeType.values();
    AttributeType(final int value) {
        this.value = value;
    }

    /**
     * Linear search; any unmatched code, including 0, returns UNKNOWN, e.g. 0x77 gives UNKNOWN
     * while 0x105 gives CURRENT_HOUR_STEP.
     */
    public static AttributeType getType(int value) {
        for (AttributeType type : mTypes) {
            if (type.getValue() == value)
                return type;
        }

        return UNKNOWN;
    }

    public int getValue() {
        return value;
    }
}
