package com.ralneza.bodysensor.data;

public enum TrendType {

    Activity(1), Sleep(2), Heart(3);

    private TrendType(int value) {
        this.value = value;
    }

    private int value;

    public int getValue() {
        return value;
    }

    /**
     * Inverse of getValue: values start at 1, so 1 gives Activity and 3 gives Heart. Any int
     * outside 1-3 throws ArrayIndexOutOfBoundsException.
     */
    public static TrendType getTypeOfValue(int value) {
        final TrendType[] allTrendType = TrendType.values();
        return allTrendType[value - 1];
    }

}
