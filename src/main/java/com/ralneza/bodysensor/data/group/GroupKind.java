/*
 * Group categories whose int values match their declaration order, because getTypeOfValue indexes
 * values() directly.
 */
package com.ralneza.bodysensor.data.group;

public enum GroupKind {
    FAMILY(0),
    SCHOOL(1),
    OTHER(2);

    private int value;
    GroupKind(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static GroupKind getTypeOfValue(int v) {
        return GroupKind.values()[v];
    }
}
