package com.belrenor.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralneza.bodysensor.util.UtilDBG;

/**
 * The adapter turned on or off goes to the wrapper, which only works while it is on. Bond changes
 * are only logged.
 */
public class BleStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        UtilDBG.logMethod();
        String action = intent.getAction();
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            BleWrapper wrapper = BleWrapper.getInstance();
            if (wrapper != null)
                wrapper.onBtAdapterEnable(state == BluetoothAdapter.STATE_ON);
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            UtilDBG.i("bond state: " + BleConst.bondStateToString(intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1)));
        }
    }
}
