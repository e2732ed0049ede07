/*
 * Checks the home tab against records stored in DBProgramData and against a band started as paired
 * by FreshProcess.startWithPairedBand. start() clears the first-start flag, sets mBand and returns
 * DBProgramData, so records and goals are stored before launch() builds MainActivity. launch()
 * then idles a second so the goal ring's animation has ended. With native graphics enabled,
 * ringAt() draws the ring view into a bitmap and samples a pixel, which is compared with the exact
 * RING and TRACK colours. Sync, goal and switch tests act through the activity's buttons and
 * dialogs and read the resulting text views and stored values.
 */
package com.ralneza.bodysensor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralneza.bodysensor.FreshProcess;
import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DBProgramData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import standin.band.BandStandIn;

/**
 * The home tab as the app starts with a paired band: today's figures, sync now, the daily goal,
 * switching device.
 * The goal ring is read from its drawing: at half the goal it is filled at 3 o'clock, not at 9.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FTabHomeTest {
	/**
	 * Records stored under this address belong to the paired band, so the home tab counts them.
	 */
	private static final String MAC = BandStandIn.ADDRESS;
	private static final int RING = 0xFFFF8A00;// app_orange
	private static final int TRACK = 0xFFE6E6E6;// app_greye6

	private final Application mApp = RuntimeEnvironment.getApplication();
	private MainActivity mActivity;
	/**
	 * Set by start(); sync and goal tests add records to it or read the commands written to it.
	 */
	private BandStandIn mBand;

	@Test
	public void theTabShowsTodaysFiguresFromTheStoredRecords() {
		// stored as a sync stores them: the band's energy, then its steps; yesterday's hour stays out
		DBProgramData pd = start();
		// The third argument is energy and the fourth steps: these two hours give 4000 energy and
		// 2500 steps.
		pd.updateHourlyEnergyRecord(MAC, today(9), 3000, 2000);
		pd.updateHourlyEnergyRecord(MAC, today(10), 1000, 500);
		// 86400000 ms is one day, so this row is yesterday at 9:00 and must not be counted.
		pd.updateHourlyEnergyRecord(MAC, new Date(today(9).getTime() - 86400000L), 9000, 9000);
		// A goal of 5000 against 2500 steps is half, which fills the ring at 0 degrees but not at
		// 180.
		pd.setPersonGoal(5000);
		launch();

		// a step goal: steps lead, energy second
		assertEquals("2500", text(R.id.fhTextUserEnergy));
		// Under a step goal the main figure holds the steps, 2000 + 500.
		assertEquals("steps", text(R.id.text_goal_type));
		// The secondary figure holds energy, 3000 + 1000, labelled as energy.
		assertEquals("4000", text(R.id.fhTextSteps));
		assertEquals("energy", text(R.id.text_step_unit));
		// 2500 steps of 70 cm by 60 kg: 78.75 kcal, 1.75 km
		assertEquals("79", text(R.id.fhTextCalories));
		assertEquals("1.75", text(R.id.fhTextDistance));
		assertEquals("kilometers", text(R.id.fhTextDistanceHint));
		assertEquals("5000", text(R.id.btn_home_use_goal));
		assertEquals(RING, ringAt(0));
		assertEquals(TRACK, ringAt(180));
	}

	@Test
	public void syncNowBringsTheBandsRecordsToTheTab() {
		start();
		Calendar hour = Calendar.getInstance();
		hour.set(Calendar.MINUTE, 0);
		// The record goes onto the band rather than the database, so the tab shows 0 until a sync
		// copies it.
		mBand.addHourlyRecord(hour.getTime(), 400, 100);
		launch();
		View syncRing = mActivity.findViewById(R.id.home_sync_progress);
		assertEquals("0", text(R.id.fhTextUserEnergy));
		assertEquals(View.INVISIBLE, syncRing.getVisibility());

		mActivity.findViewById(R.id.button_home_sync).performClick();
		// The sync flag and the progress ring are already set right after the click, before any
		// looper idle.
		assertTrue(mActivity.isSyncing());
		assertEquals(View.VISIBLE, syncRing.getVisibility());
		BandStandIn.waitFor("sync", () -> !mActivity.isSyncing());
		// the ring runs on to 100, then the tab reads the new records
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.INVISIBLE, syncRing.getVisibility());
		// energy above the steps counts a third: (400 - 100) / 3 + 100
		assertEquals("100", text(R.id.fhTextUserEnergy));
		// Under a step goal this field holds energy, so the 200 from the formula lands here while
		// the main figure shows the 100 steps.
		assertEquals("200", text(R.id.fhTextSteps));
	}

	@Test
	public void aNewGoalMovesTheRingAndAnEmptyOneIsRefused() throws Exception {
		DBProgramData pd = start();
		pd.updateHourlyEnergyRecord(MAC, today(9), 3000, 2000);
		pd.setPersonGoal(4000);
		launch();
		// 2000 steps of a 4000 goal is half, so 180 degrees is still track.
		assertEquals(TRACK, ringAt(180));

		mActivity.findViewById(R.id.btn_home_use_goal).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = fragment("df_goal_setting");
		EditText goal = dialog.getView().findViewById(R.id.edit_daily_goal);
		goal.setText("");
		dialog.getView().findViewById(R.id.btnOK).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// An empty goal shows a DFMessageOK message, leaves the goal dialog added and the stored
		// goal unchanged.
		assertNotNull(fragment("DFMessageOK"));
		assertTrue(dialog.isAdded());
		assertEquals(4000, pd.getPersonGoal());

		goal.setText("2000");
		dialog.getView().findViewById(R.id.btnOK).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2000, pd.getPersonGoal());
		assertEquals("2000", text(R.id.btn_home_use_goal));
		// 2000 steps now meet the 2000 goal, so the ring is filled at 180 degrees too.
		assertEquals(RING, ringAt(180));
		// the band gets the step goal too
		BandStandIn.waitFor("goal on the band", () -> mBand.writtenCommands().contains("F024:00000007D0"));
	}

	@Test
	public void anEnergyGoalRelabelsTheOpenTab() {
		DBProgramData pd = start();
		// Energy 2000 and steps 1800, with a goal of 8000 that neither reaches.
		pd.updateHourlyEnergyRecord(MAC, today(9), 2000, 1800);
		pd.setPersonGoal(8000);
		launch();
		assertEquals("steps", text(R.id.text_goal_type));

		mActivity.findViewById(R.id.btn_home_use_goal).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View dialog = fragment("df_goal_setting").getView();
		// Choosing an energy goal swaps the two figures: energy becomes the main one and steps the
		// secondary.
		dialog.findViewById(R.id.rb_energy_goal).performClick();
		((EditText) dialog.findViewById(R.id.edit_daily_goal)).setText("4000");
		dialog.findViewById(R.id.btnOK).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertEquals("2000", text(R.id.fhTextUserEnergy));
		assertEquals("energy", text(R.id.text_goal_type));
		assertEquals("1800", text(R.id.fhTextSteps));
		assertEquals("steps", text(R.id.text_step_unit));
	}

	@Test
	public void switchingDeviceShowsTheOtherDevicesDay() {
		DBProgramData pd = start();
		pd.addDevice(MAC, "E3H");
		// Both devices are in the list, but only MAC gets records; MAC was added first.
		pd.addDevice("C4:7C:8D:6A:99:99", "Old band");
		pd.updateHourlyEnergyRecord(MAC, today(9), 3000, 2000);
		launch();
		assertEquals("2000", text(R.id.fhTextUserEnergy));

		mActivity.findViewById(R.id.button_home_logo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		fragment("dlg_home_switch").getView().findViewById(R.id.btn_switch_device).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View devices = fragment("dlg_switch_devices").getView();
		RadioGroup group = devices.findViewById(R.id.rg_devices);
		// The first radio row starts checked; clicking the second and OK makes the other address
		// the target.
		assertTrue(((RadioButton) group.getChildAt(0)).isChecked());
		group.getChildAt(1).performClick();
		devices.findViewById(R.id.btnOK).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("C4:7C:8D:6A:99:99", pd.getTargetDeviceMac());
		// The newly chosen device has no records, so the figure falls to 0 and the dialog is
		// removed.
		assertEquals("0", text(R.id.fhTextUserEnergy));
		assertNull(fragment("dlg_switch_devices"));
	}

	private DialogFragment fragment(String tag) {
		// Null when no fragment has the tag, as the switch test asserts after OK.
		return (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private DBProgramData start() {
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("app_first_start_db_ver_5", false).commit();
		// Returns the band that the app treats as paired.
		mBand = FreshProcess.startWithPairedBand(mApp, BandStandIn.E3H);
		return DBProgramData.getInstance();
	}

	private void launch() {
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the goal ring's animation
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private String text(int id) {
		return ((TextView) mActivity.findViewById(id)).getText().toString();
	}

	/**
	 * The goal ring's colour at an angle clockwise from 3 o'clock, in the middle of its stroke.
	 */
	private int ringAt(int degrees) {
		// Draws the view into an ARGB_8888 bitmap of its own size and takes a radius of (size -
		// size / 10) / 2, the stroke middle for a stroke of a tenth of the size. For a 200-pixel
		// view the radius is 90, so 0 degrees samples (190, 100) and 180 samples (10, 100); y
		// grows downward, so angles turn clockwise.
		View ring = mActivity.findViewById(R.id.home_energy_progress);
		Bitmap bitmap = Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888);
		ring.draw(new Canvas(bitmap));
		float size = Math.min(ring.getWidth(), ring.getHeight());
		double radius = (size - size / 10f) / 2, angle = Math.toRadians(degrees);
		return bitmap.getPixel((int) (ring.getWidth() / 2f + radius * Math.cos(angle)),
				(int) (ring.getHeight() / 2f + radius * Math.sin(angle)));
	}

	private static Date today(int hour) {
		// Today's date at hour:00:00.000 in the default time zone.
		Calendar c = Calendar.getInstance();
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hour, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}
}
