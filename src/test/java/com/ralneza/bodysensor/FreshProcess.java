package com.ralneza.bodysensor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerApi;
import com.ixvanix.bluetooth.dao.DBManager;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.user.DBUserProfile;
import com.ralneza.bodysensor.sim.PhNWrapper;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Timer;

import de.greenrobot.event.EventBus;

import standin.band.BandStandIn;

/**
 * Each test starts as in a new process. The app and the band SDK keep their singletons and flags
 * in static fields, which outlive a test's application under Robolectric; before each test's
 * application is created (a Robolectric plugin, registered in META-INF/services) they are dropped,
 * with the SDK tracker's threads and battery timer stopped, and the default EventBus with its
 * subscribers (activities of earlier tests) goes too. The phone has an alarm sound:
 * Robolectric's media player plays any source, for 10 s.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
	private static final String[] STATICS = { MXWApp.class.getName(), BleDeviceModel.class.getName(),
			PhoneAlertManager.class.getName(), PhNWrapper.class.getName(), MGActivityTracker.class.getName(),
			"com.ixvanix.bluetooth.BleManager", DBManager.class.getName() };

	@Override
	public void onSetupApplicationState() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		try {
			Object tracker = field(MGActivityTracker.class, "instance").get(null);
			if (tracker != null) {
				for (String name : new String[] { "shortTaskHandler", "longTaskHandler" }) {
					((Handler) field(MGPeripheral.class, name).get(tracker)).getLooper().quit();
				}
				Timer timer = (Timer) field(MGActivityTracker.class, "timer").get(tracker);
				if (timer != null) {
					timer.cancel();
				}
			}
			field(EventBus.class, "defaultInstance").set(null, null);
			for (String c : STATICS) {
				for (Field f : Class.forName(c).getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
						f.setAccessible(true);
						f.set(null, f.getType() == boolean.class ? false : f.getType().isPrimitive() ? 0 : null);
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Starts the app again over the same files, as after the user reopens it: the singletons are
	 * dropped and the application's onCreate runs anew.
	 */
	public static void restart(Application app) {
		new FreshProcess().onSetupApplicationState();
		app.onCreate();
	}

	/**
	 * Pairs a band as the pairing screens do (a scan stores its model, the profile takes it as
	 * target) and restarts the app, whose BleDeviceModel then connects to it on its own; returns
	 * once the band is ready (the app's settings writes may still be under way).
	 */
	public static BandStandIn startWithPairedBand(Application app, int model) {
		BandStandIn band = BandStandIn.install(app, model);
		MGActivityTrackerApi tracker = MGActivityTracker.getInstance(app);
		tracker.scan(0);
		band.advertise();
		BandStandIn.waitFor("band found",
				() -> MXWApp.getDeviceType(BandStandIn.ADDRESS) != MGPeripheral.DeviceType.UNKNOWN);
		tracker.stopScan();
		ContentValues cv = new ContentValues();
		cv.put("targetDeviceMac", BandStandIn.ADDRESS);
		DBProgramData.getInstance().getWritableDatabase().update(DBUserProfile.TABLE, cv, null, null);

		restart(app);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BleDeviceModel.CONNECTION_DELAY));
		BandStandIn.waitFor("ready band", MXWApp::isDeviceReady);
		return band;
	}

	private static Field field(Class<?> c, String name) throws ReflectiveOperationException {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
