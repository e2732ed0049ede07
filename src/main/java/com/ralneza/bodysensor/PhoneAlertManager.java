/*
 * Raises phone-side alerts: the default alarm ringtone, a status-bar notification that opens
 * MainActivity, and one modal dialog at a time. A single instance, created by initInstance and
 * returned by getInstance, holds the dialog and the ringtone. A handler stops the ringtone or
 * closes the dialog after DELAY_STOP_ALERT. Closing the dialog also stops the ringtone and clears
 * the field, so another dialog can open.
 */
package com.ralneza.bodysensor;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ralneza.bodysensor.ui.WarningUtil;

public class PhoneAlertManager {

	/**
	 * Null until initInstance runs, so getInstance returns null before that.
	 */
	private static PhoneAlertManager sManager;
	public static final int NOTIFICATION_ALERT = 500;
	/**
	 * Milliseconds: 10000 gives ten seconds before the ringtone stops or the dialog closes.
	 */
	public static final int DELAY_STOP_ALERT = 10000;

	public enum AlertType {
		LOW_BATTERY, OUT_OF_RANGE, FIND_PHONE,
	}

	private Context mContext;
	/**
	 * Used only for delayed runnables, which run on the looper of the thread that built the
	 * manager.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * Non-null while a dialog is shown; the typed showAlertDialog checks it so only one dialog
	 * opens at a time.
	 */
	private Dialog mAlertDialog;
	private Ringtone mRingtone;
	private Runnable mRunnableCancelDialog = new Runnable() {
		@Override
		public void run() {
			cancelAlertDialog();
		}
	};
	private Runnable mRunnableStopRingtone = new Runnable() {
		@Override
		public void run() {
			stopRingtone();
		}
	};

	private PhoneAlertManager(Context context) {
		// Keeps the application context so the long-lived singleton does not hold on to an
		// activity.
		mContext = context.getApplicationContext();

		mRingtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
	}

	/**
	 * Later calls are ignored, so the context from the first call is kept.
	 */
	public static void initInstance(Context context) {
		if (sManager == null) {
			sManager = new PhoneAlertManager(context);
		}
	}

	public static PhoneAlertManager getInstance() {
		return sManager;
	}

	private void stopRingtone() {

		// Checked first because several paths call this, often when nothing is playing.
		if (mRingtone.isPlaying()) {
			mRingtone.stop();
		}
	}

	public void playRingtoneFor10Seconds() {
		mRingtone.play();
		mHandler.postDelayed(mRunnableStopRingtone, DELAY_STOP_ALERT);
	}

	public void showNotification(String text) {
		Intent intent = new Intent(mContext, MainActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		// NOTIFICATION_ALERT is both the request code and the notification id, so each new alert
		// replaces the previous one instead of stacking.
		PendingIntent penIt = PendingIntent.getActivity(mContext, NOTIFICATION_ALERT, intent, Intent.FLAG_ACTIVITY_NEW_TASK);

		Notification noti = new Notification.Builder(mContext)
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker(text)
				.setContentTitle(mContext.getString(R.string.app_name))
				.setContentText(text)
				.setContentIntent(penIt)
				.build();
		NotificationManager notiMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notiMgr.notify(NOTIFICATION_ALERT, noti);
	}

	public void cancelNotification() {
		NotificationManager notiMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notiMgr.cancel(NOTIFICATION_ALERT);
		// Dismissing the notification also silences any alert that is still ringing.
		stopRingtone();
	}

	private void cancelAlertDialog() {
		// Removing the pending timeout first means a manual close is not followed by a delayed
		// close of a later dialog.
		if (mAlertDialog != null) {
			// cancel runnable
			mHandler.removeCallbacks(mRunnableCancelDialog);

			// cancel ringtone
			stopRingtone();

			mAlertDialog.dismiss();
			// Clearing the field lets the next typed showAlertDialog call open a new dialog.
			mAlertDialog = null;
		}
	}

	private void showLowBatteryDialog(Activity activity) {
		String titleText = mContext.getString(R.string.dlg_bt_device_low_battery_title);
		String desText = mContext.getString(R.string.dlg_low_battery_des);
		showAlertDialog(activity, titleText, desText);
	}

	private void showOutOfRangeDialog(Activity activity) {
		String titleText = mContext.getString(R.string.dlg_bt_device_out_of_range_alert_title);
		String desText = mContext.getString(R.string.dlg_bt_device_out_of_range_alert_description_far);
		showAlertDialog(activity, titleText, desText);
	}
	private void showFindPhoneDialog(Activity activity) {
		mAlertDialog = new Dialog(activity, R.style.dlg_full_screen_bb);

		// Not cancelable, so only the button or the timed cancel closes it.
		mAlertDialog.setCancelable(false);
		// Window features must be requested before setContentView.
		mAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mAlertDialog.setContentView(R.layout.dlg_find_phone);

		// set action
		Button btnStopAlert = (Button) mAlertDialog.findViewById(R.id.btnOK);
		btnStopAlert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelAlertDialog();
			}
		});

		mAlertDialog.show();
	}

	public void showSOSDialog(Activity activity, String sosMessage) {

		// An SOS replaces any open dialog and, unlike typed alerts, plays no ringtone and sets no
		// timeout.
		if (mAlertDialog != null) {
			cancelAlertDialog();
		}
		String titleText = mContext.getString(R.string.profile_sos);
		showAlertDialog(activity, titleText, sosMessage);
	}

	private void showAlertDialog(Activity activity, String titleText, String desText) {
		mAlertDialog = WarningUtil.getDialogOK(activity, titleText, desText, mContext.getString(R.string.ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelAlertDialog();

			}
		});

		mAlertDialog.show();
	}

	private void cancelAlerDialogDelay(int delay) {
		mHandler.postDelayed(mRunnableCancelDialog, delay);
	}

	public void showAlertDialog(Activity activity, AlertType type) {
		// While a dialog is open, new typed alerts are dropped.
		if (mAlertDialog == null) {
			switch (type) {
			case LOW_BATTERY:
				showLowBatteryDialog(activity);
				break;
			case OUT_OF_RANGE:
				showOutOfRangeDialog(activity);
				break;
			case FIND_PHONE:
				showFindPhoneDialog(activity);
			default:
				break;
			}

			// Example: a LOW_BATTERY alert rings and shows its dialog. After 10000 ms the posted
			// runnable closes the dialog and stops the ringtone, unless OK was pressed first.
			mRingtone.play();
			cancelAlerDialogDelay(DELAY_STOP_ALERT);
		}
	}
}
