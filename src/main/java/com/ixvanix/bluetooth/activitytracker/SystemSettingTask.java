package com.ixvanix.bluetooth.activitytracker;

class SystemSettingTask implements Runnable {
	final UnitType unitType;
	final LanguageType languageType;
	final boolean enabled;
	final MGActivityTracker tracker;
	
	SystemSettingTask(MGActivityTracker pwa, UnitType unit, LanguageType language, boolean isDaily) {
		tracker = pwa;
		unitType = unit;
		languageType = language;
		enabled = isDaily;
	}

	@Override
	public void run() {
		// Dropped without retry when the device is not ready.
		if (tracker.isReady()) {
			tracker.syncTask.writeSystemSetting(unitType, languageType, enabled);
		}
	}
}
