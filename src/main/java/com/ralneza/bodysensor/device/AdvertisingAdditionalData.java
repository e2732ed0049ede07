package com.ralneza.bodysensor.device;

import com.ixvanix.bluetooth.command.advertising.AdvertisingDataType;

/**
 * One typed item of the additional data a band advertises.
 */
public class AdvertisingAdditionalData {

	public final AdvertisingDataType dataType;
	public final byte[] data;

	public AdvertisingAdditionalData(AdvertisingDataType dataType, byte[] data) {
		this.dataType = dataType;
		this.data = data;
	}
}
