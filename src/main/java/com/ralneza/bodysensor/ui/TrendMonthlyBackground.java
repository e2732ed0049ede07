/*
 * Monthly chart background that labels every fifth day (5, 10, 15, 20, 25, 30), centred under that
 * day's bar.
 */
package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ralneza.bodysensor.R;

public class TrendMonthlyBackground extends TrendChartBackground {

	public TrendMonthlyBackground(Context context, Canvas canvas, float width, float textSize) {
		super(context, canvas, width, textSize);
	}

	protected void drawTimeIndex(int index, float startX, float y) {
		// The divider at index mCountOfBars is the right edge rather than a bar, so it gets no
		// label.
		if (index >= mCountOfBars)
			return;

		String time = null;
		mPaintTextTimeIndex.setTextAlign(Paint.Align.CENTER);
		// Indices are zero-based, so index 4 is the bar for day 5.
		if (index == 4) {
			time = mContext.getString(R.string.number_5);
		} else if (index == 9) {
			time = mContext.getString(R.string.number_10);
		} else if (index == 14) {
			time = mContext.getString(R.string.number_15);
		} else if (index == 19) {
			time = mContext.getString(R.string.number_20);
		} else if (index == 24) {
			time = mContext.getString(R.string.number_25);
		} else if (index == 29) {
			time = mContext.getString(R.string.number_30);
		}
		// Half a bar width is added to centre the label in its bar. For example, width 300 over 30
		// bars puts it 5 px right of the divider.
		drawTextTime(time, startX + mWidth / mCountOfBars / 2f, mTimeIndexTextSize + y);
	}

}
