/*
 * Writes to the Android log under one tag; debug messages appear only while enabled is true,
 * errors always.
 */
package com.ixvanix.bluetooth.util;

import android.util.Log;

/**
 * Log util
 */
public class LogUtil2 {
    private static String tag = "IxvaNixSDK";

    public static boolean enabled = false;

    public static void debug(String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void error(String msg) {
        Log.e(tag, msg);
    }
}
