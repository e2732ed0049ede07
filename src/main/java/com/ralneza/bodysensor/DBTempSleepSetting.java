/*
 * Caches the person's sleep-mode window, alarm time, snooze and alarm sound settings in memory
 * between loads from and saves to DBProgramData. initInstance must run before getInstance returns
 * anything but null, and before readFromDB or saveToDB, since both go through the DBProgramData
 * reference it sets. Getters and setters touch only the cached fields; nothing reaches storage
 * until saveToDB.
 */
package com.ralneza.bodysensor;

public class DBTempSleepSetting {
    private DBTempSleepSetting() {
    }

    static private DBTempSleepSetting instance;
    static private DBProgramData mPD;

    static public void initInstance() {
        if (instance == null) {
            instance = new DBTempSleepSetting();
        }
        // Refreshed on every call, even when the instance already exists.
        mPD = DBProgramData.getInstance();
    }

    static public DBTempSleepSetting getInstance() {
        return instance;
    }

    /**
     * Most settings are static and so live at class level; only the alarm hour and minute belong
     * to the instance.
     */
    static int mSMOnOff;
    static String mSMBegin;
    static String mSMEnd;
    static int mAlarmOnOff;
    int mAlarmTimeH;
    int mAlarmTimeM;
    static int mSnoozeOnOff;
    static int mSnoozeInterval;
    static String mAlarmSound;

    /**
     * Overwrites every cached value, discarding any setter changes not yet saved.
     */
    public void readFromDB() {
        mSMOnOff = mPD.getPersonSM();
        mSMBegin = mPD.getPersonSMBegin();
        mSMEnd = mPD.getPersonSMEnd();
        mAlarmOnOff = mPD.getPersonAlarm();
        mAlarmTimeH = mPD.getPersonAlarmTimeH();
        mAlarmTimeM = mPD.getPersonAlarmTimeM();
        mSnoozeOnOff = mPD.getPersonSnooze();
        mSnoozeInterval = mPD.getPersonSnoozeInterval();
        mAlarmSound = mPD.getPersonAlarmSound();
    }

    /**
     * Writes all nine values back, including ones that were never changed.
     */
    public void saveToDB() {
        mPD.setPersonSM(mSMOnOff);
        mPD.setPersonSMBegin(mSMBegin);
        mPD.setPersonSMEnd(mSMEnd);
        mPD.setPersonAlarm(mAlarmOnOff);
        mPD.setPersonAlarmTimeH(mAlarmTimeH);
        mPD.setPersonAlarmTimeM(mAlarmTimeM);
        mPD.setPersonSnooze(mSnoozeOnOff);
        mPD.setPersonSnoozeInterval(mSnoozeInterval);
        mPD.setPersonAlarmSound(mAlarmSound);
    }

    int getPersonSM() {
        return mSMOnOff;
    }

    void setPersonSM(int at) {
        mSMOnOff = at;
    }

    String getPersonSMBegin() {
        return mSMBegin;
    }

    void setPersonSMBegin(String val) {
        mSMBegin = val;
    }

    String getPersonSMEnd() {
        return mSMEnd;
    }

    void setPersonSMEnd(String val) {
        mSMEnd = val;
    }

    int getPersonAlarm() {
        return mAlarmOnOff;
    }

    void setPersonAlarm(int at) {
        mAlarmOnOff = at;
    }

    int getPersonAlarmTimeH() {
        return mAlarmTimeH;
    }

    int getPersonAlarmTimeM() {
        return mAlarmTimeM;
    }

    /**
     * Hour and minute are set together here but stored through separate DBProgramData setters.
     */
    void setPersonAlarmTime(int h, int m) {
        mAlarmTimeH = h;
        mAlarmTimeM = m;
    }

    int getPersonSnooze() {
        return mSnoozeOnOff;
    }

    void setPersonSnooze(int at) {
        mSnoozeOnOff = at;
    }

    int getPersonSnoozeInterval() {
        return mSnoozeInterval;
    }

    void setPersonSnoozeInterval(int val) {
        mSnoozeInterval = val;
    }

    String getPersonAlarmSound() {
        return mAlarmSound;
    }

    void setPersonAlarmSound(String val) {
        mAlarmSound = val;
    }
}
