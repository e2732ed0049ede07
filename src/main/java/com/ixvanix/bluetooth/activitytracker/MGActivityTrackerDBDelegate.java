/*
 * Storage the app supplies, keyed by device address. The sync loops read the last hourly and daily
 * sync dates to choose where to start, and they store each hour or day as it completes, so an
 * interrupted sync resumes there; the remaining methods take activity records by address and date.
 */
package com.ixvanix.bluetooth.activitytracker;

import java.util.Date;

public interface MGActivityTrackerDBDelegate {
    Date getLastHourlySyncDate(String address);
    void updateLastHourlySyncDate(String address, Date date);
    Date getLastDailySyncDate(String address);
    void updateLastDailySyncDate(String address, Date date);
    void updateHeartRateRecord(String address, Date date, int[] value);
    void update15MinutesBasedMoveRecord(String address, Date date, int moveIndex);
    void updateHourlyEnergyRecord(String address, Date date, int calories, int steps);
    void updateDailyEnergyRecord(String address, Date date, int calories, int steps);
}
