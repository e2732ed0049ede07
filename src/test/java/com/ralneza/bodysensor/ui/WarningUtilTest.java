/*
 * Checks two warning dialogs from WarningUtil under Robolectric, each on a freshly set-up
 * MainActivity. One is shown with a message and closes when its positive button is clicked. The
 * other is returned unshown, and its positive button runs only the caller's listener.
 */
package com.ralneza.bodysensor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.ralneza.bodysensor.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WarningUtilTest {

	@Test
	public void messageShowsUntilOK() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WarningUtil.showDFMessageOK(activity, null, "Goal too high");
		// Idling the main looper runs any work posted there before the latest dialog is read.
		ShadowLooper.idleMainLooper();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Goal too high", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void dialogOKLeavesClosingToItsListener() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The one-element array lets the anonymous listener count clicks, because it can only
		// capture effectively final locals.
		final int[] clicks = {0};
		AlertDialog dialog = (AlertDialog) WarningUtil.getDialogOK(activity, "Low battery", "Charge it", "OK",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clicks[0]++;
					}
				});
		assertFalse(dialog.isShowing());
		dialog.show();
		ShadowLooper.idleMainLooper();

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, clicks[0]);
		// The dialog stays open after the click, so closing is the listener's job; a back press
		// does not close it either.
		assertTrue(dialog.isShowing());
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
	}
}
