/*
 * Runs several command lists back to back for one BleDevice. Each nextCmd call asks the current
 * list for its next command; when that list is exhausted it reports it to the device through
 * onCmdListComplete, flagged if it was the last, and moves on to the next list in the same call,
 * so a call either sends one command or returns false. Lists added here get this object as their
 * owner, so their GATT requests come back through writeCharac, readCharac and notifyCharac, which
 * pass them to the device.
 */
package com.belrenor.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.ralneza.bodysensor.util.UtilDBG;

import java.util.ArrayList;
import java.util.List;

public class BleCmdListList {

    BleDevice mBleDevice = null;

    private List<BleCmdList> mCmdListList = null;
    private int mIndex = -1;

    public BleCmdListList(BleDevice bleDevice) {
        mBleDevice = bleDevice;
        mCmdListList = new ArrayList<BleCmdList>();
    }

    public void clearList() {
        mCmdListList.clear();
        mIndex = -1;
    }

    public boolean addBleCmdList(BleCmdList cmdlist) {
        boolean bOK = false;

        if (null != cmdlist) {
            cmdlist.setListList(this);

            bOK = mCmdListList.add(cmdlist);
        }

        return bOK;
    }

    public boolean nextCmd() {
        boolean bContinue = true;
        boolean bExecute = false;

        while (bContinue) {
            // The first call moves the cursor from -1 to the first list; clearList puts it back to
            // -1.
            if (mIndex == -1)
                mIndex++;

            // Logs and returns false once every list has finished.
            if (mIndex >= mCmdListList.size()) {
                UtilDBG.e("unexpected, try to trigger too many nextCmd()");
                return false;
            }

            // A list with nothing left to send, including an empty one, is completed and skipped
            // within this same loop.
            bExecute = mCmdListList.get(mIndex).nextCmd();
            if (bExecute) {
                bContinue = false;
            } else {
                // True only when the cursor is at the last index: with 3 lists, index 2 > 1 is
                // true and index 1 > 1 is false.
                boolean bLastOne = mIndex > mCmdListList.size() - 2;
                mBleDevice.onCmdListComplete(mCmdListList.get(mIndex), bLastOne);
                
                // The cursor moves past even the last list, so afterwards currentCmdList returns
                // null and one more nextCmd is logged as unexpected.
                mIndex++;
                
                if (bLastOne) {
                    bContinue = false;
                }
            }
        }

        return bExecute;
    }

    public BleCmd currentCmd() {
        if (null != mCmdListList && mIndex >= 0 && mIndex < mCmdListList.size()) {
            return mCmdListList.get(mIndex).currentCmd();
        } else {
            return null;
        }
    }

    public BleCmdList currentCmdList() {
        if (null != mCmdListList && mIndex >= 0 && mIndex < mCmdListList.size()) {
            return mCmdListList.get(mIndex);
        } else {
            return null;
        }
    }

    public BleCmdList getNextCmdList() {
        // Before the first nextCmd the cursor is -1, so this returns the first list.
        int index = mIndex + 1;

        if (null != mCmdListList && index >= 0 && index < mCmdListList.size()) {
            return mCmdListList.get(index);
        } else {
            return null;
        }
    }

    public double getCmdListProgress(BleConst.CmdListType type) {
        double progress = 0;

        // Only the first list with the given type counts; if none has it, progress stays 0.
        for (BleCmdList list : mCmdListList) {
            if (list.getType() == type) {
                progress = list.getProgress();
                break;
            }
        }

        return progress;
    }

    public void writeCharac(BluetoothGattCharacteristic c, byte[] pData) {
        mBleDevice.writeCharac(c, pData);
    }

    public void readCharac(BluetoothGattCharacteristic c) {
        mBleDevice.readCharac(c);
    }

    public void notifyCharac(BluetoothGattCharacteristic c, boolean bEnable) {
        mBleDevice.notifyCharac(c, bEnable);
    }
}
