/*
 * Sync progress, finish and failure callbacks plus SOS and smart-key triggers, posted through
 * MGActivityTracker's handler.
 */
package com.ixvanix.bluetooth.activitytracker;

public interface MGActivityTrackerListener {
	void onSyncProgressUpdate(int loadedRecords, int totalRecords);
	void onSyncFinish();
	void onSyncFail();
	
	void onSOSTrigger();
	void onSmartKeyTrigger();
}
