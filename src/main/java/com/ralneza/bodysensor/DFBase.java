/*
 * Abstract base for the app's dialog fragments. Each subclass supplies an id, a theme and its own
 * data hooks; the base builds an untitled dialog that ignores outside touches, wires the cancel,
 * OK and back buttons, and reports saving and closing to the hosting MainActivity under that id.
 * While the activity is in its first-start flow, OK chains dialogs in turn: device edit, then a
 * confirmation popup, then unit setting, goal setting and profile, and profile ends the first
 * start. showHelper is the entry point for showing a dialog; unless the show is forced,
 * canPopupNewDialog gates it.
 */
package com.ralneza.bodysensor;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.ralneza.bodysensor.dialogfragment.DFGoalSetting;
import com.ralneza.bodysensor.dialogfragment.DFProfile;


public abstract class DFBase extends DialogFragment {
	/**
	 * Ids are passed to MainActivity's dialogSaving and dialogClosing and are used as the fragment
	 * tag in showHelper; UNKNOWN blocks showing.
	 */
	public enum DLGID {
		UNKNOWN,
		MESSAGE,
		I_PROGRESS,
		DEBUG,
		SHARE,
		SHARE_TYPE,
		PROFILE,
		GOAL_SETTING,
		SHARE_TO_FB,
		SHARE_TO_WEIBO,
		PAIR_A_DEVICE,
		DEVICE_LIST,
		TUTORIAL,
		TROUBLE,
		ABOUT,
		USER_CALENDAR,
		DEVICE_EDIT,
		OUT_OF_RANGE_ALERT,
		INCOMING_CALL_SMS_NOTIFICATION,
		CONNECTION_MODE,
		SMART_KEYS,
		TASK_ALERT,
		ALARM,
		MOVE_ALERT,
		CAMERA,
		SLEEP_SETTING,
		SLEEP_ALARM,
		SLEEP_SNOOZE,
		SLEEP_SOUND,
		LOG_SLEEP_ENTRY,
		SLEEP_MONITOR,
		UNIT_SETTING,
		CHECK_BLUETOOH,
	}
	/**
	 * Drives the fragment tag, the activity callbacks and the first-start routing in
	 * goFirstStartNext.
	 */
	abstract DLGID getDialogId();
	abstract int getDialogTheme();
	abstract void updateView();
	/**
	 * Called by the OK listener before dialogSaving, so the activity is notified after the data
	 * has been stored.
	 */
	abstract void saveData();
	abstract void readData();

	Button mBtnCancel;
	Button mBtnOK;

	/**
	 * Closes without calling saveData; onDestroy still reports the close to the activity.
	 */
	View.OnClickListener mCancelClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			getDialog().dismiss();
		}
	};

	/**
	 * The order matters: save, then notify the activity, then let the first-start chain decide.
	 * When goFirstStartNext returns true, this listener leaves the dismiss to the chain.
	 */
	View.OnClickListener mOKClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			saveData();

			MainActivity a = (MainActivity) getActivity();

			if(a != null) {
				a.dialogSaving(getDialogId());
			}

			if(!goFirstStartNext(a)) {
				getDialog().dismiss();
			}
		}
	};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// setStyle must run before super.onCreateDialog, because the base class reads the theme
		// when it builds the dialog.
		setStyle(STYLE_NO_TITLE, getDialogTheme());

		Dialog dlg = super.onCreateDialog(savedInstanceState);
		dlg.setCanceledOnTouchOutside(false);

		return dlg;
	}

	@Override
	public void onDestroy() {
		// Runs however the dialog closes, whether by OK, cancel or back, provided an activity is
		// still attached.
		MainActivity a = (MainActivity)getActivity();
		if(a != null) {
			a.dialogClosing(getDialogId());
		}

		super.onDestroy();
	}

	// helper function for button set-up
	void setupButtons(View view) {
		mBtnCancel = (Button) view.findViewById(R.id.btnCancel);
		mBtnOK = (Button) view.findViewById(R.id.btnOK);

		if(mBtnCancel != null) {
			mBtnCancel.setOnClickListener(mCancelClickListener);
		}
		if(mBtnOK != null) {
			mBtnOK.setOnClickListener(mOKClickListener);
		}
		final ImageButton imgBtnBack = (ImageButton)view.findViewById(R.id.imgBtnBack);
		if(imgBtnBack != null) {
			imgBtnBack.setOnClickListener(mCancelClickListener);
		}
	}

	/**
	 * Shows only when the id is not UNKNOWN and either bMustShow is set or the activity allows a
	 * new popup. The tag is the enum name, for example "PROFILE".
	 */
	void showHelper(FragmentActivity fa, boolean bMustShow) {
		DLGID dlgID = getDialogId();

		if(dlgID != DLGID.UNKNOWN) {
			MainActivity ma = (MainActivity) fa;

			if(ma != null && (bMustShow || ma.canPopupNewDialog())) {
				// show me
				show(ma.getSupportFragmentManager(), dlgID.toString());
			}
		}
	}

	/**
	 * Returns true for every id while first start is active, so the OK listener skips its own
	 * dismiss; outside first start it returns false.
	 */
	private boolean goFirstStartNext(MainActivity mainActivity) {
		boolean z = false;
		if (mainActivity.isFirstStart()) {

			DLGID id = getDialogId();
			if (id == DLGID.DEVICE_EDIT) {
				// Device edit leads to a confirmation popup, and this dialog stays open until Next
				// is pressed there.
				showDlgConfirmDeviceConnection(mainActivity);

			}
			else if (id == DLGID.UNIT_SETTING) {
				// DFUnitSetting -> DFGoalSetting
				DFGoalSetting dlg = new DFGoalSetting();
				if (dlg != null) {
					dlg.showHelper(mainActivity);
				}

			}
			else if (id == DLGID.GOAL_SETTING) {
				// DFGoalSetting -> DFProfile
				DFProfile dlg = new DFProfile();
				if (dlg != null) {
					dlg.showHelper(mainActivity);
				}

			}
			else if (id == DLGID.PROFILE) {
				// finish DFProfile
				getDialog().dismiss();
				// Profile is the last step: it dismisses itself and then ends the first-start
				// flow.
				mainActivity.finishFirstStart();

			}
			z = true;
		}
		return z;
	}

	/**
	 * The popup is not cancelable, so only Next closes it. Next closes the popup and this
	 * fragment, then shows unit setting unforced, so canPopupNewDialog decides whether it appears.
	 */
	private void showDlgConfirmDeviceConnection(final MainActivity mainActivity) {
		final Dialog dlg = new Dialog(mainActivity);
		dlg.setCancelable(false);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.dlg_confirm_device_connection);

		Button btnNext = (Button)dlg.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dlg.dismiss();

				// next;
				getDialog().dismiss();

				DFBase dlg = new DFUnitSetting();
				if (dlg != null) {
					dlg.showHelper(mainActivity, false);
				}
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Window dlgWindow = dlg.getWindow();
		// Width is 6/7 of the screen with integer division, for example (1080 * 6) / 7 = 925
		// pixels.
		dlgWindow.setLayout((dm.widthPixels * 6) / 7, ViewGroup.LayoutParams.WRAP_CONTENT);
		dlgWindow.setWindowAnimations(R.style.dialog_animation);
		dlgWindow.setBackgroundDrawableResource(android.R.color.transparent);

		dlg.show();
	}
}
