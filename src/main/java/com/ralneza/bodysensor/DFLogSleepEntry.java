/*
 * A dialog that lets the user add one sleep entry for the focused band, from a start to a stop
 * time. It first proposes the window set in the sleep settings, ending today. Either time can be
 * changed by a date-and-time picker that writes straight into the shown calendar. On save the
 * entry is stored under the stop's date and every open FSleep page refreshes.
 */
package com.ralneza.bodysensor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralneza.bodysensor.dialogfragment.dialog.DlgTimePicker;
import com.ralneza.bodysensor.util.UtilDBG;

import java.util.Calendar;

/**
 * Adds a night's sleep of the focused band to the older sleep page: a start and a stop, first the
 * sleep monitor's window that ends today. The night is the date of the stop. FSleep then shows
 * the day of the new entry.
 */
public class DFLogSleepEntry extends DFBase {

	private DBProgramData mPD;
	private UtilCalendar mStartTime;
	private UtilCalendar mStopTime;
	private TextView mTextStart;
	private TextView mTextStop;

	@Override
	DLGID getDialogId() {
		return DLGID.LOG_SLEEP_ENTRY;
	}

	@Override
	int getDialogTheme() {
		return R.style.MXWThemeDF;
	}

	@Override
	void readData() {
		// The stop is today at the stored end time, for example "07 00" gives today 07:00.
		mStopTime = atTime(new UtilCalendar(null), mPD.getPersonSMEnd());
		// The start is a copy of the stop's day at the begin time, so both share the same date
		// before the check below.
		mStartTime = atTime((UtilCalendar) mStopTime.clone(), mPD.getPersonSMBegin());
		// A window that crosses midnight moves its start to the day before: "23 00" to "07 00"
		// gives yesterday 23:00 to today 07:00. "13 00" to "15 00" stays on one day. Equal times
		// give a full 24 hours.
		if (!mStartTime.before(mStopTime))
			mStartTime.add(Calendar.DATE, -1);
	}

	@Override
	void saveData() {
		// The entry's date is the stop's UTC date, so a night is filed under the morning it ends.
		mPD.addAlarmData(mStopTime.getUTCDate(), mStartTime, mStopTime, mPD.getPersonFocusEC());
		for (Fragment f : getActivity().getSupportFragmentManager().getFragments())
			if (f instanceof FSleep)
				((FSleep) f).onAddAlarmData();
	}

	@Override
	void updateView() {
		mTextStart.setText(mStartTime.getDisplayTimeYMD() + " " + mStartTime.getDisplayTimeHMa());
		mTextStop.setText(mStopTime.getDisplayTimeYMD() + " " + mStopTime.getDisplayTimeHMa());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		UtilDBG.logMethod();
		View view = inflater.inflate(R.layout.df_log_sleep_entry, container);
		mPD = DBProgramData.getInstance();
		mTextStart = (TextView) view.findViewById(R.id.text_sleep_entry_start);
		mTextStop = (TextView) view.findViewById(R.id.text_sleep_entry_stop);
		view.findViewById(R.id.view_sleep_entry_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePicker(mStartTime);
			}
		});
		view.findViewById(R.id.view_sleep_entry_stop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePicker(mStopTime);
			}
		});
		((TextView) view.findViewById(R.id.text_title_bar)).setText(R.string.sleep_entry_add);
		setupButtons(view);
		// readData must run before updateView, which reads both calendars.
		readData();
		updateView();
		return view;
	}

	/**
	 * The day of the calendar at a time kept as "H M" (the sleep monitor's "23 00").
	 */
	private static UtilCalendar atTime(UtilCalendar day, String hourMinute) {
		// The time must be two integers split by one space; any other form makes parsing throw.
		String[] parts = hourMinute.split(" ");
		day.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
		day.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
		// Seconds and milliseconds are zeroed so that the comparison in readData depends only on
		// hour and minute.
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}

	private void showTimePicker(final UtilCalendar cal) {
		final DlgTimePicker dlg = new DlgTimePicker();
		dlg.showDatePicker(true);
		dlg
			.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
			.setTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE))
			.setPositiveButton(null, new DlgTimePicker.btnHandler() {
				@Override
				public boolean onBtnHandler() {
					// OK writes the picked values back into the same calendar object it was given,
					// with seconds at 0, then redraws both lines.
					cal.set(dlg.getCurrentYear(), dlg.getCurrentMonth(), dlg.getCurrentDay(),
							dlg.getCurrentHour(), dlg.getCurrentMinute(), 0);
					updateView();
					return true;
				}
			});
		dlg.showHelper(getActivity());
	}
}
