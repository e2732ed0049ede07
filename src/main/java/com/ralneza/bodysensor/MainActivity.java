package com.ralneza.bodysensor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.ixvanix.bluetooth.activitytracker.FitnessType;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.DBUtils;
import com.ralneza.bodysensor.event.DeviceEvent;
import com.ralneza.bodysensor.fragment.FContainerFirst;
import com.ralneza.bodysensor.fragment.FTabHome;
import com.ralneza.bodysensor.fragment.FTabPlayground;
import com.ralneza.bodysensor.fragment.FTabTrend;
import com.ralneza.bodysensor.listener.OnActivityResultCallback;
import com.ralneza.bodysensor.listener.OnSyncDeviceListener;
import com.ralneza.bodysensor.sim.PhNWrapper;
import com.ralneza.bodysensor.social.FBAccessTokenKeeper;
import com.ralneza.bodysensor.social.WeiboAccessTokenKeeper;
import com.ralneza.bodysensor.util.UtilDBG;
import com.sina.weibo.sdk.openapi.PostAPI;
import com.sromku.simple.fb.SimpleFacebook;

import java.util.Calendar;

import de.greenrobot.event.EventBus;

/**
 * The launcher: the first-launch flow on first start, afterwards the tabs.
 */
public class MainActivity extends MXWActivity implements View.OnClickListener {

	private static final int[] TAB_IDS = {R.id.main_tab_home, R.id.main_tab_trend, R.id.main_tab_playground};

	private View mTabBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		startBandAlerts(savedInstanceState);
		mSyncTracker = new SyncActivityTracker(this);
		if (savedInstanceState != null)
			mRingtoneApplyTo = (RINGTONE_APPLY_TO) savedInstanceState.getSerializable(KEY_RINGTONE_APPLY_TO);

		mTabBar = findViewById(R.id.main_tab_bar);
		for (int id : TAB_IDS)
			findViewById(id).setOnClickListener(this);

		// A recreated activity gets its fragments back from the FragmentManager.
		if (savedInstanceState == null) {
			if (isFirstStart())
				showFirstStart();
			else
				showTabs();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MXWApp.setMainActivityResumed(true);
	}

	@Override
	protected void onPause() {
		MXWApp.setMainActivityResumed(false);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		selectTab(v.getId());
	}

	public boolean isFirstStart() {
		return SharedPrefWrapper.getInstance().isAppFirstStart();
	}

