/*
 * Gives fixed preference key strings for the stored Facebook uid, access token and main-account
 * flag.
 */
package com.ralneza.bodysensor.sharepreference;

public enum FacebookAccountKey implements PreferenceKey
{
    UID("fb_uid"),
    ACCESS_TOKEN("fb_access_token"),

    IS_MAIN_ACCOUNT("fb_is_main_account");

    private String key;
    FacebookAccountKey(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

}
