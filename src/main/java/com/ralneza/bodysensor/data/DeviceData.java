package com.ralneza.bodysensor.data;

public class DeviceData {
    /**
     * Both ids start at -1, which is distinct from any non-negative id.
     */
    public long _Id = -1;
    public long profileId = -1;
    public long lastDailySyncTime;
    public long lastHourlySyncTime;
    public String mac;
    public String displayName;
}
