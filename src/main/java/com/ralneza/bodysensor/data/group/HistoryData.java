/*
 * Immutable record tying one attendance session id to its group id and session date.
 */
package com.ralneza.bodysensor.data.group;

import java.util.Date;

/**
 * One attendance session of a group.
 */
public class HistoryData {
	public final long mHistoryId;
	public final long mGroupId;
	public final Date mDate;

	public HistoryData(long historyId, long groupId, Date date) {
		mHistoryId = historyId;
		mGroupId = groupId;
		mDate = date;
	}
}
