/*
 * Keeps the ordered commands of one list type and runs them one per nextCmd call: a cursor
 * starting at -1 moves forward, and the command it lands on is sent as a write, read or notify
 * through the owning BleCmdListList, which setListList must supply first. currentCmd and
 * getProgress read that same cursor, and clearList rewinds it.
 */
package com.belrenor.ble;

import java.util.ArrayList;
import java.util.List;

public class BleCmdList {
    private List<BleCmd> mCmdList = null;
    private int mIndex = -1;
    private BleCmdListList mListList = null;

    private BleConst.CmdListType mType;

    public BleCmdList(BleConst.CmdListType type) {
        mCmdList = new ArrayList<BleCmd>();
        mType = type;
    }

    public void setListList(BleCmdListList listlist) {
        mListList = listlist;
    }

    public void clearList() {
        mCmdList.clear();
        mIndex = -1;
    }

    public BleConst.CmdListType getType() {
        return mType;
    }

    public boolean addBleCmd(BleCmd cmd) {
        // Commands whose characteristic was not found are refused with false, so the list may hold
        // fewer commands than were offered.
        if (cmd.mCharac.isFound())
            return mCmdList.add(cmd);
        else
            return false;
    }

    /*
     * return true for command executed, otherwise return false to end the mCmdList.
     */
    public boolean nextCmd() {
        boolean bExecuteCmd = true;

        // -1 stands for start of the Cmd List
        mIndex++;

        // Past the end nothing is sent and false tells the caller the list is done; the cursor
        // keeps growing on further calls.
        if (mIndex >= mCmdList.size()) {
            bExecuteCmd = false;
        } else {
            BleCmd cmd = mCmdList.get(mIndex);
            switch (cmd.mCmdType) {
                case WRITE:
                    mListList.writeCharac(cmd.mCharac.mBleCharac, cmd.mBytes);
                    break;
                case READ:
                    mListList.readCharac(cmd.mCharac.mBleCharac);
                    break;
                case NOTIFY:
                    mListList.notifyCharac(cmd.mCharac.mBleCharac, cmd.mNotifyEnable);
                    break;
                default:
                    break;
            }
        }

        return bExecuteCmd;
    }

    public BleCmd currentCmd() {
        if (mIndex >= 0 && mIndex < mCmdList.size()) {
            return mCmdList.get(mIndex);
        } else {
            return null;
        }
    }

    public double getProgress() {
        double progress = 0;

        if (mCmdList.size() > 0 && mIndex >= 0) {
            if (mIndex >= mCmdList.size()) {
                progress = 1;
            } else {
                // Counts commands before the current one: with 4 commands and the cursor at 1, the
                // second is in flight and progress is 0.25; past the end it is 1.
                progress = mIndex;
                progress /= mCmdList.size();
            }
        }

        return progress;
    }
}
