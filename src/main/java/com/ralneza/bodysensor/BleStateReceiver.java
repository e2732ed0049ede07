/*
 * Forwards Bluetooth broadcasts to two different BleWrapper singletons, one from this package and
 * one from com.belrenor.ble, and logs each bond transition before passing it on. It holds no state
 * beyond the wrapper reference taken when it is built.
 */
package com.ralneza.bodysensor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralneza.bodysensor.util.UtilDBG;
import com.ralneza.bodysensor.util.UtilCVT;

public class BleStateReceiver extends BroadcastReceiver{
    public BleWrapper mBleWrapper;

    public BleStateReceiver() {
        // Captured once at construction; a wrapper created later is not seen here, which is why
        // forwarding checks for null.
        mBleWrapper = BleWrapper.getInstance();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UtilDBG.logMethod();
        String action = intent.getAction();
        // Bond-state changes go to A's wrapper, the adapter turned on or off to B's, which works
        // only while it is on; other actions are ignored.
        if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
            // Looked up on each broadcast rather than cached, and skipped while it does not exist.
            com.belrenor.ble.BleWrapper wrapperB = com.belrenor.ble.BleWrapper.getInstance();
            if(wrapperB != null){
                // Only STATE_ON counts as enabled; a missing EXTRA_STATE falls back to ERROR and,
                // like the turning-on and turning-off states, passes false.
                wrapperB.onBtAdapterEnable(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON);
            }
        }
        else if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)){
            // Missing extras read as -1, which is logged and forwarded unchanged.
            final int prevBondState =  intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
            final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
            final BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            UtilDBG.i("address: " + bluetoothDevice.getAddress() + " | " + "prev: " + UtilCVT.bondStateToString(prevBondState)
                    + " | " + "new " + UtilCVT.bondStateToString(bondState));
            if(mBleWrapper != null){
                mBleWrapper.onBondStateChange(bluetoothDevice, prevBondState, bondState);
            }
        }
    }
}
