package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.ralneza.bodysensor.DBProgramData;
import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.data.activity.HourlyRecordData;
import com.ixvanix.bluetooth.activitytracker.GoalType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Today's 24 hourly bars on a base line, each slot by the hour of its record, of steps or energy
 * as the goal counts. The highest hour reaches the top; a day with nothing shows the line alone.
 */
public class ViewHomeChart extends ViewBase {

	private static final int HOURS = 24;

	private final double[] mValues = new double[HOURS];
	private double mMaxValue = 0;

	private final Paint mPaintBar = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintLine = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewHomeChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaintBar.setColor(getResources().getColor(R.color.app_activity_day));
		mPaintLine.setColor(getResources().getColor(R.color.app_greyba));
		mPaintLine.setStrokeWidth(2f);
	}

	public void setHourlyDatas(List<HourlyRecordData> records) {
		boolean isStepGoalType = SharedPrefWrapper.getInstance().getDeviceGoalType() == GoalType.STEP;
		Arrays.fill(mValues, 0);
		mMaxValue = 0;
		for (HourlyRecordData record : records)
			addValue(record.mTimeStamp, isStepGoalType ? record.mStep : record.mAppEnergy);
		invalidate();
	}

	/**
	 * The older home page's records (the root DBProgramData), by the goal type kept there.
	 */
	public void setRecordDatas(ArrayList<DBProgramData.RecordData> records) {
		boolean isStepGoalType = DBProgramData.getInstance().getPersonGoalType() == MainActivity.PERSONAL_GOAL_TYPE.STEP;
		Arrays.fill(mValues, 0);
		mMaxValue = 0;
		for (DBProgramData.RecordData record : records)
			addValue(record.mTime, isStepGoalType ? record.mPedo : record.mAppEnergy);
		invalidate();
	}

	private void addValue(Calendar time, double value) {
		int hour = time.get(Calendar.HOUR_OF_DAY);
		mValues[hour] += value;
		mMaxValue = Math.max(mMaxValue, mValues[hour]);
	}

	@Override
	public void releaseResource() {
		Arrays.fill(mValues, 0);
		mMaxValue = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float bottom = getHeight() - mPaintLine.getStrokeWidth();
		canvas.drawLine(0, bottom, getWidth(), bottom, mPaintLine);
		if (mMaxValue <= 0)
			return;

		// Each bar takes the middle half of its slot.
		float slot = getWidth() / (float) HOURS;
		for (int i = 0; i < HOURS; i++) {
			if (mValues[i] <= 0)
				continue;
			float top = bottom - (float) (bottom * mValues[i] / mMaxValue);
			canvas.drawRect(i * slot + slot / 4f, top, (i + 1) * slot - slot / 4f, bottom, mPaintBar);
		}
	}
}
