package com.ixvanix.bluetooth.activitytracker;

import com.ixvanix.bluetooth.MGPeripheralApi;

import java.util.Date;

/**
 * Public tracker API. Every call returns at once, and the device work runs later on a handler.
 */
public interface MGActivityTrackerApi extends MGPeripheralApi {
    void resetDevice();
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
    void configUserSetting(int value, int type);
    @Deprecated
    void configAlertSetting(int value, AlertTime time, Date fromDate, Date toDate, Date startTime, boolean sun, AlertTime time2, AlertTime time3);
    void configFitnessFilter(FitnessType type);
    @Deprecated
    void configSystemSetting(UnitType unit, LanguageType language, boolean autoUpdate);
    void configTimeFormat(TimeFormatType timeType);

    @Deprecated
    void setGoal(int value, GoalType type, boolean monday);

    void setAdvertisingAdditionalData(byte[] data);

    /**
     * Sync reads and writes its progress through this delegate without a null check, so set it
     * before calling sync().
     */
    void setDBDelegate(MGActivityTrackerDBDelegate delegate);
}
