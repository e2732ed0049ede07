/*
 * Sleep stages a period can fall in, with UNKNOWN for unclassified.
 */
package com.ralneza.bodysensor.data.sleep;

public enum SleepLevel {
	UNKNOWN, DEEP, LIGHT, AWAKE
}
