/*
 * Walks group mode through its screens under Robolectric, clicking views and dialogs and checking
 * both the screens and DBProgramData. setUp writes the app's first-start preference and takes the
 * data-layer singleton; the tests then drive MainActivity and GroupModeActivity, finding dialogs
 * by their fragment tags. Most steps go through clickSlowly and idle: the sleep gets past the
 * app's half-second click guard, and idling the main looper lets posted work and list redraws
 * finish before views are read.
 */
package com.ralneza.bodysensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.group.GroupKind;
import com.ralneza.bodysensor.data.group.GroupMemberData;
import com.ralneza.bodysensor.util.UtilLocale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.List;

/**
 * Group mode as a user goes through it: from the home tab's logo into a group of the chosen kind,
 * adding and editing members, the attendance of sessions saved and read in the history, and back.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupModeActivityTest {

	private final Application mApp = RuntimeEnvironment.getApplication();
	private DBProgramData mPD;
	private GroupModeActivity mGroup;

	@Before
	public void setUp() {
		// Committed synchronously, so the value is stored before any activity is built.
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("app_first_start_db_ver_5", false).commit();
		mPD = DBProgramData.getInstance();
	}

	@Test
	public void switchingToGroupModeOpensTheChosenKindWhereMembersAreAddedAndEditedThenBackToTheTabs() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lets MainActivity's posted startup work run before the logo is clicked.
		idle();
		switchMode(main, main.findViewById(R.id.button_home_logo), "Switch to group mode");
		// The switch starts GroupModeActivity; the test takes that intent and builds the activity
		// from it.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(GroupModeActivity.class.getName(), next.getComponent().getClassName());
		mGroup = Robolectric.buildActivity(GroupModeActivity.class, next).setup().get();

		// no group yet: the kind is asked for
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Item 1 of the kind list is School.
		idle();
		assertEquals("School", text(mGroup.findViewById(R.id.text_group_kind)));
		// The new group's kind is stored as well as shown.
		long groupId = mPD.queryGroupId();
		assertEquals(GroupKind.SCHOOL, mPD.queryGroupKind(groupId));
		// With no members the stats panel stays hidden.
		assertFalse(mGroup.findViewById(R.id.view_stats_bottom_panel).isShown());

		clickSlowly(mGroup.findViewById(R.id.button_add_member));
		saveProfile("Alice");
		assertEquals("Alice", text(row(0).findViewById(R.id.text_member_name)));
		// The first member makes the stats panel appear.
		assertTrue(mGroup.findViewById(R.id.view_stats_bottom_panel).isShown());

		ListView list = mGroup.findViewById(R.id.list_group_members);
		// Tapping a row opens the same profile dialog, filled with that member's name.
		list.performItemClick(row(0), 0, list.getItemIdAtPosition(0));
		idle();
		assertEquals("Alice", text(profile().findViewById(R.id.edit_username)));
		saveProfile("Alicia");
		// Editing renames the one member rather than adding a second.
		List<GroupMemberData> members = mPD.queryGroupMembers(groupId);
		assertEquals(1, members.size());
		assertEquals("Alicia", members.get(0).name);
		assertEquals("Alicia", text(row(0).findViewById(R.id.text_member_name)));

		switchMode(mGroup, mGroup.findViewById(R.id.button_group_logo), "Switch to personal mode");
		// Switching back to personal mode finishes GroupModeActivity.
		assertTrue(mGroup.isFinishing());

		// the group stays: next time it opens directly
		ShadowAlertDialog.reset();
		// Built without an intent this time, and with no kind dialog, since a group exists.
		mGroup = Robolectric.buildActivity(GroupModeActivity.class).setup().get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("School", text(mGroup.findViewById(R.id.text_group_kind)));
	}

	@Test
	public void theAttendanceOfEachSessionIsSavedAndShowsInTheHistoryNewestFirst() throws Exception {
		// The group and three members are written straight to the database, so the activity opens
		// on them.
		long groupId = mPD.addGroup("Family", GroupKind.FAMILY);
		for (String name : new String[] { "Alice", "Bob", "Carol" }) {
			GroupMemberData member = new GroupMemberData();
			member.group_Id = groupId;
			member.name = name;
			mPD.saveGroupMember(member);
		}
		mGroup = Robolectric.buildActivity(GroupModeActivity.class).setup().get();
		assertEquals("Family", text(mGroup.findViewById(R.id.text_group_kind)));

		// First session: Alice and Carol present.
		mark(0);
		mark(2);
		clickSlowly(mGroup.findViewById(R.id.view_stats_save));
		// sessions are told apart by the second they are saved in
		Thread.sleep(1000);
		// Clearing unchecks the marks; row 0, marked before, is checked.
		clickSlowly(mGroup.findViewById(R.id.view_sync_clear));
		assertFalse(((CheckBox) row(0).findViewById(R.id.check_attendance)).isChecked());
		mark(1);
		// Second session: only Bob present.
		clickSlowly(mGroup.findViewById(R.id.view_stats_save));
		assertEquals(2, mPD.queryAttendanceHistory(groupId).size());

		clickSlowly(mGroup.findViewById(R.id.view_stats_history));
		// The history is the DFMessageOK dialog; its message separates sessions with blank lines.
		AlertDialog history = (AlertDialog) fragment(mGroup, "DFMessageOK").getDialog();
		String[] sessions = shadowOf(history).getMessage().toString().split("\n\n");
		String today = UtilLocale.dateToString(new Date(), UtilLocale.DateFmt.YMD);
		assertEquals(2, sessions.length);
		// Newest first: the later session leads, and each starts with the date in the locale's
		// year-month-day form.
		assertTrue(sessions[0].startsWith(today));
		// Members follow in the order they were added, each as name: Present or Absent.
		assertTrue(sessions[0].endsWith("\nAlice: Absent\nBob: Present\nCarol: Absent"));
		assertTrue(sessions[1].endsWith("\nAlice: Present\nBob: Absent\nCarol: Present"));
	}

	/**
	 * The logo, then the dialog's switch-mode button with its label.
	 */
	private void switchMode(FragmentActivity activity, View logo, String label) {
		clickSlowly(logo);
		// The switch dialog is the fragment dlg_home_switch; its button label tells which mode it
		// switches to.
		TextView button = fragment(activity, "dlg_home_switch").getView().findViewById(R.id.btn_switch_mode);
		assertEquals(label, text(button));
		button.performClick();
		idle();
	}

	private void saveProfile(String name) {
		View profile = profile();
		((EditText) profile.findViewById(R.id.edit_username)).setText(name);
		profile.findViewById(R.id.btnOK).performClick();
		idle();
		// After OK the df_profile fragment must be gone.
		assertNull(mGroup.getSupportFragmentManager().findFragmentByTag("df_profile"));
	}

	private View profile() {
		return fragment(mGroup, "df_profile").getView();
	}

	private void mark(int position) {
		row(position).findViewById(R.id.check_attendance).performClick();
	}

	private View row(int position) {
		// Idles first so the list has laid out its rows; getChildAt counts visible children, which
		// equals the position only while the list is scrolled to the top.
		idle();
		return ((ListView) mGroup.findViewById(R.id.list_group_members)).getChildAt(position);
	}

	private static DialogFragment fragment(FragmentActivity activity, String tag) {
		// Returns null when no fragment carries the tag.
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static void idle() {
		// Runs the tasks due on the main looper without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The app drops a click that follows the previous one within half a second.
	 */
	private static void clickSlowly(View view) {
		try {
			// 600 ms is more than the half-second the app waits between clicks.
			Thread.sleep(600);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		view.performClick();
		idle();
	}
}
