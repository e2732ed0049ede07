/*
 * Codes for device actions: one reset code and a run of notification codes from 0x65 to 0x6A, each
 * read through getValue.
 */
package com.ixvanix.bluetooth.command.feature;

/**
 * 對裝置顯示通知的功能
 */
public enum NotificationFeature {
    UNKNOWN(0),
    RESET_DEVICE(0x01),

    // 以下為通知功能
    SHOW_MISSING_CALL_NUMBER(0x65),
    SHOW_UNREAD_MESSAGE_NUMBER(0x66),
    SHOW_SYNC_LABEL(0x67),
    SHOW_FIND_DEVICE(0x68),
    SHOW_INCOMING_CALL(0x69),
    VIBRATE(0x6A);

    private final int value;
    NotificationFeature(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
