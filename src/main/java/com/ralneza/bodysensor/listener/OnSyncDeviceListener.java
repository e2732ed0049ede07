/*
 * Sync session events: connect timeout, connect, disconnect and ready for a peripheral. It also
 * reports sync finish, sync failure and progress as a float percentage.
 */
package com.ralneza.bodysensor.listener;

import com.ixvanix.bluetooth.MGPeripheral;

public interface OnSyncDeviceListener {
    void onConnectTimeOut(MGPeripheral peripheral);
    void onDeviceConnect(MGPeripheral peripheral);
    void onDeviceDisconnect(MGPeripheral peripheral);
    void onDeviceReady(MGPeripheral peripheral);
    void onSyncFinish();
    void onSyncFail();
    void onSyncProgressUpdate(float percentage);
}
