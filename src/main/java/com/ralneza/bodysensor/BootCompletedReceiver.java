/*
 * Receives a broadcast and only writes a debug log line; it starts nothing and keeps no state.
 */
package com.ralneza.bodysensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralneza.bodysensor.util.UtilDBG;

/**
 * 開機廣播接收器
 */
public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        UtilDBG.d("[TOBY] BootCompletedReceiver >>> onReceive !!");
    }
}
