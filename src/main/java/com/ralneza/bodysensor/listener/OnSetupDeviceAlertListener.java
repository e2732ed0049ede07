/*
 * Single no-argument callback fired after device alert settings are updated.
 */
package com.ralneza.bodysensor.listener;

public interface OnSetupDeviceAlertListener {
    void onDeviceAlertUpdated();
}
