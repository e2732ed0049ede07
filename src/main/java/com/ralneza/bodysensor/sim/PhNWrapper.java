package com.ralneza.bodysensor.sim;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Telephony;

import com.ralneza.bodysensor.util.UtilDBG;

/**
 * The phone's own counts of missed calls (call log) and unread messages (SMS inbox), which the
 * band shows. A count that can't be read, e.g. without the permission, is 0.
 */
public class PhNWrapper {
	private static PhNWrapper sInstance = null;

	private final Context mContext;

	private PhNWrapper(Context context) {
		mContext = context;
	}

	/**
	 * Called by MXWApp.onCreate, before anything asks for the instance.
	 */
	public static void initInstance(Context context) {
		sInstance = new PhNWrapper(context.getApplicationContext());
	}

	public static PhNWrapper getInstance() {
		return sInstance;
	}

	/**
	 * Missed calls the user has not seen yet.
	 */
	public int getCurrentMissedCall() {
		return count(CallLog.Calls.CONTENT_URI, CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=?",
				new String[]{String.valueOf(CallLog.Calls.MISSED_TYPE), "1"});
	}

	/**
	 * Unread messages in the SMS inbox.
	 */
	public int getCurrentMissedSMS() {
		return count(Telephony.Sms.Inbox.CONTENT_URI, Telephony.Sms.READ + "=?", new String[]{"0"});
	}

	private int count(Uri uri, String selection, String[] args) {
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(uri, new String[]{"_id"}, selection, args, null);
			return c == null ? 0 : c.getCount();
		} catch (RuntimeException e) {
			UtilDBG.e("PhNWrapper > " + uri + " unreadable: " + e);
			return 0;
		} finally {
			if (c != null)
				c.close();
		}
	}
}
