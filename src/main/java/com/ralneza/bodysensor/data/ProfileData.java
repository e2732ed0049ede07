package com.ralneza.bodysensor.data;

/**
 * One person's profile, in metric units: birthday in unix seconds, the sleep window in minutes
 * since midnight, photo as PNG bytes or null. An empty targetDeviceMac means no paired device.
 */
public class ProfileData {
	public String name;
	public int gender;
	public long birthday;
	public double height;
	public double weight;
	public double stride;
	public byte[] photo;
	public int sleepLogBegin;
	public int sleepLogEnd;
	public String targetDeviceMac = "";
}
