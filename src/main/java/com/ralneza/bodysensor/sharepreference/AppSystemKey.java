/*
 * Maps app-level settings to fixed preference key strings, which getKey returns through
 * PreferenceKey. Changing a string changes which stored entry the constant refers to.
 */
package com.ralneza.bodysensor.sharepreference;

public enum AppSystemKey implements PreferenceKey
{
    IS_FIRST_LAUNCH("app_first_start_db_ver_5"),

    UNIT("key_profile_unit"),

    NEED_SHOW_COACH_MARK("app_coach_mark_need_show"),

    ENABLE_PHONE_CONNECTION("key_phone_connection_enable");

    private String key;
    AppSystemKey(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
