/*
 * Pairs a moment with a movement count. Its sleep level starts as SleepLevel.UNKNOWN and, being
 * public, can be reassigned.
 */
package com.ralneza.bodysensor.data;

import com.ralneza.bodysensor.data.sleep.SleepLevel;
import com.ralneza.bodysensor.util.UtilCalendar;

public class SleepMoveData {
    public SleepMoveData(UtilCalendar cal, int move) {
        mTime = cal;
        mMove = move;
        mLevel = SleepLevel.UNKNOWN;
    }

    public UtilCalendar mTime;
    public int mMove;
    public SleepLevel mLevel;
}
