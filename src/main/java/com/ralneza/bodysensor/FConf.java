/*
 * Builds the settings screen for the Bluetooth device, fills it from the DBProgramData singleton
 * and writes each user change back to it. When BleWrapper reports a connection, most changes are
 * also pushed to the device as a byte array. onCreateView looks up the views, attaches the
 * listeners and then calls updateUI, which reads every stored setting into the widgets;
 * MainActivity can call updateUI and updateBattery again later to refresh the screen. Rows open
 * their own dialogs, while switches, radio groups and the smart-key button act directly. The
 * connection-mode radio group is set 500 ms after the view is built, under the guard flag
 * mbInitializingRadGrpConnectionMode.
 */
package com.ralneza.bodysensor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.ralneza.bodysensor.dialogfragment.DFGoalSetting;
import com.ralneza.bodysensor.dialogfragment.DFProfile;
import com.ralneza.bodysensor.dialogfragment.DFSocialAccounts;
import com.ralneza.bodysensor.dialogfragment.DFTaskAlert;
import com.ralneza.bodysensor.util.UtilDBG;

import java.text.DecimalFormat;
import java.util.Calendar;

public class FConf extends Fragment {
	static int VIEW_CLICK_COUNT = 9;
	static View[] listViewClick = new View[VIEW_CLICK_COUNT];

	/**
	 * Taken from getActivity() in onCreateView, so the host activity must be a MainActivity; the
	 * listeners call its BLE timers, ringtone control and setting-buffer builders.
	 */
	MainActivity mMainActivity;

	DBProgramData mPD;
	TextView mTextBattery;
	private Switch mSwtOutOfRangeAlert, mSwtIncomingCallSmsNoti, mSwtMoveAlert;
	RadioGroup mRGUnit;
	private RadioGroup mRadGrpConnectionMode;
	private TextView mTxtPowerSavingTime, mTxtNoDisturbingTime,
			mTxtAlarmCurrentSetting, mTxtSmartKeyCurrentSetting,
			mTxtMoveAlertTime;
	private Button mBtnSmartKeyDo;

	/**
	 * True from the start of onCreateView until the delayed task posted by the first updateUI
	 * runs, so connection-mode changes in that window are neither stored nor acted on.
	 */
	private boolean mbInitializingRadGrpConnectionMode = false;

	private DecimalFormat mDfTwoIntDigit = new DecimalFormat("00");

	/**
	 * Created with the fragment and bound to the looper of the thread that constructs it; the
	 * delayed connection-mode restore in updateUI runs on it.
	 */
	private Handler mHandler = new Handler();

	private BleWrapper mBleWrapper;

	/**
	 * Each of these row views is compared by identity in mOnClickView, so a view gets its dialog
	 * only after onCreateView has assigned it and attached that listener.
	 */
	View mViewProfile, mViewGoalSetting, mViewShareToFB, mViewShareToWeibo,
			mViewCalendar, mViewPairADevice, mViewDeviceList,
			mViewResetDevice, mViewTutorial, mViewTrouble, mViewAbout,
			mViewOutOfRangeAlert, mViewIncomingCallSmsNoti, mViewConnectionMode,
			mViewSmartkeys, mViewTaskAlert, mViewAlarm, mViewMoveAlert;

