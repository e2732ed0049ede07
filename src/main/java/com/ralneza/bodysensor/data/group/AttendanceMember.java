/*
 * Immutable pairing of a member id with an attended-or-not flag, fixed at construction and read
 * back through getters.
 */
package com.ralneza.bodysensor.data.group;

/**
 * Whether one group member attended one attendance session.
 */
public class AttendanceMember {
	/**
	 * Stored as given, with no check against stored members.
	 */
	private final long mMemberId;
	private final boolean mIsAttendance;

	public AttendanceMember(long memberId, boolean isAttendance) {
		mMemberId = memberId;
		mIsAttendance = isAttendance;
	}

	public long getMemberId() {
		return mMemberId;
	}

	public boolean isAttendance() {
		return mIsAttendance;
	}
}
