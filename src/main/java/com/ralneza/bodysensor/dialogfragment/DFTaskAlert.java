package com.ralneza.bodysensor.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralneza.bodysensor.BleDeviceModel;
import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilDBG;
import com.ralneza.bodysensor.util.UtilLocale;

/**
 * The band's three task alerts, each a title and a time (unix seconds, 0 = none). A tap on a task
 * opens DFAddTaskAlert for it, which hands the edit back through updateTask. OK keeps the three in
 * the settings and sends them to a ready band; a band that is not ready gets them when it is.
 */
public class DFTaskAlert extends DFBaseFromRight {
	public static final int TASK_COUNT = 3;
	private static final int[] TASK_VIEW_IDS = { R.id.text_task_alert_1, R.id.text_task_alert_2, R.id.text_task_alert_3 };

	@Override
	public String getDialogTag() {
		return "df_task_alert";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPrefWrapper pref = SharedPrefWrapper.getInstance();
		for (int i = 0; i < TASK_COUNT; i++) {
			mTaskTitles[i] = pref.getDeviceTaskAlertTitle(i);
			mTaskTimes[i] = pref.getDeviceTaskAlertUnixTime(i);
		}
	}

	@Override
	public void saveData() {
		SharedPrefWrapper pref = SharedPrefWrapper.getInstance();
		for (int i = 0; i < TASK_COUNT; i++) {
			pref.setDeviceTaskAlertTitle(i, mTaskTitles[i]);
			pref.setDeviceTaskAlertUnixTime(i, mTaskTimes[i]);
		}
		if (MXWApp.isDeviceReady())
			BleDeviceModel.getInstance().configAlertSetting();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		UtilDBG.logMethod();

		View view = inflater.inflate(R.layout.df_task_alert, null);

		for (int i = 0; i < TASK_COUNT; i++) {
			final int index = i;
			mTaskViews[i] = (TextView) view.findViewById(TASK_VIEW_IDS[i]);
			mTaskViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!MXWApp.isClickFast(v))
						showAddTaskAlert(index);
				}
			});
			showTask(i);
		}

		setupTitleText(view, R.string.df_task_alert_title);
		setupButtons(view);

		return view;
	}

	/**
	 * Called by DFAddTaskAlert on its OK; kept here until this dialog's OK.
	 */
	public void updateTask(int index, String title, long time) {
		mTaskTitles[index] = title;
		mTaskTimes[index] = time;
		showTask(index);
	}

	private void showAddTaskAlert(int index) {
		DFAddTaskAlert df = new DFAddTaskAlert();
		df.setDFTaskAlert(this);
		df.setTaskInfo(index, mTaskTitles[index], mTaskTimes[index]);
		df.showHelper(getActivity());
	}

	private void showTask(int index) {
		if (mTaskViews[index] == null)
			return;
		if (mTaskTitles[index].equals("")) {
			mTaskViews[index].setText(R.string.df_task_alert_none);
			return;
		}
		String text = mTaskTitles[index];
		if (mTaskTimes[index] != 0) {
			UtilCalendar cal = new UtilCalendar(mTaskTimes[index]);
			text += "\n" + UtilLocale.calToString(cal, UtilLocale.DateFmt.YMD) + " "
					+ UtilLocale.calToString(cal, UtilLocale.DateFmt.HMa);
		}
		mTaskViews[index].setText(text);
	}

	private final String[] mTaskTitles = new String[TASK_COUNT];
	private final long[] mTaskTimes = new long[TASK_COUNT];

	private final TextView[] mTaskViews = new TextView[TASK_COUNT];

}
