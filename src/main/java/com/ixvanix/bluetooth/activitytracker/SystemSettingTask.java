/*
 * Runnable that configSystemSetting queues to push unit, language and vibration settings through
 * the tracker's current sync task.
 */
package com.ixvanix.bluetooth.activitytracker;

class SystemSettingTask implements Runnable {
	final UnitType unitType;
	final LanguageType languageType;
	final boolean enabled;
	final MGActivityTracker tracker;
	
	SystemSettingTask(MGActivityTracker in_tracker, UnitType unit, LanguageType language, boolean vibration) {
		tracker = in_tracker;
		unitType = unit;
		languageType = language;
		enabled = vibration;
	}

	@Override
	public void run() {
		// When the tracker is not ready, the setting is dropped and not retried.
		if (tracker.isReady()) {
			tracker.syncTask.writeSystemSetting(unitType, languageType, enabled);
		}
	}
}
