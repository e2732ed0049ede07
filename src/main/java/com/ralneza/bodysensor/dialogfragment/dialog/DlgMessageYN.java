package com.ralneza.bodysensor.dialogfragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.dialogfragment.DFBasePopup;
import com.ralneza.bodysensor.util.UtilDBG;

/**
 * Yes/no popup with a title and a description. The positive handler decides whether the dialog
 * closes; the negative button only closes it.
 */
public class DlgMessageYN extends DFBasePopup {

	/**
	 * Return true to close the dialog, or false to keep it open.
	 */
	public interface btnHandler {
		public boolean onBtnHandler();
	}

	private String mTitle = null;
	private String mDes = null;
	private String mPositiveText = null;
	private btnHandler mPositiveHandler = null;

	@Override
	public String getDialogTag() {
		return "dlg_message_yn";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		UtilDBG.logMethod();

		View view = inflater.inflate(R.layout.dlg_message, container);

		TextView textTitle = (TextView) view.findViewById(R.id.ynTitle);
		// No title given: the description stands alone.
		if (mTitle != null)
			textTitle.setText(mTitle);
		else
			textTitle.setVisibility(View.GONE);

		TextView textDes = (TextView) view.findViewById(R.id.ynDescription);
		if (mDes != null)
			textDes.setText(mDes);

		setupButtons(view);
		if (mPositiveText != null)
			mBtnOK.setText(mPositiveText);

		mBtnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPositiveHandler == null || mPositiveHandler.onBtnHandler())
					dismiss();
			}
		});

		return view;
	}

	/**
	 * The setters return this so they can be chained.
	 */
	public DlgMessageYN setTitle(String title) {
		mTitle = title;
		return this;
	}

	public DlgMessageYN setDes(String des) {
		mDes = des;
		return this;
	}

	/**
	 * A null label keeps the layout's text.
	 */
	public DlgMessageYN setPositiveButton(String string, btnHandler handler) {
		if (string != null)
			mPositiveText = string;
		mPositiveHandler = handler;
		return this;
	}
}
