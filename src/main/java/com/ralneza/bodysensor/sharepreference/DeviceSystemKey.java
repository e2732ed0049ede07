/*
 * Maps device settings, such as battery, goal type, language, vibration and find-phone, to fixed
 * preference key strings that getKey returns.
 */
package com.ralneza.bodysensor.sharepreference;

public enum DeviceSystemKey implements PreferenceKey
{
    BATTERY("key_target_device_battery"),

    GOAL_TYPE("device_goal_type"),
    LANGUAGE("device_language"),
    VIBRATION("vibration"),
    ENABLE_FIND_PHONE("key_find_phone_enable");

    private String key;
    DeviceSystemKey(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
