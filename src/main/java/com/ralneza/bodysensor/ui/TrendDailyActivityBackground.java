/*
 * Labels a daily activity chart with clock times under its hourly dividers. Text is produced only
 * at indices 0, 6, 12, 18 and 24, so the labels fit a 24-bar chart whose right edge is index 24.
 */
package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ralneza.bodysensor.R;

public class TrendDailyActivityBackground extends TrendChartBackground {

	private static final int DAILY_TIME_INDEX_12AM_BEGIN = 0;
	private static final int DAILY_TIME_INDEX_12AM_END = 24;
	private static final int DAILY_TIME_INDEX_12PM = 12;
	private static final int DAILY_TIME_INDEX_6AM = 6;
	private static final int DAILY_TIME_INDEX_6PM = 18;

	public TrendDailyActivityBackground(Context context, Canvas canvas, float width, float textSize) {
		super(context, canvas, width, textSize);
	}

	protected void drawTimeIndex(int index, float startX, float y) {
		String time = null;
		// Alignment is reset to LEFT on every call because the paint is shared and index 24
		// switches it to RIGHT.
		mPaintTextTimeIndex.setTextAlign(Paint.Align.LEFT);
		if (index == DAILY_TIME_INDEX_12AM_BEGIN) {
			time = "12" + mContext.getString(R.string.am);
		} else if (index == DAILY_TIME_INDEX_6AM) {
			time = "6" + mContext.getString(R.string.am);
		} else if (index == DAILY_TIME_INDEX_12PM) {
			time = "12" + mContext.getString(R.string.pm);
		} else if (index == DAILY_TIME_INDEX_6PM) {
			time = "6" + mContext.getString(R.string.pm);
		} else if (index == DAILY_TIME_INDEX_12AM_END) {
			// The closing midnight label sits on the right edge, so right-aligning it keeps it
			// inside the chart.
			mPaintTextTimeIndex.setTextAlign(Paint.Align.RIGHT);
			time = "12" + mContext.getString(R.string.am);
		}
		// Other indices leave time null, which drawTextTime skips. The baseline is one text size
		// below y, so the label sits under the bars.
		drawTextTime(time, startX, mTimeIndexTextSize + y);
	}
}
