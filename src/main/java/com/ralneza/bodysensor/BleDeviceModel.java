/*
 * Keeps one shared link to a wearable tracker through the activity-tracker API. It turns the app's
 * stored settings into device commands, and turns device callbacks into phone alerts, screens and
 * listener updates. The private constructor registers this object for Bluetooth, tracker and
 * attribute callbacks. If a target address is stored and its always-connect setting is on, it also
 * schedules a connection. When a device other than an energy capsule reports ready,
 * setupDevicePowerWatch pushes the settings, and the reads it starts come back through
 * onAttributeRead, which fills DeviceHardware and tracks battery state.
 */
package com.ralneza.bodysensor;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.format.DateFormat;

import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.event.DeviceEvent;
import com.ralneza.bodysensor.listener.OnFitnessUpdateListener;
import com.ralneza.bodysensor.sim.PhNWrapper;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilDBG;
import com.ixvanix.bluetooth.AdvertisingData;
import com.ixvanix.bluetooth.AttributeListener;
import com.ixvanix.bluetooth.BTEventListener;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.AlertTime;
import com.ixvanix.bluetooth.activitytracker.FitnessType;
import com.ixvanix.bluetooth.activitytracker.GoalType;
import com.ixvanix.bluetooth.activitytracker.LanguageType;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerApi;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerListener;
import com.ixvanix.bluetooth.activitytracker.TimeFormatType;
import com.ixvanix.bluetooth.activitytracker.UnitType;
import com.ixvanix.bluetooth.command.AttributeValue;
import com.ixvanix.bluetooth.command.feature.AttributeType;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BleDeviceModel implements BTEventListener, MGActivityTrackerListener, AttributeListener {
    /**
     * Single instance made by initInstance; it stays null until then, so every caller of
     * getInstance needs initInstance to have run first.
     */
    private static BleDeviceModel sDeviceModel;
    private Context mContext;
    private OnFitnessUpdateListener mFitnessUpdateListener;
    // Sync ========================================
    public static final int CONNECTION_INTERVAL = 10000;
    /**
     * Together with CONNECTION_INTERVAL, these are the values the constructor passes to
     * connectDevice: the attempt waits 2000 ms, and 10000 goes to the API's connect call as its
     * interval.
     */
    public static final int CONNECTION_DELAY = 2000;//in milliseconds
    private MGActivityTrackerApi mMaxwellBLE;
    private SharedPrefWrapper mSharedPref;
    private DBProgramData mPD;
    private PhNWrapper mPhNWrapper;
    private PhoneAlertManager mAlertManager;
    // Battery ========================================
    public static final int LOW_BATTER_LEVEL = 20;// 20%
    /**
     * Records that a low-battery alert was already shown, so onAttributeRead raises it only once
     * per drop below LOW_BATTER_LEVEL; a reading at or above the threshold resets it.
     */
    private boolean mIsLowBattery = false;
    // Device ========================================
    private DeviceHardware mDeviceHardware = new DeviceHardware();
    /**
     * Action set on the intent that triggerSOS uses to open MainActivity when that screen is not
     * resumed.
     */
    public static final String ACTION_SOS = "com.ralneza.action.SOS";

    private BleDeviceModel(Context context) {
        mContext = context;
        mSharedPref = SharedPrefWrapper.getInstance();
        mPD = DBProgramData.getInstance();
        mPhNWrapper = PhNWrapper.getInstance();
        // PhoneAlertManager must be initialised with the context before getInstance can return it,
        // so these two lines must stay in this order.
        PhoneAlertManager.initInstance(mContext);
        mAlertManager = PhoneAlertManager.getInstance();
        mMaxwellBLE = MGActivityTracker.getInstance(context);
        // From here the API calls onDeviceConnect, onDeviceReady, onAttributeRead and the other
        // overrides below.
        mMaxwellBLE.registerBTEventListener(this);
        mMaxwellBLE.registerActivityTrackerListener(this);
        mMaxwellBLE.registerAttributeListener(this);
        // An empty stored address means no device is paired: initBleAutoConnection then returns
        // false and no connection is scheduled.
        final String address = mPD.getTargetDeviceMac();
        boolean autoConnect = initBleAutoConnection(address);
        if (autoConnect)
            connectDevice(address, CONNECTION_INTERVAL, CONNECTION_DELAY);
    }

    public void setOnFitnessMoveListener(OnFitnessUpdateListener listener) {
        mFitnessUpdateListener = listener;
    }

    /**
     * Builds the instance only on the first call; later calls ignore their context, so the first
     * context is the one kept for alerts and activity starts.
     */
    public static void initInstance(Context context) {
        if (sDeviceModel == null)
            sDeviceModel = new BleDeviceModel(context);
    }

    public static BleDeviceModel getInstance() {
        return sDeviceModel;
    }

    public DeviceHardware getDeviceHardware() {
        return mDeviceHardware;
    }

    /**
     * Returns whether the device at address should stay connected, and sets the API's auto-connect
     * to the same value. For an empty address it returns false and leaves the API setting
     * unchanged.
     */
    public boolean initBleAutoConnection(final String address) {
        boolean autoConnect;
        if (address.equals(""))
            autoConnect = false;
        else {
            autoConnect = isAlwaysConnection(address);
            mMaxwellBLE.setAutoConnect(autoConnect);
        }
        return autoConnect;
    }

    public boolean isDeviceReady() {
        return mMaxwellBLE.isReady();
    }

    public void disconnect() {
        mMaxwellBLE.disconnect();
    }

    /**
     * Schedules a connect after connectDelay milliseconds. new Handler() binds to the calling
     * thread's Looper, so the calling thread must have one. The isConnected check runs when the
     * delay ends, so a link opened in the meantime is not connected twice.
     */
    public void connectDevice(final String address, final int connectInterval, final int connectDelay) {
        if (address.equals(""))
            return;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mMaxwellBLE.isConnected())
                    mMaxwellBLE.connect(address, connectInterval);
            }
        }, connectDelay);

    }

    /**
     * Disconnects first, then turns auto-connect off; initBleAutoConnection or
     * enablePhoneConnection can turn it back on.
     */
    public void disableAutoConnection() {
        mMaxwellBLE.disconnect();
        mMaxwellBLE.setAutoConnect(false);
    }

    public boolean isEnergyCapsule(String address) {
        MGPeripheral.DeviceType type = getDeviceType(address);
        return (type == MGPeripheral.DeviceType.ENERGY_CAPSULE);
    }

    public MGPeripheral.DeviceType getDeviceType(String address) {
        return mMaxwellBLE.getDeviceType(address);
    }

    /**
     * An energy capsule stays connected when device SOS is on; any other device type follows the
     * phone-connection setting. For example, a non-capsule with phone connection off gives false
     * even when SOS is on.
     */
    public boolean isAlwaysConnection(String address) {
        return isEnergyCapsule(address) ? mSharedPref.isDeviceSOSEnable() : mSharedPref.isPhoneConnectionEnable();
    }

    public void syncActivityTracker() {
        mMaxwellBLE.sync();
    }

    public void resetDevice() {
        mMaxwellBLE.resetDevice();
    }

    public void findDevice() {
        mMaxwellBLE.findDevice();
    }

    /**
     * Pushes all stored settings to the device in one pass, from onDeviceReady.
     * updateDefaultLanguage must run before configSystemSetting, because that method reads the
     * language it stores. Missed-call and SMS counts are sent without vibration.
     */
    public void setupDevicePowerWatch() {
        updateDefaultLanguage();
        readDeviceInformation();
        configUserSetting();
        setDailyGoal();
        configSystemSetting();
        configAlertSetting();
        setLinkLossIndicator(mSharedPref.isDeviceOutOfRangeEnable());
        setMissingCallNumber(getTotalMissedCall(), false);
        setUnreadMessageNumber(getTotalMissedSMS(), false);
        mMaxwellBLE.configFitnessFilter(FitnessType.UNKNOWN);
        // SOS is enabled on the watch only when the app-wide flag allows it; otherwise it is
        // switched off whatever the stored SOS setting says.
        if (MXWApp.ENABLE_SOS_POWER_WATCH)
            enableSOS(mSharedPref.isDeviceSOSEnable());
        else
            enableSOS(false);
        mMaxwellBLE.readFitnessFilter();
        // Matches the device clock to the phone's 12/24-hour system setting.
        if (DateFormat.is24HourFormat(mContext))
            mMaxwellBLE.configTimeFormat(TimeFormatType.FORMAT_24H);
        else
            mMaxwellBLE.configTimeFormat(TimeFormatType.FORMAT_12H);
    }

    /**
     * Overwrites the stored device language from the phone locale on each setup. Only exact
     * matches of the three listed locales give a non-English language, so a French-Canadian
     * locale, for example, falls back to ENGLISH.
     */
    private void updateDefaultLanguage() {
        Locale locale = Locale.getDefault();
        if (locale.equals(Locale.SIMPLIFIED_CHINESE))
            mSharedPref.setDeviceLanguage(LanguageType.CHINESE_SIMPLE);
        else if (locale.equals(Locale.TRADITIONAL_CHINESE))
            mSharedPref.setDeviceLanguage(LanguageType.CHINESE_TRADITIONAL);
        else if (locale.equals(Locale.FRANCE))
            mSharedPref.setDeviceLanguage(LanguageType.FRANCE);
        else
            mSharedPref.setDeviceLanguage(LanguageType.ENGLISH);
    }

    /**
     * Only starts the reads; the values arrive later in onAttributeRead, which stores them in
     * mDeviceHardware.
     */
    public void readDeviceInformation() {
        mMaxwellBLE.readFWRevision();
        mMaxwellBLE.readHWRevision();
        mMaxwellBLE.readSWRevision();
        mMaxwellBLE.readSerialNumber();
    }

    public void configUserSetting() {
        // Stride and weight are cut to whole numbers before sending, so 72.9 becomes 72.
        int stride = (int) mPD.getPersonStride();
        int weight = (int) mPD.getPersonWeight();
        mMaxwellBLE.configUserSetting(stride, weight);

    }

    public void configSystemSetting() {
        UnitType unitType = mSharedPref.getProfileUnit();
        LanguageType language = mSharedPref.getDeviceLanguage();
        boolean enableVibrate = mSharedPref.isDeviceVibrationEnable();
        mMaxwellBLE.configSystemSetting(unitType, language, enableVibrate);
    }

    public void setDailyGoal() {
        int goal = mPD.getPersonGoal();
        GoalType goalType = mSharedPref.getDeviceGoalType();
        mMaxwellBLE.setGoal(goal, goalType, true);
    }

    public void setLinkLossIndicator(boolean enable) {
        // The out-of-range quiet window overrides the caller: inside it, the indicator is sent as
        // disabled even when enable is true.
        enable = isOutOfRangeNoDisturbing() ? false : enable;
        mMaxwellBLE.setLinkLossIndicator(enable);
    }

    public void enableSOS(boolean enable) {
        mMaxwellBLE.enableSOS(enable);
    }

    public void setAdvertisingAdditionalData(byte[] data) {
        mMaxwellBLE.setAdvertisingAdditionalData(data);
    }

    /**
     * Unlike connectDevice, this connects at once, with interval 0, and only when no link is open;
     * disabling also drops the current link.
     */
    public void enablePhoneConnection(boolean enable) {
        mMaxwellBLE.setAutoConnect(enable);
        if (enable) {
            if (!mMaxwellBLE.isConnected())
                mMaxwellBLE.connect(mPD.getTargetDeviceMac(), 0);
        } else {
            mMaxwellBLE.disconnect();
        }
    }

    public void setMissingCallNumber(int count, boolean vibration) {
        // Inside the incoming-call quiet window, the count is still sent but without vibration.
        vibration = isInComingCallNoDisturbing() ? false : vibration;
        mMaxwellBLE.setMissingCallNumber(count, vibration);
    }

    public void setUnreadMessageNumber(int count, boolean vibration) {
        // Uses the same incoming-call quiet window as missed calls.
        vibration = isInComingCallNoDisturbing() ? false : vibration;
        mMaxwellBLE.setUnreadMessageNumber(count, vibration);
    }

    /**
     * Inside the incoming-call quiet window, the number is not forwarded at all.
     */
    public void phoneNotification(String phoneNumber) {
        if (!isInComingCallNoDisturbing())
            mMaxwellBLE.phoneNotification(phoneNumber);
    }

    /**
     * Falls back to 0 when the wrapper is null, so setupDevicePowerWatch still sends a count.
     */
    private int getTotalMissedCall() {
        int count = 0;
        if (mPhNWrapper != null)
            count = mPhNWrapper.getCurrentMissedCall();
        return count;
    }

    private int getTotalMissedSMS() {
        int count = 0;
        if (mPhNWrapper != null)
            count = mPhNWrapper.getCurrentMissedSMS();
        return count;
    }

    /**
     * Returns false when the feature is off; otherwise it checks the stored start and end against
     * the current time.
     */
    private boolean isOutOfRangeNoDisturbing() {
        if (!mSharedPref.isOutOfRangeNoDisturbingEnable())
            return false;

        int startTime = mSharedPref.getOutOfRangeNoDisturbingStart();
        int endTime = mSharedPref.getOutOfRangeNoDisturbingEnd();

        return isNoDisturbingTime(startTime, endTime);
    }

    private boolean isInComingCallNoDisturbing() {
        if (!mSharedPref.isInComingCallNoDisturbingEnable())
            return false;

        int startTime = mSharedPref.getInComingCallNoDisturbingStart();
        int endTime = mSharedPref.getInComingCallNoDisturbingEnd();

        return isNoDisturbingTime(startTime, endTime);
    }

    /**
     * Times are minutes since midnight, as currentTime = hour*60+minute shows. Both bounds are
     * exclusive. With start 1320 (22:00) and end 420 (07:00) the window wraps, so 1410 (23:30) and
     * 419 (06:59) are inside, but 1320 itself is not. Equal start and end never match.
     */
    private boolean isNoDisturbingTime(int startTime, int endTime) {
        boolean result = false;
        // the period spans midnight when it starts later than it ends
        boolean isYesterday = (startTime > endTime) ? true : false;

        Calendar calNow = Calendar.getInstance();
        int h = calNow.get(Calendar.HOUR_OF_DAY);
        int m = calNow.get(Calendar.MINUTE);
        int currentTime = h * 60 + m;

        if (isYesterday) {
            if (currentTime > startTime || currentTime < endTime)
                result = true;
        } else {
            if (currentTime > startTime && currentTime < endTime)
                result = true;
        }
        return result;
    }

    /**
     * Splits minutes since midnight into hour and minute, so 450 gives 7:30.
     */
    private AlertTime getAlertTime(int time) {
        AlertTime alarmTime = new AlertTime();
        alarmTime.hour = (time / 60);
        alarmTime.minute = (time % 60);
        return alarmTime;
    }

    public void configAlertSetting() {
        int weeklyAlarmMask = mSharedPref.getDeviceWeeklyAlarmMask();
        AlertTime weeklyAlarmTime = getAlertTime(mSharedPref.getDeviceWeeklyAlarmTime());

        // Each of the three task alerts is read by index from a stored unix time, wrapped in
        // UtilCalendar and turned into a Date.
        UtilCalendar cal = new UtilCalendar(mSharedPref.getDeviceTaskAlertUnixTime(0));
        Date task1Date = new Date(cal.getTimeInMillis());
        cal = new UtilCalendar(mSharedPref.getDeviceTaskAlertUnixTime(1));
        Date task2Date = new Date(cal.getTimeInMillis());
        cal = new UtilCalendar(mSharedPref.getDeviceTaskAlertUnixTime(2));
        Date task3Date = new Date(cal.getTimeInMillis());

        boolean enableMoveAlert = mSharedPref.isDeviceMoveAlertEnable();
        AlertTime moveAlertTimeStart = getAlertTime(mSharedPref.getDeviceMoveAlertStart());
        AlertTime moveAlertTimeENd = getAlertTime(mSharedPref.getDeviceMoveAlertEnd());

        mMaxwellBLE.configAlertSetting(weeklyAlarmMask, weeklyAlarmTime, task1Date, task2Date, task3Date, enableMoveAlert, moveAlertTimeStart, moveAlertTimeENd);
    }

    /**
     * When the main screen is resumed, the SOS goes out over EventBus; otherwise MainActivity is
     * started with ACTION_SOS. FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that
     * is not an Activity.
     */
    private void triggerSOS() {
        if (MXWApp.isMainActivityResumed()) {
            EventBus.getDefault().post(new DeviceEvent(DeviceEvent.EventType.SOS));
        } else {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.setAction(ACTION_SOS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    private void startPhotoShare() {
        Intent intent = new Intent(mContext, PhotoShareActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Alerts only for the paired target address, only when out-of-range alerts are on, and only
     * when the time is outside the quiet window.
     */
    private void triggerOutOfRangeAlert(String mac) {
        String targetMac = mPD.getTargetDeviceMac();
        if (targetMac.equals(mac)) {
            if (mSharedPref.isDeviceOutOfRangeEnable() && !isOutOfRangeNoDisturbing()) {
                showPhoneAlert(PhoneAlertManager.AlertType.OUT_OF_RANGE);
            }
        }
    }

    /**
     * Maps the alert type to an event and a message. If the main screen is resumed, it posts the
     * event; otherwise it plays a ringtone for 10 seconds and shows a notification with the
     * message. A type not listed leaves both null.
     */
    private void showPhoneAlert(PhoneAlertManager.AlertType type) {
        DeviceEvent.EventType eventType = null;
        String message = null;
        switch (type) {
            case LOW_BATTERY:
                eventType = DeviceEvent.EventType.LowBattery;
                message = mContext.getString(R.string.dlg_bt_device_low_battery_title);
                break;
            case OUT_OF_RANGE:
                eventType = DeviceEvent.EventType.OutOfRange;
                message = mContext.getString(R.string.dlg_bt_device_out_of_range_alert_description_far);
                break;
            case FIND_PHONE:
                eventType = DeviceEvent.EventType.FindPhone;
                message = mContext.getString(R.string.dlg_bt_device_btn_pressed_find_phone_title);
                break;
        }

        if (MXWApp.isMainActivityResumed()) {
            EventBus.getDefault().post(new DeviceEvent(eventType));
        } else {
            mAlertManager.playRingtoneFor10Seconds();
            mAlertManager.showNotification(message);
        }
    }

    /*==================================================================================

    Override method

    ==================================================================================*/

    /* BTEventListener ==============================================================*/
    @Override
    public void onDeviceDiscover(MGPeripheral sender, AdvertisingData advertisingData) {
        return;
    }

    @Override
    public void onDeviceConnect(MGPeripheral sender) {
        UtilDBG.i("[TOBY] MXWApp > onDeviceConnect > sender : " + sender.getTargetAddress());

    }

    @Override
    public void onDeviceDisconnect(MGPeripheral sender, String mac, int status) {
        // Disconnects of an energy capsule raise no alert.
        if (!isEnergyCapsule(mac)) {
            // Only a disconnect with status 8 (link timeout) raises the out-of-range alert; any
            // other status passes silently.
            if (status == 8)
                triggerOutOfRangeAlert(mac);
        }
    }

    @Override
    public void onConnectTimeOut(MGPeripheral sender) {
        return;
    }

    @Override
    public void onScanDeviceNotFound(MGPeripheral sender) {
        return;
    }

    @Override
    public void onRssiUpdate(MGPeripheral sender, int rssi) {
        return;
    }

    @Override
    public void onDeviceReady(MGPeripheral sender) {
        // Only devices other than energy capsules get the settings push; capsules get nothing
        // here.
        if (!isEnergyCapsule(sender.getTargetAddress())) {
            setupDevicePowerWatch();
        }
    }

    /* MGActivityTrackerListener ==============================================================*/
    @Override
    public void onSmartKeyTrigger() {
        UtilDBG.i("[TOBY] MXWApp > onSmartKeyTrigger > isCameraVisible : " + MXWApp.isCameraVisible());
        // Checks are made in this order: an open camera takes the press as a camera trigger;
        // otherwise smart-key mode 2 opens photo sharing; otherwise, if find-phone is enabled, the
        // phone alert is shown. If none applies, the press is dropped.
        if (MXWApp.isCameraVisible())
            EventBus.getDefault().post(new DeviceEvent(DeviceEvent.EventType.CameraTrigger));
        else if (mSharedPref.getDeviceSmartKey() == 2)// remote camera: the next press is its shutter
            startPhotoShare();
        else if (mSharedPref.isFindPhoneEnable())
            showPhoneAlert(PhoneAlertManager.AlertType.FIND_PHONE);

    }

    @Override
    public void onSOSTrigger() {
        // This runs before the rate check, so the SOS notification stops even when isSOSTooFast
        // blocks triggerSOS.
        mMaxwellBLE.stopNotifyingSOS();
        if (!MXWApp.isSOSTooFast()) {
            UtilDBG.i("[TOBY] MXWApp > onSOSTrigger");
            triggerSOS();
        }
    }

    @Override
    public void onSyncFinish() {
        return;
    }

    @Override
    public void onSyncFail() {
        return;
    }

    @Override
    public void onSyncProgressUpdate(int progress, int total) {
        return;
    }

    /* AttributeListener ==============================================================*/
    @Override
    public void onAttributeRead(AttributeType attributeType, AttributeValue attributeValue) {
        UtilDBG.i("[TOBY] onAttributeRead > " + attributeType + " | " + attributeValue);
        // Hourly energy and steps reach the fitness listener only while one is set; otherwise they
        // are dropped.
        switch (attributeType) {
            case CURRENT_HOUR_ENERGY:
                if (mFitnessUpdateListener != null)
                    mFitnessUpdateListener.onMoveUpdate(attributeValue.toInt());
                break;
            case CURRENT_HOUR_STEP:
                if (mFitnessUpdateListener != null)
                    mFitnessUpdateListener.onStepUpdate(attributeValue.toInt());
                break;
            case BATTERY_LEVEL:
                // With threshold 20, the readings 25, 15, 12, 30, 18 alert at 15 and 18 only:
                // mIsLowBattery blocks 12, and 30 clears it. A reading of exactly 20 does not
                // count as low.
                int level = attributeValue.toInt();
                mSharedPref.setTargetDeviceBattery(level);
                if (level < LOW_BATTER_LEVEL) {
                    if (!mIsLowBattery)
                        showPhoneAlert(PhoneAlertManager.AlertType.LOW_BATTERY);
                    mIsLowBattery = true;
                } else
                    mIsLowBattery = false;
                break;
            case FW_REVISION:
                mDeviceHardware.FWRevision = attributeValue.toString();
                break;
            case HW_REVISION:
                mDeviceHardware.HWRevision = attributeValue.toString();
                break;
            case SW_REVISION:
                mDeviceHardware.SWRevision = attributeValue.toString();
                break;
            case SERIAL_NUMBER:
                mDeviceHardware.SerialNumber = attributeValue.toString();
                break;
            default:
                break;
        }

    }

    /* Internal Class ==============================================================*/
    public class DeviceHardware {
        public String FWRevision = "";
        public String HWRevision = "";
        public String SWRevision = "";
        public String SerialNumber = "";
    }

}
