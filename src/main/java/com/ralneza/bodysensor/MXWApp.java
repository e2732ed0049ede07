package com.ralneza.bodysensor;

import android.app.Application;
import android.view.View;

import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.sim.PhNWrapper;

/**
 * The application: process-wide flags and helpers, and the start of the singletons that nothing
 * else creates.
 */
public class MXWApp extends Application {

	public static final boolean ENABLE_HEART_RATE = true;
	public static final boolean ENABLE_GROUP_MODE = true;
	public static final boolean ENABLE_SOS_POWER_WATCH = true;

	/**
	 * Two clicks closer than this count as one.
	 */
	private static final long CLICK_INTERVAL_MS = 500;
	/**
	 * An SOS closer than this to the previous one is the same press.
	 */
	private static final long SOS_INTERVAL_MS = 5000;

	private static long sLastClickTime = 0;
	private static long sLastSOSTime = 0;
	private static boolean sMainActivityResumed = false;
	private static boolean sCameraVisible = false;
	private static MXWApp sApp;

	@Override
	public void onCreate() {
		super.onCreate();
		sApp = this;
		SharedPrefWrapper.initInstance(this);
		DBProgramData.initInstance(this);
		MGActivityTracker.getInstance(this).setDBDelegate(DBProgramData.getInstance());
		PhNWrapper.initInstance(this);
		BleDeviceModel.initInstance(this);
	}

	/**
	 * True when this click follows the previous accepted one too closely; such a click is dropped.
	 */
	public static boolean isClickFast(View v) {
		long now = System.currentTimeMillis();
		if (now - sLastClickTime < CLICK_INTERVAL_MS)
			return true;
		sLastClickTime = now;
		return false;
	}

	/**
	 * The model the SDK stored for this address when the band was found.
	 */
	public static MGPeripheral.DeviceType getDeviceType(String mac) {
		return MGActivityTracker.getInstance(sApp).getDeviceType(mac);
	}

	/**
	 * The picture of the device's model, from the model the SDK stored when the band was found.
	 */
	public static int getDeviceImageResId(String mac) {
		switch (getDeviceType(mac)) {
			case E3H:
				return R.drawable.device_01_e3h;
			case ENERGY_CAPSULE:
				return R.drawable.device_03_p07;
			default:
				return R.drawable.device_02_e2max;
		}
	}

	public static boolean isDeviceReady() {
		return BleDeviceModel.getInstance().isDeviceReady();
	}

	/**
	 * True when this SOS follows the previous one too closely; each call counts as the latest.
	 */
	public static boolean isSOSTooFast() {
		long now = System.currentTimeMillis();
		boolean tooFast = now - sLastSOSTime < SOS_INTERVAL_MS;
		sLastSOSTime = now;
		return tooFast;
	}

	/**
	 * While a camera screen shows, the band's smart key is its shutter.
	 */
	public static boolean isCameraVisible() {
		return sCameraVisible;
	}

	public static void setCameraVisible(boolean visible) {
		sCameraVisible = visible;
	}

	public static boolean isMainActivityResumed() {
		return sMainActivityResumed;
	}

	static void setMainActivityResumed(boolean resumed) {
		sMainActivityResumed = resumed;
	}
}
