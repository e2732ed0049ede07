/*
 * Checks under Robolectric how the band's SOS and smart-key presses surface in MainActivity. Each
 * test pairs the band and restarts the app through FreshProcess.startWithPairedBand, builds
 * MainActivity and waits until the band reports key notifications before pressing. After a press
 * the tests wait for the app's writes to the band or for a dialog, then assert on Robolectric's
 * record of dialogs and started activities; the find-phone ringtone is read from
 * PhoneAlertManager's private field by reflection.
 */
package com.ralneza.bodysensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;

import standin.band.BandStandIn;

/**
 * The band's SOS and find-phone key as the user meets them in MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class BandAlertsTest {
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	public void sosPressedTwiceQuicklyShowsOneDialog() {
		BandStandIn band = startWithMainActivity().band;

		// Two presses back to back: both must be acknowledged, yet only one dialog may show.
		band.pressSOS();
		band.pressSOS();

		waitForSOSAcks(band, 2);
		assertSOSDialogShownOnce();
	}

	@Test
	public void sosInTheBackgroundBringsMainActivityToTheFront() {
		Started started = startWithMainActivity();
		// Paused and stopped, so MainActivity is not in front when the SOS arrives.
		started.main.pause().stop();

		started.band.pressSOS();

		waitForSOSAcks(started.band, 1);
		// In the background the SOS starts MainActivity instead of showing a dialog in place.
		Intent intent = shadowOf(mApp).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(BleDeviceModel.ACTION_SOS, intent.getAction());
		// Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// singleTask: the running activity takes the intent
		started.main.newIntent(intent).restart().resume();
		assertTrue(MXWApp.isMainActivityResumed());
		// The started-activity queue was emptied at the first read above, so the check for no
		// further start holds here too.
		assertSOSDialogShownOnce();
	}

	@Test
	public void findPhoneRingsUntilTheDialogStopsIt() throws Exception {
		BandStandIn band = startWithMainActivity().band;
		// the phone's ringer is on (a ringtone at volume 0 does not play)
		mApp.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);

		band.pressSmartKey();

		// The dialog appears from a callback, so it is polled for rather than read at once.
		BandStandIn.waitFor("find-phone dialog", () -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		Ringtone ringtone = alertRingtone();
		assertTrue(dialog.isShowing());
		assertTrue(ringtone.isPlaying());

		// The dialog's OK button both closes the dialog and stops the ringtone.
		dialog.findViewById(R.id.btnOK).performClick();

		assertFalse(dialog.isShowing());
		assertFalse(ringtone.isPlaying());
	}

	/**
	 * What startWithMainActivity hands back: the band to press keys on and the controller that
	 * drives MainActivity's lifecycle.
	 */
	private static class Started {
		BandStandIn band;
		ActivityController<MainActivity> main;
	}

	private Started startWithMainActivity() {
		Started started = new Started();
		started.band = FreshProcess.startWithPairedBand(mApp, BandStandIn.E3H);
		started.main = Robolectric.buildActivity(MainActivity.class).setup();
		// Presses are made only after the band reports its key notifications on.
		BandStandIn.waitFor("key notifications", started.band::notifying);
		return started;
	}

	/** The app acknowledges each SOS it hears to the band, the dropped ones too. */
	private static void waitForSOSAcks(BandStandIn band, int presses) {
		// Equality rather than at least: an extra acknowledgement keeps this wait from ending.
		BandStandIn.waitFor("SOS acks", () -> Collections.frequency(band.writtenCommands(), "F025:55") == presses);
	}

	private void assertSOSDialogShownOnce() {
		// No activity start may follow, and exactly one dialog has been shown, holding the
		// dlg_sos_des text.
		assertNull(shadowOf(mApp).getNextStartedActivity());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(mApp.getString(R.string.dlg_sos_des), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}

	private static Ringtone alertRingtone() throws ReflectiveOperationException {
		// Reads the private mRingtone of the PhoneAlertManager singleton; renaming that field
		// breaks this test.
		Field f = PhoneAlertManager.class.getDeclaredField("mRingtone");
		f.setAccessible(true);
		return (Ringtone) f.get(PhoneAlertManager.getInstance());
	}
}
