/*
 * Chart periods whose codes 0–3 equal their ordinals, so getPeriodOfValue indexes values()
 * directly. Any other int throws ArrayIndexOutOfBoundsException.
 */
package com.ralneza.bodysensor.data;

public enum TrendPeriod {

    Daily(0), Weekly(1), Monthly(2), Yearly(3),;

    private TrendPeriod(int value) {
        this.value = value;
    }

    private int value;

    public int getValue() {
        return value;
    }

    public static TrendPeriod getPeriodOfValue(int value) {
        final TrendPeriod[] allPeriod = TrendPeriod.values();
        return allPeriod[value];
    }

}
