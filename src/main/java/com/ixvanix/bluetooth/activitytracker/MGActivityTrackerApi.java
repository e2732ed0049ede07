/*
 * Public control surface returned by MGActivityTracker.getInstance. In that class most methods
 * just queue a task and return, so outcomes arrive later through MGActivityTrackerListener
 * callbacks or the DB delegate rather than as return values.
 */
package com.ixvanix.bluetooth.activitytracker;

import com.ixvanix.bluetooth.MGPeripheralApi;

import java.util.Date;

public interface MGActivityTrackerApi extends MGPeripheralApi {
    void resetDevice();
    /**
     * Runs on a separate long-task queue from the other commands.
     */
    void sync();

    void registerActivityTrackerListener(MGActivityTrackerListener listener);
    void unregisterActivityTrackerListener(MGActivityTrackerListener listener);

    void phoneNotification(String notification);
    void readBatteryLevel();
    @Deprecated
    void readCurrentHourlyActivityData();
    void setMissingCallNumber(int number, boolean enabled);
    void setUnreadMessageNumber(int number, boolean enabled);
    void enableSOS(boolean enabled);
    void findDevice();
    void notifyOutOfRange();
    void stopNotifyingSOS();
    void setLinkLossIndicator(boolean enabled);
    void readFitnessFilter();

    @Deprecated
    void configUserSetting(int stride, int weight);
    @Deprecated
    void configAlertSetting(int weeklyAlarmMask, AlertTime weeklyAlarmTime, Date task1Date, Date task2Date, Date task3Date, boolean moveAlertEnabled, AlertTime moveAlertStart, AlertTime moveAlertEnd);
    void configFitnessFilter(FitnessType type);
    @Deprecated
    void configSystemSetting(UnitType unit, LanguageType language, boolean vibration);
    void configTimeFormat(TimeFormatType timeType);

    @Deprecated
    void setGoal(int value, GoalType type, boolean enabled);

    void setAdvertisingAdditionalData(byte[] data);

    /**
     * Must be set before sync runs, because the sync loops call the delegate's date methods with
     * no null check.
     */
    void setDBDelegate(MGActivityTrackerDBDelegate delegate);
}
