package com.ralneza.bodysensor.dialogfragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.util.UtilDBG;

/**
 * Base of the program's dialogs. OK saves when checkData passes, Cancel closes. A DFBase can also
 * be a page of a pager (FContainerFirst), where it has no dialog: there it never dismisses itself.
 */
public abstract class DFBase extends DialogFragment {

	/**
	 * The fragment tag used by showHelper.
	 */
	abstract String getDialogTag();

	int getDialogTheme() {
		return R.style.MXWThemeDF;
	}

	/**
	 * Called on OK after checkData passed. Nothing to save by default.
	 */
	void saveData() {
	}

	/**
	 * Return false to keep the dialog open on OK.
	 */
	public boolean checkData() {
		return true;
	}

	protected Button mBtnOK;
	protected Button mBtnCancel;
	protected boolean mDismissAfterOKCancel = true;

	private View.OnClickListener mOKClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (checkData()) {
				saveData();
				if (mDismissAfterOKCancel)
					dismissIt();
			}
		}
	};

	private View.OnClickListener mCancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mDismissAfterOKCancel)
				dismissIt();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, getDialogTheme());
	}

	// A page of a pager has no dialog, and dismiss() would remove the page.
	private void dismissIt() {
		if (getDialog() != null)
			dismiss();
	}

	protected void setupTitleText(View view, int stringRes) {
		TextView title = (TextView) view.findViewById(R.id.text_title_bar);
		if (title != null)
			title.setText(stringRes);
	}

	protected void setupButtons(View view) {
		mBtnOK = (Button) view.findViewById(R.id.btnOK);
		mBtnCancel = (Button) view.findViewById(R.id.btnCancel);

		if (mBtnOK != null)
			mBtnOK.setOnClickListener(mOKClickListener);
		if (mBtnCancel != null)
			mBtnCancel.setOnClickListener(mCancelClickListener);
	}

	// INVISIBLE keeps the button's place in the title bar.
	protected void hideButtonOK() {
		if (mBtnOK != null)
			mBtnOK.setVisibility(View.INVISIBLE);
	}

	protected void hideButtonCancel() {
		if (mBtnCancel != null)
			mBtnCancel.setVisibility(View.INVISIBLE);
	}

	public void showHelper(FragmentActivity fa) {
		UtilDBG.d("showHelper " + getDialogTag());
		show(fa.getSupportFragmentManager(), getDialogTag());
	}
}
