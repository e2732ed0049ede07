/*
 * Plain data holder for one device's advertised name, address, pairCode, service UUIDs and bytes.
 */
package com.ixvanix.bluetooth;

import java.util.List;

// advertise ad data
public class AdvertisingData {
	public byte[] additionalData;
	public String deviceName;
	public String address;
	public String pairCode;
	List serviceUuids;
}
