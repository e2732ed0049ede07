/*
 * Maps incoming-call settings to fixed preference key strings: the enable flag, the no-disturbing
 * enable flag, and the no-disturbing start and end values.
 */
package com.ralneza.bodysensor.sharepreference;

public enum IncomingCallKey implements PreferenceKey
{
    ENABLE("device_incoming_call_enable"),
    ENABLE_NO_DISTURBING("key_incoming_call_no_disturbing_enable"),
    NO_DISTURBING_START("key_incoming_call_no_disturbing_start"),
    NO_DISTURBING_END("key_incoming_call_no_disturbing_end");

    private String key;
    IncomingCallKey(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

}