	/**
	 * Shared click handler for all 18 rows, chosen by which field the clicked view is. Profile,
	 * goal setting, social accounts and task alert show their dialog with the one-argument
	 * showHelper and return at once. Every other row puts a dialog in dlg, which is shown at the
	 * end with showHelper(activity, false).
	 */
	View.OnClickListener mOnClickView = new View.OnClickListener() {

		@Override
		public void onClick(View vClick) {
			DFBase dlg = null;
			if (vClick == mViewProfile) {
				new DFProfile().showHelper(mMainActivity);
				return;
			} else if (vClick == mViewGoalSetting) {
				new DFGoalSetting().showHelper(mMainActivity);
				return;
			} else if (vClick == mViewShareToFB) {
				new DFSocialAccounts().showHelper(mMainActivity);
				return;
			} else if (vClick == mViewShareToWeibo) {
				dlg = new DFShareToWeibo();
			} else if (vClick == mViewCalendar) {
				dlg = new DFUserCalendar();
			} else if (vClick == mViewPairADevice) {
				dlg = new DFPairADevice();
			} else if (vClick == mViewDeviceList) {
				dlg = new DFDeviceList();
			} else if (vClick == mViewResetDevice) {
				// No focused device is stored as an empty address, and in that case the reset row
				// does nothing and no confirmation dialog opens.
				if (mPD.getPersonFocusEC().equals("")) {
					return;
				}
				DlgMessage dlgYN = new DlgMessage();
				dlgYN.setDialogMode(DlgMessage.DLGTYPE.YN_RESET);
				dlg = dlgYN;
			} else if (vClick == mViewTutorial) {
				dlg = new DFTutorial();
			} else if (vClick == mViewTrouble) {
				dlg = new DFTrouble();
			} else if (vClick == mViewAbout) {
				dlg = new DFAbout();
			} else if (vClick == mViewOutOfRangeAlert) {
				dlg = new DFOutOfRangeAlert();
			} else if (vClick == mViewIncomingCallSmsNoti) {
				dlg = new DFIncomingCallSmsNoti();
			} else if (vClick == mViewConnectionMode) {
				dlg = new DFConnectionMode();
			} else if (vClick == mViewSmartkeys) {
				dlg = new DFSmartKeys();
			} else if (vClick == mViewTaskAlert) {
				new DFTaskAlert().showHelper(mMainActivity);
				return;
			} else if (vClick == mViewAlarm) {
				dlg = new DFAlarm();
			} else if (vClick == mViewMoveAlert) {
				dlg = new DFMoveAlert();
			}
			// dlg stays null only when the clicked view matches none of the rows, for example if
			// this listener were attached to some other view; that case is just logged.
			if (dlg != null) {
				dlg.showHelper(mMainActivity, false);
			} else {
				UtilDBG.e("FConf, mOnClickView, unexpected");
			}
		}
	};

