/*
 * Each run issues one read through a fresh BatteryLevelCommand bound to the captured peripheral;
 * no result is returned here.
 */
package com.ixvanix.bluetooth;

import com.ixvanix.bluetooth.command.battery_service.BatteryLevelCommand;

class ReadBatteryLevelTask implements Runnable {

    final MGPeripheral peripheral;

    ReadBatteryLevelTask(MGPeripheral peripheral) {
        this.peripheral = peripheral;
    }

    @Override
    public void run() {
        new BatteryLevelCommand(peripheral).read();
    }

}
