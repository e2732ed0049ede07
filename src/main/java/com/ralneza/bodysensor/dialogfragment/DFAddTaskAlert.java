/*
 * Shows a slide-in dialog for editing one task alert's title and time and hands the result back to
 * a DFTaskAlert. The caller supplies that target through setDFTaskAlert and the starting values
 * through setTaskInfo before the view is built. checkData copies the typed title and rejects an
 * empty one. A date-and-time picker writes the chosen moment into mTaskTime. saveData then passes
 * the index, title and time to updateTask.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.dialogfragment.dialog.DlgTimePicker;
import com.ralneza.bodysensor.ui.WarningUtil;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilDBG;

import java.util.Calendar;

public class DFAddTaskAlert extends DFBaseFromRight {
	@Override
	public String getDialogTag() {
		return "df_add_task_alert";
	}

	@Override
	public boolean checkData() {

		boolean result = true;

		// saveData sends mTaskTitle as stored here, so the edited text reaches DFTaskAlert only
		// once checkData has run.
		mTaskTitle = mEdtTaskTitle.getEditableText().toString();

		if (mTaskTitle.equals("")) {
			WarningUtil.showToastLong(getActivity(), R.string.warning_task_title_empty);
			result = false;
		}

		return result;

	}

	@Override
	public void saveData() {
		mDFTaskAlert.updateTask(mTaskIndex, mTaskTitle, mTaskTime);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		UtilDBG.logMethod();

		View view = inflater.inflate(R.layout.df_add_task_alert, null);

		mEdtTaskTitle = (EditText) view.findViewById(R.id.edit_task_alert_title);
		// The field is prefilled from the title given to setTaskInfo, so that call must come
		// before the view is created.
		mEdtTaskTitle.setText(mTaskTitle);

		view.findViewById(R.id.view_set_a_time).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateAndTimePickerDlg();
			}
		});

		setupTitleText(view, R.string.df_task_alert_title);
		setupButtons(view);

		return view;
	}

	public void setDFTaskAlert(DFTaskAlert df) {
		mDFTaskAlert = df;
	}

	public void setTaskInfo(int index, String title, long time) {
		mTaskIndex = index;
		mTaskTitle = title;
		mTaskTime = time;
	}

	private void showDateAndTimePickerDlg() {

		UtilCalendar cal;

		// A time of 0 is treated as unset, so the picker's starting values come from a calendar
		// built from null instead.
		if (mTaskTime == 0) {
			cal = new UtilCalendar(null);
		} else {
			cal = new UtilCalendar(mTaskTime);
		}

		final int year = cal.get(Calendar.YEAR);
		final int month = cal.get(Calendar.MONTH);
		final int day = cal.get(Calendar.DAY_OF_MONTH);
		final int hour = cal.get(Calendar.HOUR_OF_DAY);
		final int minute = cal.get(Calendar.MINUTE);

		final DlgTimePicker dlg = new DlgTimePicker();

		dlg.showDatePicker(true);
		dlg
			.setDate(year, month, day)
			.setTime(hour, minute)
			.setPositiveButton(null, new DlgTimePicker.btnHandler() {
				@Override
				public boolean onBtnHandler() {

					// These shadow the outer finals and read the values shown in the picker when
					// the positive button is pressed.
					int year	= dlg.getCurrentYear();
					int month	= dlg.getCurrentMonth();
					int day		= dlg.getCurrentDay();
					int hour	= dlg.getCurrentHour();
					int minute	= dlg.getCurrentMinute();

					UtilCalendar cal = new UtilCalendar(year, month, day, hour, minute, 0);

					// Only mTaskTime changes here; the title field is left alone, and nothing is
					// sent on until saveData.
					mTaskTime = cal.getUnixTime();

					return true;
				}
			});

		dlg.showHelper(getActivity());

	}

	/**
	 * These hold the values set by setTaskInfo, then updated by checkData and the picker, and sent
	 * by saveData.
	 */
	private int mTaskIndex;
	private String mTaskTitle;
	private long mTaskTime;

	private EditText mEdtTaskTitle;

	private DFTaskAlert mDFTaskAlert;

}