	/**
	 * Stores the connection mode (1 for auto, 0 for any other checked id). In auto mode it can
	 * also start a connection at once.
	 */
	private RadioGroup.OnCheckedChangeListener radGrpConnectionModeOnCheckedChange = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// ignore changes made while the initial state is being restored
			if (mbInitializingRadGrpConnectionMode)
				return;
			switch (checkedId) {
			case R.id.radBtnConnectionModeAuto:
				mPD.setBtDeviceConnectMode(1);

				String sDeviceAddr = mPD.getPersonFocusEC();
				// A connect job is started only when all of these hold: a device address is
				// focused, that device is a POWER_WATCH, it is not connected yet, and either
				// power-saving time is off or the current time is outside the power-saving window.
				if (sDeviceAddr != null && !sDeviceAddr.equals("")
						&& mPD.getDeviceInfoByAddress(sDeviceAddr)
								.getDeviceType() == BleDevice.DTYPE.POWER_WATCH) {
					if (!mBleWrapper.isECConnceted()) {
						if (!mPD.isPowerSavingTimeOn()
								|| (mPD.isPowerSavingTimeOn() && !mMainActivity
										.isNowInPowerSavingTime())) {
							mBleWrapper.doBleJob(BleWrapper.BLE_JOB_TYPE.CONNECT);
						}
					}
				}
				break;

			default:
				// Manual mode also cancels a scan in progress, so the device is not found and
				// connected after the user chose manual.
				mPD.setBtDeviceConnectMode(0);
				if (mMainActivity.mbIsSearchingBtDevice) {
					mBleWrapper.doBleJob(BleWrapper.BLE_JOB_TYPE.STOP_SCAN);
				}
				break;
			}
		}
	};

	/**
	 * Runs the action bound to the smart key: the camera and video modes open PhotoShareActivity,
	 * and FIND_PHONE sends a two-byte private setting, but only while connected. NONE does
	 * nothing; updateUI also hides the button in that mode.
	 */
	private View.OnClickListener btnSmartKeyDoOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (mPD.getPersonBtDeviceBtnPressedFunc()) {
			case NONE:
				break;
			case REMOTE_CAMERA:
			case REMOTE_VIDEO:
				startActivity(new Intent(mMainActivity, PhotoShareActivity.class));
				break;
			case FIND_PHONE:
				if (mBleWrapper.isECConnceted()) {
					byte[] byteArrValue = new byte[2];
					byteArrValue[0] = (byte) 8;
					byteArrValue[1] = (byte) 2;
					mBleWrapper.setBleDeviceMaxwellPrivateSetting(byteArrValue);
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Stores movement-alert mode 1 or 0. While connected, it rebuilds the 20-byte buffer that
	 * MainActivity fills for this setting and sends the whole buffer, so the device gets the
	 * current stored values, not just the new switch state.
	 */
	private CompoundButton.OnCheckedChangeListener swtMoveAlertOnCheckedChange = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton button, boolean on) {
			if (on) {
				mPD.setMovementAlertMode(1);
			} else {
				mPD.setMovementAlertMode(0);
			}
			
			if (mBleWrapper.isECConnceted()) {
				byte[] byteArrValue = new byte[20];
				mMainActivity.setupDataForWeeklyAlertTaskAlertMovementAlert(byteArrValue);
				mBleWrapper.setBleDeviceMaxwellPrivateSetting(byteArrValue);
			}
		}
	};

	/**
	 * The stored flag is written first, whatever the link state, so it takes effect on a later
	 * connection even if the device is offline now.
	 */
	private CompoundButton.OnCheckedChangeListener swtOutOfRangeAlertOnCheckedChange = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton button, boolean on) {
			mPD.setPersonBtDeviceOutOfRangeAlertOn(on);
			if (on) {
				if (mBleWrapper.isECConnceted()) {
					mBleWrapper.setBleDeviceLinkLossAlert(1);
					// RSSI monitoring starts only in NEAR mode and only while connected; in other
					// modes, link-loss alerting on the device is all that is enabled.
					if (mPD.getPersonBtDeviceOutOfRangeAlertMode() == MainActivity.BT_DEVICE_OUT_OF_RANGE_ALERT_MODE.NEAR) {
						mMainActivity.startTimerMonitorBtDeviceRssi();
					}
				}
			} else {
				if (mBleWrapper.isECConnceted()) {
					mBleWrapper.setBleDeviceLinkLossAlert(0);
					mMainActivity.stopTimerMonitorBtDeviceRssi();
				}
				// The out-of-range ringtone is stopped whether or not the device is connected, so
				// turning the switch off always silences an alert that is already playing.
				mMainActivity.stopPlayingRingtoneBtDeviceOutOfRangeAlert();
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener swtIncomingCallSmsNotiOnCheckedChange = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton button, boolean on) {
			mPD.setIncomingCallSmsNotificationOn(on);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		UtilDBG.logMethod();
		// Fragment, data store and BLE wrapper are fetched here, before any listener can run,
		// because every listener below uses these three fields.
		mMainActivity = (MainActivity) getActivity();
		mPD = DBProgramData.getInstance();
		mBleWrapper = BleWrapper.getInstance();

		View rootView = inflater.inflate(R.layout.fragment_conf, container,
				false);
		// Set before updateUI so that its first call delays the connection-mode check instead of
		// applying it at once.
		mbInitializingRadGrpConnectionMode = true;

		mViewProfile = rootView.findViewById(R.id.fcProfile);
		mViewGoalSetting = rootView.findViewById(R.id.fcGoalSetting);
		mViewShareToFB = rootView.findViewById(R.id.fcShareToFacebook);
		mViewShareToWeibo = rootView.findViewById(R.id.fcShareToWeibo);
		mViewCalendar = rootView.findViewById(R.id.fcUserCalendar);
		mViewPairADevice = rootView.findViewById(R.id.fcPairADevice);
		mViewDeviceList = rootView.findViewById(R.id.fcDeviceList);
		mViewResetDevice = rootView.findViewById(R.id.fcResetDevice);
		mViewTutorial = rootView.findViewById(R.id.fcTutorial);
		mViewTrouble = rootView.findViewById(R.id.fcTroubleShooting);
		mViewAbout = rootView.findViewById(R.id.fcAbout);
		mViewOutOfRangeAlert = (LinearLayout) rootView
				.findViewById(R.id.fcOutOfRangeAlert);
		mViewIncomingCallSmsNoti = (LinearLayout) rootView
				.findViewById(R.id.fcIncomingCallSmsNoti);
		mViewConnectionMode = (LinearLayout) rootView
				.findViewById(R.id.fcConnectionMode);
		mViewSmartkeys = (LinearLayout) rootView.findViewById(R.id.fcSmartKeys);
		mViewTaskAlert = (LinearLayout) rootView
				.findViewById(R.id.fcTaskAlert);
		mViewAlarm = (LinearLayout) rootView.findViewById(R.id.fcAlarm);
		mViewMoveAlert=(LinearLayout) rootView.findViewById(R.id.fcMoveAlert);

		// Row views found above are all passed to mOnClickView, which tells them apart by
		// reference.
		mViewProfile.setOnClickListener(mOnClickView);
		mViewGoalSetting.setOnClickListener(mOnClickView);
		mViewShareToFB.setOnClickListener(mOnClickView);
		mViewShareToWeibo.setOnClickListener(mOnClickView);
		mViewCalendar.setOnClickListener(mOnClickView);
		mViewPairADevice.setOnClickListener(mOnClickView);
		mViewDeviceList.setOnClickListener(mOnClickView);
		mViewResetDevice.setOnClickListener(mOnClickView);
		mViewTutorial.setOnClickListener(mOnClickView);
		mViewTrouble.setOnClickListener(mOnClickView);
		mViewAbout.setOnClickListener(mOnClickView);
		mViewOutOfRangeAlert.setOnClickListener(mOnClickView);
		mViewIncomingCallSmsNoti.setOnClickListener(mOnClickView);
		mViewConnectionMode.setOnClickListener(mOnClickView);
		mViewSmartkeys.setOnClickListener(mOnClickView);
		mViewTaskAlert.setOnClickListener(mOnClickView);
		mViewAlarm.setOnClickListener(mOnClickView);
		mViewMoveAlert.setOnClickListener(mOnClickView);

		mRGUnit = (RadioGroup) rootView.findViewById(R.id.fcRGUnit);
		// Unit radio is set from the stored unit (0 is metric, anything else imperial) before its
		// listener is attached, so this first check neither writes to the store nor sends anything
		// to the device.
		mRGUnit.check((mPD.getPersonUnit() == 0) ? R.id.fcBtnMetric
				: R.id.fcBtnImperial);
		mRGUnit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup rgMode, int iID) {
				switch (iID) {
				case R.id.fcBtnMetric:
					mPD.setPersonUnit(0);
					break;
				case R.id.fcBtnImperial:
					mPD.setPersonUnit(1);
					break;
				}
				// The unit, language and vibrator listeners all send one shared 6-byte buffer
				// built by MainActivity, so any one change re-sends all three settings together.
				if (mBleWrapper.isECConnceted()) {
					byte[] byteArrValue = new byte[6];
					mMainActivity
							.setupDataForBtDeviceUnitLanguageAndBuzzVibrater(byteArrValue);
					mBleWrapper.setBleDeviceMaxwellPrivateSetting(byteArrValue);
				}
			}
		});
		View viewUnit = rootView.findViewById(R.id.fcUnit);
		viewUnit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the unit row flips between the two buttons; check() then fires the
				// listener above, which stores and sends the new unit.
				mRGUnit.check((mRGUnit.getCheckedRadioButtonId() == R.id.fcBtnImperial) ? R.id.fcBtnMetric
						: R.id.fcBtnImperial);
			}
		});

		mTextBattery = (TextView) rootView.findViewById(R.id.fcTextBattery);
		// Called here, before the switches are looked up, because it uses only mTextBattery and
		// the data store.
		updateBattery();

		mSwtOutOfRangeAlert = (Switch) rootView
				.findViewById(R.id.swtOutOfRangeAlert);
		// Listeners are attached before updateUI runs, so a setChecked there that changes the
		// switch state goes through them. That call writes the same value back and can send it to
		// the device.
		mSwtOutOfRangeAlert
				.setOnCheckedChangeListener(swtOutOfRangeAlertOnCheckedChange);

		mSwtIncomingCallSmsNoti = (Switch) rootView
				.findViewById(R.id.swtIncomingCallSmsNoti);
		mSwtIncomingCallSmsNoti
				.setOnCheckedChangeListener(swtIncomingCallSmsNotiOnCheckedChange);

		mRadGrpConnectionMode = (RadioGroup) rootView
				.findViewById(R.id.radGrpConnectionMode);
		mRadGrpConnectionMode
				.setOnCheckedChangeListener(radGrpConnectionModeOnCheckedChange);

		mTxtPowerSavingTime = (TextView) rootView
				.findViewById(R.id.txtPowerSavingTime);
		mTxtNoDisturbingTime = (TextView) rootView
				.findViewById(R.id.txtNoDisturbingTime);

		mTxtSmartKeyCurrentSetting = (TextView) rootView
				.findViewById(R.id.txtSmartKeyCurrentSetting);
		mBtnSmartKeyDo = (Button) rootView.findViewById(R.id.btnSmartKeyDo);
		mBtnSmartKeyDo.setOnClickListener(btnSmartKeyDoOnClick);

		mTxtAlarmCurrentSetting = (TextView) rootView
				.findViewById(R.id.txtAlarmCurrentSetting);
		
		mSwtMoveAlert=(Switch) rootView.findViewById(R.id.swtMoveAlert);
		mSwtMoveAlert.setOnCheckedChangeListener(swtMoveAlertOnCheckedChange);
		mTxtMoveAlertTime=(TextView) rootView.findViewById(R.id.txtMoveAlertTime);

		RadioGroup radGrpLanguage = (RadioGroup) rootView
				.findViewById(R.id.radGrpLanguage);
		// Only the English mode selects the English button; any other stored language mode shows
		// the local button, and choosing local stores ZH_CN.
		radGrpLanguage
				.check(mPD.getPersonBtDeviceLanguageMode() == MainActivity.BT_DEVICE_LANGUAGE_MODE.ENGLISH ? R.id.radBtnLanguageEnglish
						: R.id.radBtnLanguageLocal);
		radGrpLanguage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radBtnLanguageLocal:
					mPD.setPersonBtDeviceLanguageMode(MainActivity.BT_DEVICE_LANGUAGE_MODE.ZH_CN);
					break;
				case R.id.radBtnLanguageEnglish:
					mPD.setPersonBtDeviceLanguageMode(MainActivity.BT_DEVICE_LANGUAGE_MODE.ENGLISH);
					break;
				}
				if (mBleWrapper.isECConnceted()) {
					byte[] byteArrValue = new byte[6];
					mMainActivity
							.setupDataForBtDeviceUnitLanguageAndBuzzVibrater(byteArrValue);
					mBleWrapper.setBleDeviceMaxwellPrivateSetting(byteArrValue);
				}
			}
		});

		final Switch swtVibratorOnOff = (Switch) rootView
				.findViewById(R.id.swtVibratorOnOff);
		// Switch is on for every stored mode except BUZZ_ONLY; it is set before its listener is
		// attached, so this initial state is not sent.
		swtVibratorOnOff
				.setChecked(mPD.getPersonBtDeviceBuzzVibraterMode() == MainActivity.BT_DEVICE_BUZZ_VIBRATER.BUZZ_ONLY ? false
						: true);
		swtVibratorOnOff
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton button,
							boolean on) {
						// Turning the switch on stores BUZZ_VIBRATER and off stores BUZZ_ONLY, the
						// same two values read back above.
						if (on) {
							mPD.setPersonBtDeviceBuzzVibraterMode(MainActivity.BT_DEVICE_BUZZ_VIBRATER.BUZZ_VIBRATER);
						} else {
							mPD.setPersonBtDeviceBuzzVibraterMode(MainActivity.BT_DEVICE_BUZZ_VIBRATER.BUZZ_ONLY);
						}
						if (mBleWrapper.isECConnceted()) {
							byte[] byteArrValue = new byte[6];
							mMainActivity
									.setupDataForBtDeviceUnitLanguageAndBuzzVibrater(byteArrValue);
							mBleWrapper
									.setBleDeviceMaxwellPrivateSetting(byteArrValue);
						}
					}
				});

		// Runs last so every widget it sets has been found; the listeners attached above see any
		// changes it makes.
		updateUI();

		return rootView;
	}

	/**
	 * Refreshes the battery label for the focused device. With no focused address (an empty
	 * string) the label is left as it was.
	 */
	public void updateBattery() {
		if (!mPD.getPersonFocusEC().equals("")) {
			ECInfo ec = mPD.getDeviceInfoByAddress(mPD.getPersonFocusEC());
			// map the raw battery reading to a percentage in steps of 10
			int iShow = (int) (((ec.getBattery() - 45.0) / 55.0) * 10 + 0.5) * 10;
			// Readings below 45 give a negative value that is clamped here. For example, a reading
			// of 72 gives (27/55)*10+0.5 = 5.41, truncated to 5, so 50%. A reading of 100 gives
			// 10.5, so 100%. A reading of 30 gives -2.23, truncated to -2 and so -20, which
			// becomes 0%.
			if(iShow<0)
				iShow=0;
			
			mTextBattery.setText(Integer.toString(iShow) + "%");
		}
	}

	/**
	 * Reads every stored setting back into the screen: switches, connection mode, power-saving and
	 * do-not-disturb windows, smart-key text, weekly alarm and movement-alert window. Can be
	 * called again after a dialog changes a stored value.
	 */
	public void updateUI() {
		mSwtOutOfRangeAlert.setChecked(mPD.isPersonBtDeviceOutOfRangeAlertOn());
		mSwtIncomingCallSmsNoti.setChecked(mPD
				.isIncomingCallSmsNotificationOn());
		// The first call after onCreateView posts the connection-mode check 500 ms later. The flag
		// is cleared before check(), so that check, if it changes the selection, reaches the
		// listener like a user choice. Later calls check at once, and RadioGroup fires the
		// listener only when the checked id changes.
		if (mbInitializingRadGrpConnectionMode) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mbInitializingRadGrpConnectionMode = false;
					mRadGrpConnectionMode
							.check(mPD.getBtDeviceConnectMode() == 0 ? R.id.radBtnConnectionModeManual
									: R.id.radBtnConnectionModeAuto);
				}
			}, 500);
		} else {
			mRadGrpConnectionMode
					.check(mPD.getBtDeviceConnectMode() == 0 ? R.id.radBtnConnectionModeManual
							: R.id.radBtnConnectionModeAuto);
		}

		// Start and end are stored as epoch milliseconds, and only hour, minute and AM/PM are
		// read, so the date part has no effect on the text. The label is followed by "start -
		// end", or by the Off string when the window is disabled.
		if (mPD.isPowerSavingTimeOn()) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(mPD.getPowerSavingTimeStart());
			// Calendar.HOUR runs 0–11 in the default time zone and hour 0 is shown as 12, so 13:05
			// shows "1:05 PM" and 12:00 shows "12:00 PM". Minutes are padded to two digits by the "00" format.
			String sTimeStart = String.valueOf(cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR)) + ":"
					+ mDfTwoIntDigit.format(cal.get(Calendar.MINUTE));
			switch (cal.get(Calendar.AM_PM)) {
			case Calendar.AM:
				sTimeStart += " " + getString(R.string.strAM);
				break;

			default:
				sTimeStart += " " + getString(R.string.strPM);
				break;
			}
			cal.setTimeInMillis(mPD.getPowerSavingTimeEnd());
			String sTimeEnd = String.valueOf(cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR)) + ":"
					+ mDfTwoIntDigit.format(cal.get(Calendar.MINUTE));
			switch (cal.get(Calendar.AM_PM)) {
			case Calendar.AM:
				sTimeEnd += " " + getString(R.string.strAM);
				break;

			default:
				sTimeEnd += " " + getString(R.string.strPM);
				break;
			}
			mTxtPowerSavingTime.setText(getString(R.string.df_power_saving_time)
					+ sTimeStart + " - " + sTimeEnd);
		} else {
			mTxtPowerSavingTime
					.setText(getString(R.string.df_power_saving_time)
							+ getString(R.string.strOff));
		}

		// Same 12-hour formatting as the power-saving window, applied to the do-not-disturb start
		// and end.
		if (mPD.isNoDisturbingOn()) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(mPD.getNoDisturbingTimeStart());
			String sTimeStart = String.valueOf(cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR)) + ":"
					+ mDfTwoIntDigit.format(cal.get(Calendar.MINUTE));
			switch (cal.get(Calendar.AM_PM)) {
			case Calendar.AM:
				sTimeStart += " " + getString(R.string.strAM);
				break;

			default:
				sTimeStart += " " + getString(R.string.strPM);
				break;
			}
			cal.setTimeInMillis(mPD.getNoDisturbingTimeEnd());
			String sTimeEnd = String.valueOf(cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR)) + ":"
					+ mDfTwoIntDigit.format(cal.get(Calendar.MINUTE));
			switch (cal.get(Calendar.AM_PM)) {
			case Calendar.AM:
				sTimeEnd += " " + getString(R.string.strAM);
				break;

			default:
				sTimeEnd += " " + getString(R.string.strPM);
				break;
			}
			mTxtNoDisturbingTime.setText(getString(R.string.df_no_disturbing_time)
					+ sTimeStart + " - " + sTimeEnd);
		} else {
			mTxtNoDisturbingTime
					.setText(getString(R.string.df_no_disturbing_time)
							+ getString(R.string.strOff));
		}

		// Sets the current smart-key text and the button label for the stored function. The
		// default case leaves both unchanged.
		switch (mPD.getPersonBtDeviceBtnPressedFunc()) {
		case REMOTE_CAMERA:
			mTxtSmartKeyCurrentSetting
					.setText(getString(R.string.fcSmartKeysCurrentSetting)
							+ getString(R.string.df_smart_keys_camera_remote));
			mBtnSmartKeyDo.setText(R.string.fcSmartKeysLaunch);
			mBtnSmartKeyDo.setVisibility(View.VISIBLE);
			break;
		case REMOTE_VIDEO:
			mTxtSmartKeyCurrentSetting
					.setText(getString(R.string.fcSmartKeysCurrentSetting)
							+ getString(R.string.df_smart_keys_video_remote));
			mBtnSmartKeyDo.setText(R.string.fcSmartKeysLaunch);
			mBtnSmartKeyDo.setVisibility(View.VISIBLE);
			break;
		case FIND_PHONE:
			mTxtSmartKeyCurrentSetting
					.setText(getString(R.string.fcSmartKeysCurrentSetting)
							+ getString(R.string.df_smart_keys_find_device));
			mBtnSmartKeyDo.setText(R.string.fcSmartKeysFind);
			mBtnSmartKeyDo.setVisibility(View.VISIBLE);
			break;
		case NONE:
			mTxtSmartKeyCurrentSetting
					.setText(getString(R.string.fcSmartKeysCurrentSetting)
							+ getString(R.string.df_smart_keys_none));
			mBtnSmartKeyDo.setText(R.string.df_smart_keys_none);
			// INVISIBLE rather than GONE keeps the button's space in the layout, so the row does
			// not shift when the mode changes.
			mBtnSmartKeyDo.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}

		// Weekly alarm time of day, formatted as 12-hour time like the windows above.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(mPD.getWeeklyAlertTimeOfDay());
		String sTime = String.valueOf(cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR)) + ":"
				+ mDfTwoIntDigit.format(cal.get(Calendar.MINUTE));
		switch (cal.get(Calendar.AM_PM)) {
		case Calendar.AM:
			sTime += " " + getString(R.string.strAM);
			break;

		default:
			sTime += " " + getString(R.string.strPM);
			break;
		}
		// Stored days form a bit mask; each weekday whose bit is fully set adds a space and its
		// short name, always in Sunday-to-Saturday order. A mask with only the Monday and Friday
		// bits gives the time, a comma, then the short Monday and Friday names.
		int iDayCombination = mPD.getWeeklyAlertDay();
		String sDayOfWeek = "";
		if ((MainActivity.DAYS_OF_WEEK.SUNDAY.getValue() & iDayCombination) == MainActivity.DAYS_OF_WEEK.SUNDAY
				.getValue()) {
			sDayOfWeek += " " + getString(R.string.strShortSunday);
		}
		if ((MainActivity.DAYS_OF_WEEK.MONDAY.getValue() & iDayCombination) == MainActivity.DAYS_OF_WEEK.MONDAY
				.getValue()) {
			sDayOfWeek += " " + getString(R.string.strShortMonday);
		}
		if ((MainActivity.DAYS_OF_WEEK.TUESDAY.getValue() & iDayCombination) == MainActivity.DAYS_OF_WEEK.TUESDAY
				.getValue()) {
			sDayOfWeek += " " + getString(R.string.strShortTuesday);
		}
		if ((MainActivity.DAYS_OF_WEEK.WEDNESDAY.getValue() & iDayCombination) == MainActivity.DAYS_OF_WEEK.WEDNESDAY
				.getValue()) {
			sDayOfWeek += " " + getString(R.string.strShortWednesday);
		}
		if ((MainActivity.DAYS_OF_WEEK.THURSDAY.getValue() & iDayCombination) == MainActivity.DAYS_OF_WEEK.THURSDAY
				.getValue()) {
			sDayOfWeek += " " + getString(R.string.strShortThursday);
		}
		if ((MainActivity.DAYS_OF_WEEK.FRIDAY.getValue() & iDayCombination) == MainActivity.DAYS_OF_WEEK.FRIDAY
				.getValue()) {
			sDayOfWeek += " " + getString(R.string.strShortFriday);
		}
		if ((MainActivity.DAYS_OF_WEEK.SATURDAY.getValue() & iDayCombination) == MainActivity.DAYS_OF_WEEK.SATURDAY
				.getValue()) {
			sDayOfWeek += " " + getString(R.string.strShortSaturday);
		}
		// A mask with none of the seven day bits set leaves sDayOfWeek empty, and the alarm is
		// shown as Off whatever time is stored.
		if (sDayOfWeek.equals("")) {
			mTxtAlarmCurrentSetting.setText(R.string.strOff);
		} else {
			mTxtAlarmCurrentSetting.setText(sTime + "," + sDayOfWeek);
		}

		// The switch is on only for mode exactly 1. If this changes its state,
		// swtMoveAlertOnCheckedChange runs, writes the same mode back and, while connected,
		// re-sends the 20-byte buffer.
		mSwtMoveAlert.setChecked(mPD.getMovementAlertMode()==1);
		// Movement-alert start and end are formatted like the other windows and shown whether or
		// not the switch is on, with no label or Off text.
		cal = Calendar.getInstance();
		cal.setTimeInMillis(mPD.getMovementAlertTimeStart());
		String sTimeStart = String.valueOf(cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR)) + ":"
				+ mDfTwoIntDigit.format(cal.get(Calendar.MINUTE));
		switch (cal.get(Calendar.AM_PM)) {
		case Calendar.AM:
			sTimeStart += " " + getString(R.string.strAM);
			break;

		default:
			sTimeStart += " " + getString(R.string.strPM);
			break;
		}
		cal.setTimeInMillis(mPD.getMovementAlertTimeEnd());
		String sTimeEnd = String.valueOf(cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR)) + ":"
				+ mDfTwoIntDigit.format(cal.get(Calendar.MINUTE));
		switch (cal.get(Calendar.AM_PM)) {
		case Calendar.AM:
			sTimeEnd += " " + getString(R.string.strAM);
			break;

		default:
			sTimeEnd += " " + getString(R.string.strPM);
			break;
		}
		mTxtMoveAlertTime.setText(sTimeStart+" - "+sTimeEnd);
	}

}
