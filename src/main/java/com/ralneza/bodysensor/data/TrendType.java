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
     * Looks up by declaration position: 0 gives Activity and 2 gives Heart. Any int outside 0-2
     * throws ArrayIndexOutOfBoundsException.
     */
    public static TrendType getTypeOfValue(int value) {
        final TrendType[] allTrendType = TrendType.values();
        return allTrendType[value];
    }

}
