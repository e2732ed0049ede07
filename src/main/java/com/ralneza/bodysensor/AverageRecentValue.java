/*
 * Keeps the last N samples in a circular array and averages however many are stored, up to N. With
 * the stability check on, a second sample more than 10 away from the first replaces it instead of
 * being added, and no average is given until two samples are held.
 */
package com.ralneza.bodysensor;

public class AverageRecentValue {
    private double[] mdArrValue = null;
    private int miIndexForNewValue;
    private int miCountValue;
    private boolean mbVerifyStability;

    private static final double DIFFERENCE_QUALIFY_AT_START = 10;

    public AverageRecentValue(int iValueNum, boolean bVerifyStability) {
        mdArrValue = new double[iValueNum];
        miIndexForNewValue = 0;
        miCountValue = 0;

        mbVerifyStability = bVerifyStability;
    }

    public void addNewValue(double dNewValue) {
        if (mbVerifyStability && miCountValue == 1) {
            double dDiff = dNewValue - mdArrValue[0];
            if (dDiff > DIFFERENCE_QUALIFY_AT_START || dDiff < -DIFFERENCE_QUALIFY_AT_START) {
                mdArrValue[0] = dNewValue;
                return;
            }
        }

        mdArrValue[miIndexForNewValue] = dNewValue;
        // The write slot wraps: with N = 3, samples 1, 2, 3, 4 leave [4, 2, 3], so the average
        // covers the latest three.
        miIndexForNewValue = (miIndexForNewValue + 1) % mdArrValue.length;

        if (miCountValue < mdArrValue.length) {
            ++miCountValue;
        }
    }

    public double getAverage() {
        if (mbVerifyStability) {
            if (miCountValue <= 1) {
                return 0.0;
            }
        }
        double dSum = 0.0;
        for (int i = 0; i < miCountValue; ++i) {
            dSum += mdArrValue[i];
        }
        // Without the stability check and with no samples, 0.0 / 0 gives NaN.
        return dSum / miCountValue;
    }

    public void reset() {
        miIndexForNewValue = 0;
        miCountValue = 0;
    }
}
