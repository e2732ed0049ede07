package com.ixvanix.bluetooth;

import com.ixvanix.bluetooth.command.AttributeValue;
import com.ixvanix.bluetooth.command.feature.AttributeType;

/**
 * Receives each attribute value read from a peripheral.
 */
public interface AttributeListener {
	void onAttributeRead(AttributeType type, AttributeValue value);
}
