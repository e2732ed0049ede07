package com.ralneza.bodysensor.util;

import android.util.Log;

/**
 * The program's log.
 */
public class UtilDBG {

	private static final String TAG = "BodySensor";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void v(String msg) {
		Log.v(TAG, msg);
	}

	/**
	 * Logs the class and method that called it.
	 */
	public static void logMethod() {
		StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
		Log.d(TAG, caller.getClassName() + "." + caller.getMethodName());
	}

	/**
	 * Logs how the caller was reached.
	 */
	public static void logStackTrace() {
		Log.d(TAG, Log.getStackTraceString(new Throwable()));
	}
}
