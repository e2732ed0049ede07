/*
 * A mutable holder for one paired band: its ids, user-facing name and MAC, its sync timestamps,
 * battery and auto-sync setting, and the identity strings the band reports. Most fields have a
 * matching getter and setter. _Id, lastDailySyncTime and lastHourlySyncTime are reachable only as
 * public fields.
 */
package com.ralneza.bodysensor.data;

public class DeviceData {
    /**
     * Both ids start at -1 instead of Java's default 0. Every other numeric field starts at 0 and
     * every string at null until assigned.
     */
    public long _Id = -1;
    public long profileId = -1;
    public long lastDailySyncTime;
    public long lastHourlySyncTime;
    public String mac;
    public String displayName;
    /**
     * The band's own row of DBDeviceManager: last sync in unix seconds, the zone's offset then in
     * minutes, and what the band reports of itself.
     */
    public long lastSyncTime;
    public int lastTimezoneDiff;
    public int deviceType;
    public int battery;
    /**
     * Stored and exposed as an int rather than a boolean, so callers pass and compare numeric
     * flags.
     */
    public int isAutoSyncOn;
    public String devDeviceName;
    public String devModelNumber;
    public String devSerialNumber;
    public String devFWRev;
    public String devHWRev;
    public String devSWRev;
    public String devManuName;

    /**
     * The accessors are bare pass-throughs with no checks. Because the fields are public, code can
     * also write them directly, and both routes change the same value.
     */
    public long getProfileId() { return profileId; }
    public void setProfileId(long profileId) { this.profileId = profileId; }
    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public long getLastSyncTime() { return lastSyncTime; }
    public void setLastSyncTime(long lastSyncTime) { this.lastSyncTime = lastSyncTime; }
    public int getLastTimezoneDiff() { return lastTimezoneDiff; }
    public void setLastTimezoneDiff(int lastTimezoneDiff) { this.lastTimezoneDiff = lastTimezoneDiff; }
    public int getDeviceType() { return deviceType; }
    public void setDeviceType(int deviceType) { this.deviceType = deviceType; }
    public int getBattery() { return battery; }
    public void setBattery(int battery) { this.battery = battery; }
    public int getIsAutoSyncOn() { return isAutoSyncOn; }
    public void setIsAutoSyncOn(int isAutoSyncOn) { this.isAutoSyncOn = isAutoSyncOn; }
    public String getDevDeviceName() { return devDeviceName; }
    public void setDevDeviceName(String devDeviceName) { this.devDeviceName = devDeviceName; }
    public String getDevModelNumber() { return devModelNumber; }
    public void setDevModelNumber(String devModelNumber) { this.devModelNumber = devModelNumber; }
    public String getDevSerialNumber() { return devSerialNumber; }
    public void setDevSerialNumber(String devSerialNumber) { this.devSerialNumber = devSerialNumber; }
    public String getDevFWRev() { return devFWRev; }
    public void setDevFWRev(String devFWRev) { this.devFWRev = devFWRev; }
    public String getDevHWRev() { return devHWRev; }
    public void setDevHWRev(String devHWRev) { this.devHWRev = devHWRev; }
    public String getDevSWRev() { return devSWRev; }
    public void setDevSWRev(String devSWRev) { this.devSWRev = devSWRev; }
    public String getDevManuName() { return devManuName; }
    public void setDevManuName(String devManuName) { this.devManuName = devManuName; }
}
