/*
 * Gives fixed preference key strings for the stored Weibo uid, access token, expiry time and
 * main-account flag.
 */
package com.ralneza.bodysensor.sharepreference;

public enum WeiboAccountKey implements PreferenceKey
{
    UID("weibo_uid"),
    ACCESS_TOKEN("weibo_access_token"),
    EXPIRES_TIME("weibo_expires_time"),

    IS_MAIN_ACCOUNT("weibo_is_main_account");

    private String key;
    WeiboAccountKey(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

}
