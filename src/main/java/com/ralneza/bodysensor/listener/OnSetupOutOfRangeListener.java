/*
 * Single no-argument callback fired when the out-of-range enable setting changes.
 */
package com.ralneza.bodysensor.listener;

public interface OnSetupOutOfRangeListener {
    void onOutOfRangeEnableChanged();
}
