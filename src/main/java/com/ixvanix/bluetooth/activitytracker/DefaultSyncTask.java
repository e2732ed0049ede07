/*
 * Syncs with the tracker's display turned off first and, after a sync or an abort, queues a device
 * reset on an Android Handler ten seconds later. Before starting, runSync cancels any reset still
 * pending, so a reset left over from an earlier sync does not fire during this one.
 */
package com.ixvanix.bluetooth.activitytracker;

import android.os.Handler;
import android.os.Message;

import com.ixvanix.bluetooth.command.activity_tracker.SetCurrentDateCommand;

import java.lang.ref.WeakReference;
import java.util.Date;

public class DefaultSyncTask extends TrackerSyncTask {
	/**
	 * Created lazily by runSync on the calling thread's Looper; abortSync relies on runSync having
	 * set it.
	 */
	private Handler handler;

	public DefaultSyncTask(MGActivityTracker tracker) {
		super(tracker);
	}

	@Override
	public void runSync() {
		if (handler == null) {
			handler = new SyncHandler(this);
		}
		handler.removeMessages(0);
		speedUpSync();
		super.runSync();
		// resetDevice runs 10000 ms after runSync returns.
		handler.sendEmptyMessageDelayed(0, 10000);
	}

	@Override
	protected void onSyncStart(Date now) {
		new SetCurrentDateCommand(tracker, now).write();
	}

	@Override
	protected void abortSync() {
		super.abortSync();
		handler.sendEmptyMessageDelayed(0, 10000);
	}

	private static class SyncHandler extends Handler {
		private final WeakReference taskRef;
		public SyncHandler(DefaultSyncTask task) {
			this.taskRef = new WeakReference(task);
		}

		@Override
		public void handleMessage(Message msg) {
			DefaultSyncTask task = (DefaultSyncTask) taskRef.get();
			if (task != null) {
				switch (msg.what) {
					case 0 :
						task.resetDevice();
						break;
				}
			}
		}
	};


}
