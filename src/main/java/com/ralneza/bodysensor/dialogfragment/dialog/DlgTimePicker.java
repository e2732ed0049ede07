package com.ralneza.bodysensor.dialogfragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.dialogfragment.DFBasePopup;
import com.ralneza.bodysensor.util.UtilDBG;

/**
 * Time popup, with the date above it when showDatePicker(true). The picked values are read on the
 * positive button, before its handler runs, and stay readable through getCurrent*.
 */
public class DlgTimePicker extends DFBasePopup {

	/**
	 * Return true to close the dialog, or false to keep it open.
	 */
	public interface btnHandler {
		public boolean onBtnHandler();
	}

	private boolean mShowDate = false;
	// Month is 0-based, as in Calendar.
	private int mYear, mMonth, mDay, mHour, mMinute;
	private String mPositiveText = null;
	private btnHandler mPositiveHandler = null;

	private DatePicker mDatePicker;
	private TimePicker mTimePicker;

	@Override
	public String getDialogTag() {
		return "dlg_time_picker";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		UtilDBG.logMethod();

		View view = inflater.inflate(R.layout.dlg_time_picker, container);

		mDatePicker = (DatePicker) view.findViewById(R.id.datePicker);
		mDatePicker.updateDate(mYear, mMonth, mDay);
		mDatePicker.setVisibility(mShowDate ? View.VISIBLE : View.GONE);

		mTimePicker = (TimePicker) view.findViewById(R.id.timePicker);
		mTimePicker.setCurrentHour(mHour);
		mTimePicker.setCurrentMinute(mMinute);

		setupButtons(view);
		if (mPositiveText != null)
			mBtnOK.setText(mPositiveText);

		mBtnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Commits a value still being typed into a picker before it is read.
				mDatePicker.clearFocus();
				mTimePicker.clearFocus();
				mYear = mDatePicker.getYear();
				mMonth = mDatePicker.getMonth();
				mDay = mDatePicker.getDayOfMonth();
				mHour = mTimePicker.getCurrentHour();
				mMinute = mTimePicker.getCurrentMinute();

				if (mPositiveHandler == null || mPositiveHandler.onBtnHandler())
					dismiss();
			}
		});

		return view;
	}

	public void showDatePicker(boolean show) {
		mShowDate = show;
	}

	/**
	 * month is 0-based. Returns this so the setters can be chained.
	 */
	public DlgTimePicker setDate(int year, int month, int day) {
		mYear = year;
		mMonth = month;
		mDay = day;
		return this;
	}

	public DlgTimePicker setTime(int hour, int minute) {
		mHour = hour;
		mMinute = minute;
		return this;
	}

	/**
	 * A null label keeps the layout's text.
	 */
	public DlgTimePicker setPositiveButton(String string, btnHandler handler) {
		if (string != null)
			mPositiveText = string;
		mPositiveHandler = handler;
		return this;
	}

	public int getCurrentYear() {
		return mYear;
	}

	public int getCurrentMonth() {
		return mMonth;
	}

	public int getCurrentDay() {
		return mDay;
	}

	public int getCurrentHour() {
		return mHour;
	}

	public int getCurrentMinute() {
		return mMinute;
	}
}
