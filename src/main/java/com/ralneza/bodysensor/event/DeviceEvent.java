package com.ralneza.bodysensor.event;

/**
 * What the band asked for, posted on the default EventBus by BleDeviceModel while the main
 * activity is in the foreground.
 */
public class DeviceEvent {

	public enum EventType {
		SOS, LowBattery, OutOfRange, FindPhone, CameraTrigger,
	}

	private final EventType mType;

	public DeviceEvent(EventType type) {
		mType = type;
	}

	public EventType getType() {
		return mType;
	}
}
