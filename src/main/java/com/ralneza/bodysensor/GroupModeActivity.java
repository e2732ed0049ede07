/*
 * An activity for one group of members whose attendance is marked and saved. On first use no group
 * exists, so the user picks a kind and a group of that kind is created; otherwise the stored group
 * is shown. Members are listed from the database into mMembers, and tapping one opens the profile
 * dialog, whose update callback reloads the list. Checkboxes collect present members in
 * mPresentIds, and the bottom panel clears the marks, saves a session for all listed members, or
 * shows past sessions as text.
 */
package com.ralneza.bodysensor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.group.AttendanceMember;
import com.ralneza.bodysensor.data.group.GroupKind;
import com.ralneza.bodysensor.data.group.GroupMemberData;
import com.ralneza.bodysensor.data.group.HistoryData;
import com.ralneza.bodysensor.dialogfragment.DFProfile;
import com.ralneza.bodysensor.dialogfragment.dialog.DlgHomeSwitch;
import com.ralneza.bodysensor.ui.GroupStatsBottomPanel;
import com.ralneza.bodysensor.ui.WarningUtil;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilLocale;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Group mode (MainActivity.switchToGroupMode): the members of the group (a family, a school class
 * or another group), whose attendance of a session is marked, saved and read back in the history.
 * The first time, the user chooses the kind of the group. The logo leads back to the tabs.
 */