	private void showFirstStart() {
		mTabBar.setVisibility(View.GONE);
		getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new FContainerFirst()).commit();
	}

	/**
	 * The last step of the first-launch flow: from now on the app starts with the tabs.
	 */
	public void finishFirstStart() {
		SharedPrefWrapper.getInstance().setAppFirstStart(false);
		Fragment first = getSupportFragmentManager().findFragmentById(R.id.main_container);
		if (first instanceof FContainerFirst)
			getSupportFragmentManager().beginTransaction().remove(first).commit();
		showTabs();
	}

	/**
	 * Whether bs.db still waits for its upgrade to DBUtils.VERSION (DBProgramData upgrades it when
	 * the app opens it).
	 */
	public boolean needUpgradDB() {
		return DBProgramData.getInstance().getReadableDatabase().needUpgrade(DBUtils.VERSION);
	}

	private void showTabs() {
		mTabBar.setVisibility(View.VISIBLE);
		selectTab(R.id.main_tab_home);
	}

	/**
	 * Each tab is a new fragment that replaces the previous one, so a tab's view lives only while
	 * the tab is shown.
	 */
	private void selectTab(int tabId) {
		for (int id : TAB_IDS)
			findViewById(id).setSelected(id == tabId);

		Fragment tab = newTab(tabId);
		if (tab != null)
			getSupportFragmentManager().beginTransaction().replace(R.id.main_container, tab).commit();
	}

	private Fragment newTab(int tabId) {
		switch (tabId) {
			case R.id.main_tab_home:
				return new FTabHome();
			case R.id.main_tab_trend:
				return new FTabTrend();
			case R.id.main_tab_playground:
				return new FTabPlayground();
			default:
				return null;
		}
	}

	// Social accounts and posting ========================================
	public enum ShareType { UNKNOWN, FACEBOOK, WEIBO }

	private OnActivityResultCallback mActivityResultCallback = null;

	/**
	 * One callback at a time (the social accounts page, for the Weibo sign-in); null clears it.
	 */
	public void setOnActivityResultListener(OnActivityResultCallback callback) {
		mActivityResultCallback = callback;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_RINGTONE && resultCode == RESULT_OK)
			onRingtonePicked((Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI));
		if (mActivityResultCallback != null)
			mActivityResultCallback.onResult(requestCode, resultCode, data);
	}

	/**
	 * Facebook is linked while its token is kept.
	 */
	public boolean isFBLogined() {
		return !TextUtils.isEmpty(FBAccessTokenKeeper.getAccessToken());
	}

	/**
	 * Posts the image and text with the linked account of that type.
	 */
	public void performPublish(ShareType type, Bitmap image, String text) {
		switch (type) {
			case FACEBOOK:
				SimpleFacebook.getInstance(this).publish(text, image);
				break;
			case WEIBO:
				new PostAPI(WeiboAccessTokenKeeper.readAccessToken()).post(text, image);
				break;
			default:
				UtilDBG.e("performPublish, unexpected type " + type);
				break;
		}
	}

	// Playground: fitness ========================================
	private static final int FITNESS_READ_INTERVAL = 1000;// in milliseconds

	private final Handler mFitnessHandler = new Handler();

	// The band reports its counts only when asked: BleDeviceModel hands each reading to the
	// fitness listener (DFFitness) while one is set.
	private final Runnable mFitnessRead = new Runnable() {
		@Override
		public void run() {
			MGActivityTracker.getInstance(MainActivity.this).readCurrentHourlyActivityData();
			mFitnessHandler.postDelayed(this, FITNESS_READ_INTERVAL);
		}
	};

	/**
	 * The playground tab is shown: the band's current-hour counts are read every second.
	 */
	public void prepareFitness() {
		mFitnessHandler.removeCallbacks(mFitnessRead);
		mFitnessHandler.post(mFitnessRead);
	}

	/**
	 * The playground tab is gone: the reads stop and the band leaves fitness mode.
	 */
	public void finishFitness() {
		mFitnessHandler.removeCallbacks(mFitnessRead);
		MGActivityTracker.getInstance(this).configFitnessFilter(FitnessType.UNKNOWN);
	}

	// Band alerts ========================================
	/**
	 * The band's alerts show here while this activity lives. BleDeviceModel posts them as events
	 * while it is resumed; otherwise an SOS starts it with ACTION_SOS (onNewIntent once it exists).
	 */
	private void startBandAlerts(Bundle savedInstanceState) {
		EventBus.getDefault().register(this);
		// A recreated activity showed its start intent's SOS before.
		if (savedInstanceState == null)
			showSOSIfAsked(getIntent());
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		mSyncTracker.release();
		mFitnessHandler.removeCallbacks(mFitnessRead);
		mHandlerA.removeCallbacksAndMessages(null);
		setAlarmTimer(false, false);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showSOSIfAsked(intent);
	}

	private void showSOSIfAsked(Intent intent) {
		if (BleDeviceModel.ACTION_SOS.equals(intent.getAction()))
			showSOS();
	}

	private void showSOS() {
		PhoneAlertManager.getInstance().showSOSDialog(this, getString(R.string.dlg_sos_des));
	}

	public void onEventMainThread(DeviceEvent event) {
		PhoneAlertManager alertManager = PhoneAlertManager.getInstance();
		switch (event.getType()) {
			case SOS:
				showSOS();
				break;
			case FindPhone:
				alertManager.showAlertDialog(this, PhoneAlertManager.AlertType.FIND_PHONE);
				break;
			case OutOfRange:
				alertManager.showAlertDialog(this, PhoneAlertManager.AlertType.OUT_OF_RANGE);
				break;
			case LowBattery:
				alertManager.showAlertDialog(this, PhoneAlertManager.AlertType.LOW_BATTERY);
				break;
			default:
				// CameraTrigger is the camera screen's.
				break;
		}
	}

	// Home: sync ========================================
	private SyncActivityTracker mSyncTracker = null;
	// The sync ring's percentage, kept while the home tab's view comes and goes.
	private float mSyncProgress = 100;

	/**
	 * Syncs the target band, connecting it first if needed; the home tab shows the progress.
	 */
	public void triggerDeviceSync() {
		mSyncTracker.sync();
	}

	public boolean isSyncing() {
		return mSyncTracker.isSyncing();
	}

	/**
	 * 100 while no sync runs, which hides the home tab's sync ring.
	 */
	public float getSyncProgress() {
		return isSyncing() ? mSyncProgress : 100;
	}

	public void setSyncProgress(float progress) {
		mSyncProgress = progress;
	}

	/**
	 * One listener at a time for the band's connection and sync events; null clears it.
	 */
	public void setOnSyncDeviceListener(OnSyncDeviceListener listener) {
		mSyncTracker.setOnSyncDeviceListener(listener);
	}

	/**
	 * One listener at a time for the look of a running sync; null clears it.
	 */
	public void setOnDeviceSyncListener(SyncActivityTracker.OnDeviceSyncListener listener) {
		mSyncTracker.setOnDeviceSyncListener(listener);
	}

	/**
	 * GroupModeActivity goes on top; switching back there finishes it and shows the tabs again.
	 */
	public void switchToGroupMode() {
		startActivity(new Intent(this, GroupModeActivity.class));
	}

	// Generation A pages ========================================
	// The older pages (FHome and its dialogs on the root DFBase) call their host here. They keep
	// their settings in the root DBProgramData and drive the band through A's BleWrapper; no
	// screen of the program opens them.

	public enum PERSONAL_GOAL_TYPE {
		ENERGY(0), STEP(1);

		private final int mValue;

		PERSONAL_GOAL_TYPE(int value) {
			mValue = value;
		}

		public int getValue() {
			return mValue;
		}
	}

	/**
	 * One bit each, as the band's weekly alarm takes them.
	 */
	public enum DAYS_OF_WEEK {
		SUNDAY(0x01), MONDAY(0x02), TUESDAY(0x04), WEDNESDAY(0x08), THURSDAY(0x10), FRIDAY(0x20), SATURDAY(0x40);

		private final int mValue;

		DAYS_OF_WEEK(int value) {
			mValue = value;
		}

		public int getValue() {
			return mValue;
		}
	}

	public enum BT_DEVICE_STATUS { SEARCHING, CONNECTED, DISCONNECTED, JUST_SHOW_OR_HIDE_BTN }

	public enum BT_DEVICE_OUT_OF_RANGE_ALERT_MODE { NEAR, FAR }

	public enum BT_DEVICE_BUTTON_PRESSED_FUNCTION { NONE, REMOTE_CAMERA, REMOTE_VIDEO, FIND_PHONE }

	public enum BT_DEVICE_LANGUAGE_MODE { ENGLISH, ZH_CN, ZH_TW }

	public enum BT_DEVICE_BUZZ_VIBRATER { BUZZ_ONLY, VIBRATER_ONLY, BUZZ_VIBRATER }

	public enum RINGTONE_APPLY_TO { BT_DEVICE_OUT_OF_RANGE_ALERT, BT_DEVICE_BUTTON_PRESSED_FIND_PHONE }

	// What A's BleWrapper and pages tell each other of the band.
	public boolean mbPairConnect = false;
	public boolean mbConnectTheDeviceFirstTime = false;
	public boolean mbIsSearchingBtDevice = false;
	public boolean mbNoAlertWhenDisconnected = false;
	public boolean mbIsEnablingBtDeviceFunction = false;
	public boolean mbDisconnDeviceByUser = false;

	/**
	 * The page of that class among this activity's fragments, or null.
	 */
	private <T extends Fragment> T findPage(Class<T> page) {
		for (Fragment f : getSupportFragmentManager().getFragments())
			if (page.isInstance(f))
				return page.cast(f);
		return null;
	}

	/**
	 * Dialogs stack; none can be shown once the state is saved.
	 */
	public boolean canPopupNewDialog() {
		return !getSupportFragmentManager().isStateSaved();
	}

	/**
	 * A dialog saved its data: the pages show it.
	 */
	public void dialogSaving(DFBase.DLGID id) {
		updateFHomeUI();
		updateFConfUI();
	}

	public void dialogClosing(DFBase.DLGID id) {
		// The fragment manager keeps which dialogs are open; nothing else follows a closing one.
	}

	public void updateFHomeUI() {
		FHome home = findPage(FHome.class);
		if (home != null)
			home.updateView();
	}

	public void updateFConfUI() {
		FConf conf = findPage(FConf.class);
		if (conf != null)
			conf.updateUI();
	}

	public void updateFHomeBtnConnectDisconnectBTDevice(BT_DEVICE_STATUS status) {
		FHome home = findPage(FHome.class);
		if (home != null)
			home.updateBtnConnectDisconnectBTDevice(status);
	}

	public void blinkFHomeDeviceIcon() {
		FHome home = findPage(FHome.class);
		if (home != null)
			home.blinkDeviceIcon();
	}

	public boolean isClickFast(View v) {
		return MXWApp.isClickFast(v);
	}

	/**
	 * A band is followed, A's BleWrapper runs, and it is not the power-saving time.
	 */
	public boolean canBleConnect() {
		return !com.ralneza.bodysensor.DBProgramData.getInstance().getPersonFocusEC().equals("")
				&& BleWrapper.getInstance() != null && !isNowInPowerSavingTime();
	}

	/**
	 * Stops a running sync, or syncs: on the open link, or connecting first and closing after.
	 */
	public void bleSyncToggle() {
		BleWrapper wrapper = BleWrapper.getInstance();
		if (wrapper.isECConnceted() && wrapper.isSyncingDataWithDevice())
			wrapper.syncStop();
		else
			wrapper.doBleJob(wrapper.isECConnceted() ? BleWrapper.BLE_JOB_TYPE.SYNCDATA
					: BleWrapper.BLE_JOB_TYPE.CONNECT_SYNCDATA_DISCONNECT);
	}

	/**
	 * Whether now lies in the power-saving time when it is on, from its start to its end, which
	 * may be past midnight.
	 */
	public boolean isNowInPowerSavingTime() {
		com.ralneza.bodysensor.DBProgramData pd = com.ralneza.bodysensor.DBProgramData.getInstance();
		if (!pd.isPowerSavingTimeOn())
			return false;
		int start = getMinuteOfDay(pd.getPowerSavingTimeStart());
		int end = getMinuteOfDay(pd.getPowerSavingTimeEnd());
		int now = getMinuteOfDay(System.currentTimeMillis());
		return start <= end ? (now >= start && now < end) : (now >= start || now < end);
	}

	private static int getMinuteOfDay(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	/**
	 * The band reminds of the phone's missed calls and unread messages.
	 */
	public void rememberMissedCallAndSms() {
		BleWrapper wrapper = BleWrapper.getInstance();
		PhNWrapper phN = PhNWrapper.getInstance();
		wrapper.missedCall(phN.getCurrentMissedCall());
		wrapper.missedSMS(phN.getCurrentMissedSMS());
	}

	public void blePairStart() {
		BleWrapper.getInstance().pairStart();
	}

	public void blePairStop() {
		BleWrapper.getInstance().pairStop();
	}

	public void blePairAgain() {
		BleWrapper.getInstance().pairAgain();
	}

	public void blePairConnect(String strAddress) {
		BleWrapper.getInstance().pairConnect(strAddress);
	}

	/**
	 * Resets the band to its factory settings: on the open link, or connecting first.
	 */
	public void bleResetStart() {
		BleWrapper wrapper = BleWrapper.getInstance();
		wrapper.doBleJob(wrapper.isECConnceted() ? BleWrapper.BLE_JOB_TYPE.RESETDEVICE
				: BleWrapper.BLE_JOB_TYPE.CONNECT_RESETDEVICE_DISCONNECT);
	}

	// A's timers: the power-saving time, the band's distance, the sleep alarm.
	private static final int RSSI_READ_INTERVAL = 1000;// in milliseconds
	private static final long DAY = 24 * 60 * 60 * 1000L;// in milliseconds

	private final Handler mHandlerA = new Handler();

	/**
	 * The power-saving time begins: the band's link is dropped, or its search stopped. Again a
	 * day later.
	 */
	private final Runnable mPowerSavingStart = new Runnable() {
		@Override
		public void run() {
			BleWrapper wrapper = BleWrapper.getInstance();
			if (mbIsSearchingBtDevice)
				wrapper.doBleJob(BleWrapper.BLE_JOB_TYPE.STOP_SCAN);
			else if (wrapper.isECConnceted())
				wrapper.doBleJob(BleWrapper.BLE_JOB_TYPE.DISCONNECT);
			mHandlerA.postDelayed(this, DAY);
		}
	};

	/**
	 * The power-saving time ends: a watch that connects by itself is connected. Again a day later.
	 */
	private final Runnable mPowerSavingEnd = new Runnable() {
		@Override
		public void run() {
			com.ralneza.bodysensor.DBProgramData pd = com.ralneza.bodysensor.DBProgramData.getInstance();
			BleWrapper wrapper = BleWrapper.getInstance();
			if (pd.getDeviceInfoByAddress(pd.getPersonFocusEC()).getDeviceType() == BleDevice.DTYPE.POWER_WATCH
					&& pd.getBtDeviceConnectMode() == 1 && !mbIsSearchingBtDevice && !wrapper.isECConnceted())
				wrapper.doBleJob(BleWrapper.BLE_JOB_TYPE.CONNECT);
			mHandlerA.postDelayed(this, DAY);
		}
	};

	public void enablePowerSavingTime() {
		disablePowerSavingTime();
		com.ralneza.bodysensor.DBProgramData pd = com.ralneza.bodysensor.DBProgramData.getInstance();
		mHandlerA.postDelayed(mPowerSavingStart, getDelayUntil(pd.getPowerSavingTimeStart()));
		mHandlerA.postDelayed(mPowerSavingEnd, getDelayUntil(pd.getPowerSavingTimeEnd()));
	}

	public void disablePowerSavingTime() {
		mHandlerA.removeCallbacks(mPowerSavingStart);
		mHandlerA.removeCallbacks(mPowerSavingEnd);
	}

	/**
	 * Milliseconds until the next time of day of that moment.
	 */
	private static long getDelayUntil(long millis) {
		return getDelayUntilMinute(getMinuteOfDay(millis));
	}

	/**
	 * Milliseconds until the next time the clock shows that minute of the day.
	 */
	private static long getDelayUntilMinute(int minute) {
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, minute / 60);
		at.set(Calendar.MINUTE, minute % 60);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		if (at.getTimeInMillis() <= System.currentTimeMillis())
			at.add(Calendar.DATE, 1);
		return at.getTimeInMillis() - System.currentTimeMillis();
	}

	// The band's distance is read every second; A's BleWrapper reports each reading.
	private final Runnable mRssiRead = new Runnable() {
		@Override
		public void run() {
			BleWrapper.getInstance().readRemoteRssi();
			mHandlerA.postDelayed(this, RSSI_READ_INTERVAL);
		}
	};

	public void startTimerMonitorBtDeviceRssi() {
		mHandlerA.removeCallbacks(mRssiRead);
		mHandlerA.post(mRssiRead);
	}

	public void stopTimerMonitorBtDeviceRssi() {
		mHandlerA.removeCallbacks(mRssiRead);
	}

	// The out-of-range alert's sound. A's BleWrapper reports the band's distance to a Handler
	// (message 403) that nothing sets, so nothing here starts it yet.
	private Ringtone mRingtoneBtDeviceOutOfRangeAlert = null;

	public void stopPlayingRingtoneBtDeviceOutOfRangeAlert() {
		if (mRingtoneBtDeviceOutOfRangeAlert != null && mRingtoneBtDeviceOutOfRangeAlert.isPlaying())
			mRingtoneBtDeviceOutOfRangeAlert.stop();
	}

	private static final int REQUEST_RINGTONE = 10002;
	private static final String KEY_RINGTONE_APPLY_TO = "ringtone_apply_to";
	private RINGTONE_APPLY_TO mRingtoneApplyTo = null;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(KEY_RINGTONE_APPLY_TO, mRingtoneApplyTo);
	}

	/**
	 * The phone's ringtone picker; the pick is kept for that alert and its open dialog shows it.
	 */
	public void showRingtonePickerDlg(RINGTONE_APPLY_TO applyTo) {
		mRingtoneApplyTo = applyTo;
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
		startActivityForResult(intent, REQUEST_RINGTONE);
	}

	/**
	 * @param uri null when "silent" was picked: the alert keeps its sound
	 */
	private void onRingtonePicked(Uri uri) {
		if (uri == null)
			return;
		com.ralneza.bodysensor.DBProgramData pd = com.ralneza.bodysensor.DBProgramData.getInstance();
		if (mRingtoneApplyTo == RINGTONE_APPLY_TO.BT_DEVICE_OUT_OF_RANGE_ALERT) {
			pd.setPersonBtDeviceOutOfRangeAlertRingtoneUri(uri.toString());
			DFOutOfRangeAlert dialog = (DFOutOfRangeAlert) getSupportFragmentManager()
					.findFragmentByTag(DFBase.DLGID.OUT_OF_RANGE_ALERT.toString());
			if (dialog != null)
				dialog.updateUI();
		} else {
			pd.setPersonBtDeviceBtnPressedFindPhoneRingtoneUri(uri.toString());
			DFSmartKeys dialog = (DFSmartKeys) getSupportFragmentManager()
					.findFragmentByTag(DFBase.DLGID.SMART_KEYS.toString());
			if (dialog != null)
				dialog.updateUI();
		}
	}

	/**
	 * The band's unit, language and buzzer or vibration, as SetUnitLanguageCommand lays them out:
	 * 02 00 3F unit language mode.
	 */
	public void setupDataForBtDeviceUnitLanguageAndBuzzVibrater(byte[] frame) {
		com.ralneza.bodysensor.DBProgramData pd = com.ralneza.bodysensor.DBProgramData.getInstance();
		frame[0] = 0x02;
		frame[1] = 0x00;
		frame[2] = 0x3F;
		frame[3] = (byte) pd.getPersonUnit();
		frame[4] = (byte) pd.getPersonBtDeviceLanguageMode().ordinal();
		frame[5] = (byte) pd.getPersonBtDeviceBuzzVibraterMode().ordinal();
	}

	/**
	 * The band's weekly alarm, its three task alerts (kept where dialogfragment.DFTaskAlert keeps
	 * them) and its movement alert, as SetAlertScheduleCommand lays them out.
	 */
	public void setupDataForWeeklyAlertTaskAlertMovementAlert(byte[] frame) {
		com.ralneza.bodysensor.DBProgramData pd = com.ralneza.bodysensor.DBProgramData.getInstance();
		SharedPrefWrapper pref = SharedPrefWrapper.getInstance();
		frame[0] = 0x06;
		int minute = getMinuteOfDay(pd.getWeeklyAlertTimeOfDay());
		frame[1] = (byte) (minute / 60);
		frame[2] = (byte) (minute % 60);
		frame[3] = (byte) pd.getWeeklyAlertDay();
		for (int i = 0; i < 3; i++)
			System.arraycopy(new UtilCalendar(pref.getDeviceTaskAlertUnixTime(i), null).getBSTime(4), 0, frame, 4 + 4 * i, 4);
		minute = getMinuteOfDay(pd.getMovementAlertTimeStart());
		frame[16] = (byte) ((pd.getMovementAlertMode() == 1 ? 0x80 : 0) | (minute / 60 & 0x1F));
		frame[17] = (byte) (minute % 60);
		minute = getMinuteOfDay(pd.getMovementAlertTimeEnd());
		frame[18] = (byte) (minute / 60);
		frame[19] = (byte) (minute % 60);
	}

	// The sleep alarm's sound while it rings.
	private MediaPlayer mAlarmPlayer = null;

	/**
	 * The sleep alarm rings: its sound plays and the alarm's message asks to stop or snooze.
	 */
	private final Runnable mAlarmRing = new Runnable() {
		@Override
		public void run() {
			String sound = com.ralneza.bodysensor.DBProgramData.getInstance().getPersonAlarmSound();
			for (int i = 0; i < DFSleepSound.listSoundName.length; i++)
				if (DFSleepSound.listSoundName[i].equals(sound))
					mAlarmPlayer = MediaPlayer.create(MainActivity.this, DFSleepSound.listRawId[i]);
			if (mAlarmPlayer != null) {
				mAlarmPlayer.setLooping(true);
				mAlarmPlayer.start();
			}
			DlgMessage dlg = new DlgMessage();
			dlg.setDialogMode(DlgMessage.DLGTYPE.YN_ALARM);
			dlg.showHelper(MainActivity.this, true);
		}
	};

	/**
	 * Sets the sleep alarm: at the alarm's next time, or a snooze interval from now; false takes
	 * it away. A ringing alarm stops either way.
	 */
	public void setAlarmTimer(boolean enable, boolean snooze) {
		mHandlerA.removeCallbacks(mAlarmRing);
		if (mAlarmPlayer != null) {
			mAlarmPlayer.release();
			mAlarmPlayer = null;
		}
		if (!enable)
			return;
		com.ralneza.bodysensor.DBProgramData pd = com.ralneza.bodysensor.DBProgramData.getInstance();
		long delay;
		if (snooze) {
			delay = pd.getPersonSnoozeInterval() * 60 * 1000L;
		} else {
			delay = getDelayUntilMinute(pd.getPersonAlarmTimeH() * 60 + pd.getPersonAlarmTimeM());
		}
		mHandlerA.postDelayed(mAlarmRing, delay);
	}

	public boolean isFBSessionOpen() {
		return isFBLogined();
	}

	public void performWeiBoPublish(Bitmap image, String text) {
		performPublish(ShareType.WEIBO, image, text);
	}
}
