package com.belrenor.util;

import com.ralneza.bodysensor.util.UtilDBG;

/**
 * A named stopwatch in nanoseconds, running from its construction or its last reset.
 */
public class UtilTimeElapse {
    private final String mName;
    private long mStart;

    public UtilTimeElapse(String name) {
        mName = name;
        mStart = getSystemNanoTime();
    }

    public static long getSystemNanoTime() {
        return System.nanoTime();
    }

    /**
     * @param bLog log the elapsed time under the name
     * @param bReset start again from now
     * @return nanoseconds since the start
     */
    public long check(boolean bLog, boolean bReset) {
        long now = getSystemNanoTime();
        long elapse = now - mStart;
        if (bLog)
            UtilDBG.d(mName + " : " + elapse / 1000000 + " ms");
        if (bReset)
            mStart = now;
        return elapse;
    }
}
