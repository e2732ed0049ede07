package com.ralneza.bodysensor.ui;

import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.util.UtilCVT;
import com.ralneza.bodysensor.util.UtilCalendar;

import java.util.Calendar;

/**
 * The picker panel at the bottom of the profile page (view_profile_picker in df_profile): a date
 * for the birthday, numbers for height, stride (cm, or ft and in) and weight (kg or lbs), a time
 * for the sleep window. Done hands the picked value to the listener and hides the panel.
 */
public class ProfilePickerPanel implements View.OnClickListener {

	public interface OnProfileChangedListener {
		void onBirthdayDone(int year, int monthOfYear, int dayOfMonth);

		void onHeightDone(int cm);

		void onHeightDone(int ft, int inch);

		void onStrideDone(int cm);

		void onStrideDone(int ft, int inch);

		void onWeightKgDone(int kg);

		void onWeightLbsDone(int lbs);

		void onSleepStartDone(int hourOfDay, int minute);

		void onSleepWakeDone(int hourOfDay, int minute);
	}

	private enum Mode {
		BIRTHDAY, HEIGHT, STRIDE, WEIGHT, SLEEP_START, SLEEP_WAKE
	}

	private static final int HEIGHT_MIN_CM = 50;
	private static final int HEIGHT_MAX_CM = 250;
	private static final int STRIDE_MIN_CM = 20;
	private static final int STRIDE_MAX_CM = 200;
	private static final int WEIGHT_MIN_KG = 10;
	private static final int WEIGHT_MAX_KG = 250;

	private View mPanel;
	private DatePicker mDatePicker;
	private View mViewNumbers;
	private NumberPicker mPickerMajor;
	private NumberPicker mPickerMinor;
	private TextView mTextUnitMajor;
	private TextView mTextUnitMinor;
	private TimePicker mTimePicker;

	private OnProfileChangedListener mListener = null;
	private Mode mMode = null;
	private boolean mMetric = true;

	public ProfilePickerPanel(View root) {
		mPanel = root.findViewById(R.id.view_profile_picker);
		mDatePicker = (DatePicker) root.findViewById(R.id.picker_birthday);
		mViewNumbers = root.findViewById(R.id.view_picker_numbers);
		mPickerMajor = (NumberPicker) root.findViewById(R.id.picker_number_major);
		mPickerMinor = (NumberPicker) root.findViewById(R.id.picker_number_minor);
		mTextUnitMajor = (TextView) root.findViewById(R.id.text_picker_unit_major);
		mTextUnitMinor = (TextView) root.findViewById(R.id.text_picker_unit_minor);
		mTimePicker = (TimePicker) root.findViewById(R.id.picker_time);
		root.findViewById(R.id.btn_picker_done).setOnClickListener(this);
		hide();
	}

	public void setListener(OnProfileChangedListener listener) {
		mListener = listener;
	}

	/**
	 * @param unixTime the birthday in unix seconds
	 */
	public void showBirthdayPicker(long unixTime) {
		UtilCalendar cal = new UtilCalendar(unixTime);
		mDatePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		show(Mode.BIRTHDAY, mDatePicker);
	}

	public void showHeightPicker(int cm, boolean metric) {
		showLengthPicker(Mode.HEIGHT, cm, metric, HEIGHT_MIN_CM, HEIGHT_MAX_CM);
	}

	public void showStridePicker(int cm, boolean metric) {
		showLengthPicker(Mode.STRIDE, cm, metric, STRIDE_MIN_CM, STRIDE_MAX_CM);
	}

	public void showWeightPicker(int kg, boolean metric) {
		mMetric = metric;
		if (metric) {
			setNumber(mPickerMajor, WEIGHT_MIN_KG, WEIGHT_MAX_KG, kg, mTextUnitMajor, R.string.cpKg);
		} else {
			setNumber(mPickerMajor, toLbs(WEIGHT_MIN_KG), toLbs(WEIGHT_MAX_KG), toLbs(kg), mTextUnitMajor, R.string.cpLbs);
		}
		showMinor(false);
		show(Mode.WEIGHT, mViewNumbers);
	}

