package com.ralneza.bodysensor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.ralneza.bodysensor.R;

/**
 * Toasts and message dialogs that tell the user something went wrong.
 */
public class WarningUtil {

	private static final String ARG_TITLE = "title";
	private static final String ARG_MESSAGE = "message";

	public static void showToastShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToastLong(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

	public static void showToastLong(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * @param titleRes 0 for no title
	 */
	public static void showDFMessageOK(FragmentActivity activity, int titleRes, int msgRes) {
		showDFMessageOK(activity, titleRes == 0 ? null : activity.getString(titleRes), activity.getString(msgRes));
	}

	/**
	 * Shows the message with an OK button that closes it.
	 *
	 * @param title null for no title
	 */
	public static void showDFMessageOK(FragmentActivity activity, String title, String msg) {
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_MESSAGE, msg);
		DFMessageOK df = new DFMessageOK();
		df.setArguments(args);
		df.show(activity.getSupportFragmentManager(), DFMessageOK.class.getSimpleName());
	}

	public static Dialog getDialogOK(Activity activity, int titleRes, int msgRes, int okRes, View.OnClickListener listener) {
		return getDialogOK(activity, activity.getString(titleRes), activity.getString(msgRes), activity.getString(okRes), listener);
	}

	/**
	 * A dialog, not yet shown, that only its button closes: the listener must dismiss it.
	 */
	public static Dialog getDialogOK(Activity activity, String title, String msg, String okText, final View.OnClickListener listener) {
		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(okText, null)
				.setCancelable(false)
				.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				// In place of the button's own dismiss, so the caller decides.
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(listener);
			}
		});
		return dialog;
	}

	/**
	 * The message dialog of showDFMessageOK; as a fragment it survives a rotation.
	 */
	public static class DFMessageOK extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new AlertDialog.Builder(getActivity())
					.setTitle(getArguments().getString(ARG_TITLE))
					.setMessage(getArguments().getString(ARG_MESSAGE))
					.setPositiveButton(R.string.ok, null)
					.create();
		}
	}
}
