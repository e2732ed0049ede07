/*
 * Three slot ids split an hour evenly: 60 / 3 gives 20 minutes per slot.
 */
package com.ixvanix.bluetooth.activitytracker;

public class TrackerConstants {
	public static final byte[] SLOT_IDS = new byte[] {0, 1, 2};
	public static final int SLOT_COUNT = TrackerConstants.SLOT_IDS.length;
	public static final int MINUTES_PER_SLOT = 60 / SLOT_COUNT;
}