	/**
	 * @param minutesOfDay minutes since midnight
	 * @param wake         the wake-up time, else the time to sleep
	 */
	public void showSleepTimePicker(int minutesOfDay, boolean wake) {
		mTimePicker.setCurrentHour(minutesOfDay / 60);
		mTimePicker.setCurrentMinute(minutesOfDay % 60);
		show(wake ? Mode.SLEEP_WAKE : Mode.SLEEP_START, mTimePicker);
	}

	public boolean isVisible() {
		return mPanel.getVisibility() == View.VISIBLE;
	}

	public void hide() {
		mPanel.setVisibility(View.GONE);
	}

	/**
	 * Metric: one picker in cm. Imperial: feet and inches (0-11) of the same length.
	 */
	private void showLengthPicker(Mode mode, int cm, boolean metric, int minCm, int maxCm) {
		mMetric = metric;
		if (metric) {
			setNumber(mPickerMajor, minCm, maxCm, cm, mTextUnitMajor, R.string.cpCm);
		} else {
			int inch = toInch(cm);
			setNumber(mPickerMajor, toInch(minCm) / 12, toInch(maxCm) / 12, inch / 12, mTextUnitMajor, R.string.str_ft_simple);
			setNumber(mPickerMinor, 0, 11, inch % 12, mTextUnitMinor, R.string.str_in_simple);
		}
		showMinor(!metric);
		show(mode, mViewNumbers);
	}

	private void setNumber(NumberPicker picker, int min, int max, int value, TextView unit, int unitRes) {
		picker.setMinValue(min);
		picker.setMaxValue(max);
		// Without wrapping, a value out of the range shows as its nearest end.
		picker.setWrapSelectorWheel(false);
		picker.setValue(value);
		unit.setText(unitRes);
	}

	private void showMinor(boolean show) {
		int visibility = show ? View.VISIBLE : View.GONE;
		mPickerMinor.setVisibility(visibility);
		mTextUnitMinor.setVisibility(visibility);
	}

	/**
	 * Shows the panel with one of its pickers.
	 */
	private void show(Mode mode, View picker) {
		mMode = mode;
		mDatePicker.setVisibility(picker == mDatePicker ? View.VISIBLE : View.GONE);
		mViewNumbers.setVisibility(picker == mViewNumbers ? View.VISIBLE : View.GONE);
		mTimePicker.setVisibility(picker == mTimePicker ? View.VISIBLE : View.GONE);
		mPanel.setVisibility(View.VISIBLE);
	}

	private static int toInch(int cm) {
		return UtilCVT.doubleToInt(UtilCVT.cmToInch(cm));
	}

	private static int toLbs(int kg) {
		return UtilCVT.doubleToInt(UtilCVT.kgToLb(kg));
	}

	@Override
	public void onClick(View v) {
		hide();
		if (mListener == null)
			return;

		int major = mPickerMajor.getValue();
		int minor = mPickerMinor.getValue();
		switch (mMode) {
			case BIRTHDAY:
				mListener.onBirthdayDone(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
				break;
			case HEIGHT:
				if (mMetric)
					mListener.onHeightDone(major);
				else
					mListener.onHeightDone(major, minor);
				break;
			case STRIDE:
				if (mMetric)
					mListener.onStrideDone(major);
				else
					mListener.onStrideDone(major, minor);
				break;
			case WEIGHT:
				if (mMetric)
					mListener.onWeightKgDone(major);
				else
					mListener.onWeightLbsDone(major);
				break;
			case SLEEP_START:
				mListener.onSleepStartDone(mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
				break;
			case SLEEP_WAKE:
				mListener.onSleepWakeDone(mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
				break;
		}
	}
}
