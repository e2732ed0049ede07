/*
 * The dialog edits working copies of a start and a stop time, made once by initTimes. Each time
 * row opens a DlgTimePicker that writes the picked date and time straight into the copy it was
 * handed, then refreshes the text. On OK, checkData rejects a stop that is not after the start.
 * saveData then either adds a new log or writes the copies into the edited log, and tells the
 * FTabTrend in both cases. setFTabTrend must therefore be called before OK.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.SleepLogData;
import com.ralneza.bodysensor.dialogfragment.dialog.DlgTimePicker;
import com.ralneza.bodysensor.fragment.FTabTrend;
import com.ralneza.bodysensor.ui.WarningUtil;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilDBG;
import com.ralneza.bodysensor.util.UtilLocale;

import java.util.Calendar;
import java.util.Date;

/**
 * Adds a sleep log of the target device, or edits the one given by setSleepLog. A log belongs to
 * the night of the day it stops. saveData stores it and has the FTabTrend show it.
 */
public class DFLogSleepEntry extends DFBaseFromRight {
	@Override
	public String getDialogTag() {
		return "df_log_sleep_entry";
	}

	@Override
	public boolean checkData() {
		// Equal times are rejected too, since the test is <= 0.
		if (mStopTime.getDiffSeconds(mStartTime) <= 0) {
			WarningUtil.showToastLong(getActivity(), R.string.sleep_entry_stop_before_start);
			return false;
		}
		return true;
	}

	@Override
	public void saveData() {
		DBProgramData pd = DBProgramData.getInstance();
		String mac = pd.getTargetDeviceMac();
		// The log is filed under the first second of the stop's day, so a sleep from 23:00 to
		// 07:00 counts for the day of 07:00.
		UtilCalendar night = mStopTime.getFirstSecondBDay();

		if (mSleepLog == null) {
			pd.addSleepLog(night, mStartTime, mStopTime, mac);
			mFTabTrend.onSleepLogAdded();
		} else {
			mSleepLog.mDate = night;
			mSleepLog.mStartTime = mStartTime;
			mSleepLog.mStopTime = mStopTime;
			pd.updateSleepLog(mSleepLog, mac);
			mFTabTrend.onSleepLogUpdated();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		UtilDBG.logMethod();

		View view = inflater.inflate(R.layout.df_log_sleep_entry, null);

		// The times are made only once, so a recreated view keeps what was already picked.
		if (mStartTime == null)
			initTimes();

		mTextStart = (TextView) view.findViewById(R.id.text_sleep_entry_start);
		mTextStop = (TextView) view.findViewById(R.id.text_sleep_entry_stop);

		view.findViewById(R.id.view_sleep_entry_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateAndTimePickerDlg(mStartTime);
			}
		});
		view.findViewById(R.id.view_sleep_entry_stop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateAndTimePickerDlg(mStopTime);
			}
		});

		setupTitleText(view, mSleepLog == null ? R.string.sleep_entry_add : R.string.sleep_entry_edit);
		setupButtons(view);
		updateTimeText();

		return view;
	}

	public void setFTabTrend(FTabTrend fTabTrend) {
		mFTabTrend = fTabTrend;
	}

	/**
	 * The log to edit; without one the dialog adds a new log.
	 */
	public void setSleepLog(SleepLogData log) {
		mSleepLog = log;
	}

	/**
	 * The times are edited on copies, so a cancelled dialog leaves the log as it was. A new log
	 * starts as the profile's sleep window that ends today.
	 */
	private void initTimes() {
		if (mSleepLog != null) {
			mStartTime = (UtilCalendar) mSleepLog.mStartTime.clone();
			mStopTime = (UtilCalendar) mSleepLog.mStopTime.clone();
			return;
		}

		DBProgramData pd = DBProgramData.getInstance();
		int begin = pd.getPersonSMBegin();
		int end = pd.getPersonSMEnd();
		UtilCalendar today = new UtilCalendar((Date) null).getFirstSecondBDay();

		mStartTime = (UtilCalendar) today.clone();
		// begin and end are added as minutes from midnight. For example, begin 1380 and end 420
		// give a start of yesterday 23:00 and a stop of today 07:00, because begin > end moves the
		// start back one day.
		mStartTime.add(Calendar.MINUTE, begin);
		// a window that crosses midnight starts the day before
		if (begin > end)
			mStartTime.add(Calendar.DATE, -1);
		mStopTime = (UtilCalendar) today.clone();
		mStopTime.add(Calendar.MINUTE, end);
	}

	private void updateTimeText() {
		mTextStart.setText(UtilLocale.calToString(mStartTime, UtilLocale.DateFmt.YMD) + " "
				+ UtilLocale.calToString(mStartTime, UtilLocale.DateFmt.HMa));
		mTextStop.setText(UtilLocale.calToString(mStopTime, UtilLocale.DateFmt.YMD) + " "
				+ UtilLocale.calToString(mStopTime, UtilLocale.DateFmt.HMa));
	}

	/**
	 * cal is mStartTime or mStopTime itself, not a copy, so a confirmed pick changes it in place
	 * and checkData sees the new value.
	 */
	private void showDateAndTimePickerDlg(final UtilCalendar cal) {
		final DlgTimePicker dlg = new DlgTimePicker();

		dlg.showDatePicker(true);
		dlg
			.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
			.setTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE))
			.setPositiveButton(null, new DlgTimePicker.btnHandler() {
				@Override
				public boolean onBtnHandler() {
					// Seconds are set to zero. The picker's month is 0-based, as Calendar.set
					// expects.
					cal.set(dlg.getCurrentYear(), dlg.getCurrentMonth(), dlg.getCurrentDay(),
							dlg.getCurrentHour(), dlg.getCurrentMinute(), 0);
					updateTimeText();
					return true;
				}
			});

		dlg.showHelper(getActivity());
	}

	private SleepLogData mSleepLog;
	private UtilCalendar mStartTime;
	private UtilCalendar mStopTime;

	private TextView mTextStart;
	private TextView mTextStop;

	private FTabTrend mFTabTrend;

}
