package com.ixvanix.bluetooth.activitytracker;

/**
 * A time of day for an alert.
 */
public class AlertTime {
	public int hour;
	public int minute;
}