public class GroupModeActivity extends MXWActivity implements View.OnClickListener,
		GroupStatsBottomPanel.OnBottomPanelListener, ProfileAdapter.OnProfileUpdateListener {

	private DBProgramData mPD;
	/**
	 * A negative id means no group has been stored yet.
	 */
	private long mGroupId = -1;
	private GroupKind mGroupKind = null;

	/**
	 * The adapter reads this list directly, so it is refilled in place and row positions match its
	 * indexes.
	 */
	private final List<GroupMemberData> mMembers = new ArrayList<GroupMemberData>();
	// The members marked present in the session not saved yet.
	private final Set<Long> mPresentIds = new HashSet<Long>();

	private TextView mTextKind;
	private MemberAdapter mAdapter;
	private GroupStatsBottomPanel mBottomPanel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_mode);
		mPD = DBProgramData.getInstance();

		mTextKind = (TextView) findViewById(R.id.text_group_kind);
		findViewById(R.id.button_group_logo).setOnClickListener(this);
		findViewById(R.id.button_add_member).setOnClickListener(this);

		mAdapter = new MemberAdapter();
		ListView list = (ListView) findViewById(R.id.list_group_members);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes mMembers directly, which holds because the adapter
				// counts and reads that same list.
				editMember(mMembers.get(position));
			}
		});

		// The panel hangs on the activity's content view and reports clear, save and history taps
		// to this activity.
		mBottomPanel = new GroupStatsBottomPanel(this, findViewById(android.R.id.content));
		mBottomPanel.setOnBottomPanelListener(this);

		mGroupId = mPD.queryGroupId();
		if (mGroupId < 0)
			chooseGroupKind();
		else
			showGroup();
	}

	/**
	 * Makes the group of the kind the user picks; backing out returns to the tabs.
	 */
	private void chooseGroupKind() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.group_kind_choose)
				.setItems(R.array.group_kinds, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The picked row index is turned into a kind, and kindName maps it back
						// through getValue, so the array's order must match the kind values.
						GroupKind kind = GroupKind.getTypeOfValue(which);
						mGroupId = mPD.addGroup(kindName(kind), kind);
						showGroup();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Backing out of the first choice leaves no group, so the activity closes
						// instead of showing an empty one.
						finish();
					}
				})
				.show();
	}

	private String kindName(GroupKind kind) {
		return getResources().getStringArray(R.array.group_kinds)[kind.getValue()];
	}

	private void showGroup() {
		mGroupKind = mPD.queryGroupKind(mGroupId);
		mTextKind.setText(kindName(mGroupKind));
		updateMembers();
	}

	private void updateMembers() {
		mMembers.clear();
		mMembers.addAll(mPD.queryGroupMembers(mGroupId));
		// The adapter is told after the refill so the list never draws a half-filled list.
		mAdapter.notifyDataSetChanged();
		// Attendance needs members.
		if (!mMembers.isEmpty())
			mBottomPanel.show();
	}

	/**
	 * A new member starts with the profile a first start holds.
	 */
	private GroupMemberData newMember() {
		GroupMemberData member = new GroupMemberData();
		// The member is tied to this group by its id; it gets its own _Id only once stored.
		member.group_Id = mGroupId;
		UtilCalendar birthday = new UtilCalendar((Date) null).getFirstSecondBDay();
		// The birthday is today's date moved back the default age in years, kept as Unix time.
		birthday.add(Calendar.YEAR, -DBProgramData.PERSON_AGE_DEFAULT);
		member.birthday = birthday.getUnixTime();
		member.height = DBProgramData.PERSON_HEIGHT_DEFAULT;
		member.weight = DBProgramData.PERSON_WEIGHT_DEFAULT;
		member.stride = DBProgramData.PERSON_STRIDE_DEFAULT;
		member.sleepLogBegin = DBProgramData.PERSON_SLEEP_BEGIN_DEFAULT;
		member.sleepLogEnd = DBProgramData.PERSON_SLEEP_END_DEFAULT;
		return member;
	}

	/**
	 * DFProfile edits a group member under this activity and stores it on OK.
	 */
	private void editMember(GroupMemberData member) {
		DFProfile df = new DFProfile();
		df.setGroupKind(mGroupKind);
		df.setGroupMember(member);
		df.setOnProfileUpdateListener(this);
		df.showHelper(this);
	}

	@Override
	public void onProfileUpdate() {
		// Reloading after a profile is stored shows both new and edited members.
		updateMembers();
	}

	private void showDlgSwitchMode() {
		DlgHomeSwitch dlg = new DlgHomeSwitch();
		dlg.showHelper(this);
		dlg.setSwitchModeButton(getString(R.string.switch_personal_mode), new DlgHomeSwitch.btnHandler() {
			@Override
			public boolean onBtnHandler() {
				// MainActivity, with its tabs, is below.
				finish();
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// A click within 500 ms of the previous accepted click anywhere in the app is dropped.
		if (MXWApp.isClickFast(v))
			return;

		switch (v.getId()) {
			case R.id.button_group_logo:
				showDlgSwitchMode();
				break;
			case R.id.button_add_member:
				editMember(newMember());
				break;
		}
	}

	// Attendance ========================================
	@Override
	public void onClearClicked() {
		mPresentIds.clear();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSaveClicked() {
		List<AttendanceMember> attendance = new ArrayList<AttendanceMember>();
		for (GroupMemberData member : mMembers)
			attendance.add(new AttendanceMember(member._Id, mPresentIds.contains(member._Id)));
		mPD.saveAttendance(mGroupId, new Date(), attendance);
		WarningUtil.showToastLong(this, R.string.group_attendance_saved);
	}

	/**
	 * Each saved session, newest first, with whether each member attended.
	 */
	@Override
	public void onHistoryClicked() {
		StringBuilder text = new StringBuilder();
		// Each session becomes a date-and-time line, one line per member, then a blank line; trim
		// drops the trailing newlines.
		for (HistoryData history : mPD.queryAttendanceHistory(mGroupId)) {
			text.append(UtilLocale.dateToString(history.mDate, UtilLocale.DateFmt.YMD)).append(' ')
					.append(UtilLocale.dateToString(history.mDate, UtilLocale.DateFmt.HMa)).append('\n');
			for (AttendanceMember attendance : mPD.queryAttendanceMembers(history.mHistoryId)) {
				// Names come from the members loaded now.
				text.append(memberName(attendance.getMemberId())).append(": ")
						.append(getString(attendance.isAttendance() ? R.string.group_present : R.string.group_absent))
						.append('\n');
			}
			text.append('\n');
		}
		WarningUtil.showDFMessageOK(this, getString(R.string.group_history),
				text.length() == 0 ? getString(R.string.group_history_empty) : text.toString().trim());
	}

	private String memberName(long memberId) {
		for (GroupMemberData member : mMembers) {
			if (member._Id == memberId)
				return member.name;
		}
		// A member no longer in the loaded list gets an empty name.
		return "";
	}

	/**
	 * A row per member: the name (tap to edit) and the mark of the session.
	 */
	private class MemberAdapter extends BaseAdapter implements View.OnClickListener {
		@Override
		public int getCount() {
			return mMembers.size();
		}

		@Override
		public Object getItem(int position) {
			return mMembers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mMembers.get(position)._Id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.listitem_group_member, parent, false);
			GroupMemberData member = mMembers.get(position);
			((TextView) row.findViewById(R.id.text_member_name)).setText(member.name);
			CheckBox check = (CheckBox) row.findViewById(R.id.check_attendance);
			// The tag carries the member's id so the one shared click handler knows whose mark
			// changed.
			check.setTag(member._Id);
			// Recycled rows take their mark from the set on every bind, never from their previous
			// member.
			check.setChecked(mPresentIds.contains(member._Id));
			// A click listener, unlike a checked-change listener, does not fire on the setChecked
			// above, so binding never changes the set.
			check.setOnClickListener(this);
			return row;
		}

		@Override
		public void onClick(View v) {
			Long memberId = (Long) v.getTag();
			// By the time the click arrives the box already shows its new state, which decides
			// adding or removing.
			if (((CheckBox) v).isChecked())
				mPresentIds.add(memberId);
			else
				mPresentIds.remove(memberId);
		}
	}
}
