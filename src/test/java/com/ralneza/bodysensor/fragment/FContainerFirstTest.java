/*
 * Drives MainActivity under Robolectric through the first-start flow and checks what the pages
 * leave in DBProgramData and SharedPrefWrapper. Each test installs or configures the band, calls
 * start(), then advances the paused main looper with idle() or idleFor() so that timed page
 * changes, dialogs and posted work take place. Page lookups go through the fragment in
 * main_container and its child fragments. The pairing sub-pages are looked up inside
 * DFAddNewDevice's child manager. mActivity is replaced by every start(), so pager(), page(),
 * dialog() and assertTabs() always read the latest activity.
 */
package com.ralneza.bodysensor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvanix.bluetooth.activitytracker.GoalType;
import com.ralneza.bodysensor.FreshProcess;
import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.DeviceData;
import com.ralneza.bodysensor.dialogfragment.DFAddNewDevice;
import com.ralneza.bodysensor.dialogfragment.DFGoalSetting;
import com.ralneza.bodysensor.dialogfragment.DFProfile;
import com.ralneza.bodysensor.util.UtilCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import standin.band.BandStandIn;

/**
 * The first start as a new user goes through it: logo, profile, pairing the band, daily goal,
 * then the tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class FContainerFirstTest {

	/**
	 * The Robolectric application, used to install the band, write preferences and format expected
	 * strings.
	 */
	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * Set only by start(); every lookup helper dereferences it, so start() must come first in each
	 * test.
	 */
	private MainActivity mActivity;

	@Test
	public void newUserSetsUpProfileBandAndGoalThenStartsOnTheTabs() throws Exception {
		// The band is installed before the activity exists. findBand() later makes it advertise
		// once the scan page is open.
		BandStandIn band = BandStandIn.install(mApp, BandStandIn.E3H);
		start();
		// While the first-start pager is shown the tab bar is GONE; assertTabs() later expects it
		// VISIBLE and the pager removed.
		assertEquals(View.GONE, mActivity.findViewById(R.id.main_tab_bar).getVisibility());
		assertEquals(0, pager().getCurrentItem());

		// the logo, then the profile
		idle(2000);
		// Page index 1 is the profile; indices 2 and 3 below are pairing and goal.
		assertEquals(1, pager().getCurrentItem());
		View profile = page(DFProfile.class).getView();
		((EditText) profile.findViewById(R.id.edit_username)).setText("Alice");
		// The row clicks go through clickSlowly so that no click lands within half a second of the
		// previous one; the gender is expected as 1 after one click on the sex row.
		clickSlowly(profile, R.id.view_sex);
		clickSlowly(profile, R.id.view_birthday);
		((DatePicker) profile.findViewById(R.id.picker_birthday)).updateDate(1990, 4, 17);
		// Done closes the date picker and takes the date set on it.
		click(profile, R.id.btn_picker_done);
		// Each pick() opens a row with a slow click, sets the major number picker and presses
		// done.
		pick(profile, R.id.view_height, 182);
		pick(profile, R.id.view_weight, 75);
		pick(profile, R.id.view_stride, 80);
		assertEquals("182 cm", text(profile, R.id.text_height));
		// OK stores the profile and moves the pager on to pairing.
		click(profile, R.id.btnOK);

		DBProgramData pd = DBProgramData.getInstance();
		assertEquals("Alice", pd.getPersonName());
		assertEquals(1, pd.getPersonGender());
		// The stored birthday is the unix time of midnight on the same year, month and day that
		// were handed to the DatePicker.
		assertEquals(new UtilCalendar(1990, 4, 17, 0, 0, 0).getUnixTime(), pd.getPersonBirthday());
		// A zero delta: the stored float values must match exactly.
		assertEquals(182, pd.getPersonHeight(), 0);
		assertEquals(75, pd.getPersonWeight(), 0);
		assertEquals(80, pd.getPersonStride(), 0);

		// pairing: the instructions, then the scan lists the band with its pair code
		assertEquals(2, pager().getCurrentItem());
		// findBand() steps from the instructions to the scan and returns the band's list row.
		View devices = findBand(band);
		assertEquals("1234", text(devices, R.id.text_pair_code));
		// Tapping the row posts the pair-code confirmation dialog, tagged dlg_message_yn, which
		// appears after idle().
		devices.performClick();
		idle();
		View dlg = dialog("dlg_message_yn").getView();
		assertTrue(text(dlg, R.id.ynDescription).endsWith("1234"));
		click(dlg, R.id.btnOK);

		// Confirming stores exactly one device with the band's address and makes that address the
		// target.
		List<DeviceData> stored = pd.queryDevices();
		assertEquals(1, stored.size());
		assertEquals(BandStandIn.ADDRESS, stored.get(0).mac);
		assertEquals(BandStandIn.ADDRESS, pd.getTargetDeviceMac());
		// the app connects to its new target
		idle(2000);
		// After two seconds on the clock, waits until MXWApp reports the device ready.
		BandStandIn.waitFor("band ready", MXWApp::isDeviceReady);

		// the goal, then the tabs
		assertEquals(3, pager().getCurrentItem());
		// The goal page is DFGoalSetting at pager index 3.
		View goal = page(DFGoalSetting.class).getView();
		((EditText) goal.findViewById(R.id.edit_daily_goal)).setText("8000");
		click(goal, R.id.btnOK);
		assertEquals(8000, pd.getPersonGoal());
		// Saving the goal ends the first start: the flag is cleared and the tabs replace the
		// pager.
		assertTabs();

		// the next start opens the tabs directly
		FreshProcess.restart(mApp);
		// The second activity, after FreshProcess.restart, is expected to skip the pager entirely.
		start();
		assertTabs();
	}

	@Test
	public void unconfirmedPairCodeStoresNoBandAndSkippingPairingOpensTheTabs() {
		BandStandIn band = BandStandIn.install(mApp, BandStandIn.E3H);
		start();
		// Two seconds carry the pager past the logo to the profile.
		idle(2000);
		View profile = page(DFProfile.class).getView();
		((EditText) profile.findViewById(R.id.edit_username)).setText("Bob");
		// OK with only a name filled is enough to reach pairing.
		click(profile, R.id.btnOK);

		findBand(band).performClick();
		idle();
		// Cancel on the pair-code dialog must remove it, store no device and leave the target mac
		// empty.
		click(dialog("dlg_message_yn").getView(), R.id.btnCancel);
		assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("dlg_message_yn"));
		DBProgramData pd = DBProgramData.getInstance();
		assertTrue(pd.queryDevices().isEmpty());
		assertEquals("", pd.getTargetDeviceMac());
		assertEquals(2, pager().getCurrentItem());

		// pair again empties the list at once, before the new scan finds anything
		View search = innerPage(FSearchDevices.class).getView();
		// click() idles only once, so the empty list is checked before any new scan result
		// arrives.
		click(search, R.id.btn_pair_again);
		assertEquals(0, ((RecyclerView) search.findViewById(R.id.rv_devices)).getChildCount());

		// back to the instructions, and cancel there skips pairing (and the goal)
		click(innerPage(FSearchDevices.class).getView(), R.id.imgb_cancel);
		// Cancel on the instructions skips both pairing and the goal, so the default goal stays.
		click(innerPage(FPairStep.class).getView(), R.id.btnCancel);
		assertEquals(DBProgramData.PERSON_GOAL_DEFAULT, pd.getPersonGoal());
		assertTabs();
	}

	/**
	 * The goal page as the home tab opens it, on its own: it closes once a good goal is saved.
	 */
	@Test
	public void goalSettingRejectsAnEmptyOrTooHighGoal() {
		// Marking the first start as done makes this start open the tabs rather than the
		// first-start pager.
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("app_first_start_db_ver_5", false).commit();
		start();
		DFGoalSetting df = new DFGoalSetting();
		// showHelper adds the dialog; idle() runs the transaction so getView() is not null.
		df.showHelper(mActivity);
		idle();
		View goal = df.getView();
		EditText edit = (EditText) goal.findViewById(R.id.edit_daily_goal);
		DBProgramData pd = DBProgramData.getInstance();

		edit.setText("");
		click(goal, R.id.btnOK);
		assertMessage(R.string.goal_error_no_value);
		assertEquals(DBProgramData.PERSON_GOAL_DEFAULT, pd.getPersonGoal());
		// A refused goal keeps the dialog open for another try.
		assertTrue(df.getDialog().isShowing());

		// No OK is pressed: the bound check runs as the text changes, shows the high-bound message
		// with 100000 and clamps the field to 100000.
		edit.setText("150000");
		idle();
		assertMessage(R.string.goal_error_high_bound, 100000);
		assertEquals("100000", edit.getText().toString());

		edit.setText("12000");
		((RadioGroup) goal.findViewById(R.id.rg_goal_type)).check(R.id.rb_energy_goal);
		// With the energy button checked, OK stores 12000, sets the ENERGY goal type and removes
		// the df_goal_setting dialog.
		click(goal, R.id.btnOK);
		assertEquals(12000, pd.getPersonGoal());
		assertEquals(GoalType.ENERGY, SharedPrefWrapper.getInstance().getDeviceGoalType());
		assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("df_goal_setting"));
	}

	private void start() {
		// setup() takes the activity through create, start, resume and visible before the first
		// lookup.
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void idle() {
		// Runs every main-looper task that is due now, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idle(long ms) {
		// Moves the paused clock forward by ms and runs each delayed task that falls due, such as
		// the logo's timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void click(View root, int id) {
		// The idle() after the click lets handlers posted by it run before the next assertion.
		root.findViewById(id).performClick();
		idle();
	}

	/**
	 * The profile rows drop a click that follows the previous one within half a second.
	 */
	private static void clickSlowly(View root, int id) {
		// Sleeps 600 ms of real time, more than the half-second window; an interrupt is rethrown
		// unchecked.
		try {
			Thread.sleep(600);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		click(root, id);
	}

	private static void pick(View profile, int row, int value) {
		clickSlowly(profile, row);
		((NumberPicker) profile.findViewById(R.id.picker_number_major)).setValue(value);
		click(profile, R.id.btn_picker_done);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private ViewPager pager() {
		// Returns null once the tabs have replaced the first-start pager, as assertTabs() expects.
		return (ViewPager) mActivity.findViewById(R.id.first_view_pager);
	}

	private <T extends Fragment> T page(Class<T> type) {
		// The current page is found among the child fragments of the fragment in main_container.
		return find(mActivity.getSupportFragmentManager().findFragmentById(R.id.main_container).getChildFragmentManager(),
				type);
	}

	private <T extends Fragment> T innerPage(Class<T> type) {
		// The pairing steps live one level deeper, in DFAddNewDevice's own child manager.
		return find(page(DFAddNewDevice.class).getChildFragmentManager(), type);
	}

	private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
		// Returns the first fragment of the type in getFragments() order and fails with the type's
		// name when none matches.
		for (Fragment f : fm.getFragments()) {
			if (type.isInstance(f))
				return type.cast(f);
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private DialogFragment dialog(String tag) {
		// Null when no fragment carries the tag, which the cancel test asserts.
		return (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * From the pairing instructions on to the scan, where the band advertises: its row in the list.
	 */
	private View findBand(BandStandIn band) {
		click(innerPage(FPairStep.class).getView(), R.id.view_next);
		// The band advertises only after the scan page is open, so its scan sees it.
		band.advertise();
		final RecyclerView list = (RecyclerView) innerPage(FSearchDevices.class).getView().findViewById(R.id.rv_devices);
		// Waits for exactly one adapter item; idle(100) then lets the RecyclerView lay out the row
		// so getChildAt(0) is not null.
		BandStandIn.waitFor("band listed", () -> list.getAdapter().getItemCount() == 1);
		idle(100);
		View row = list.getChildAt(0);
		assertEquals("Band 3a4b", text(row, R.id.text_device_name));
		return row;
	}

	private void assertMessage(int res, Object... args) {
		// Checks the most recent AlertDialog against the formatted string, then dismisses it and
		// idles so that the next call sees a new dialog.
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dlg.isShowing());
		assertEquals(mApp.getString(res, args), shadowOf(dlg).getMessage().toString());
		dlg.dismiss();
		idle();
	}

	private void assertTabs() {
		// Idles first so a pending switch to the tabs has run before the flag, tab bar and pager
		// are checked.
		idle();
		assertFalse(SharedPrefWrapper.getInstance().isAppFirstStart());
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.main_tab_bar).getVisibility());
		assertNull(mActivity.findViewById(R.id.first_view_pager));
	}
}
