/*
 * Sleep chart background that draws dividers with no per-divider labels, since drawTimeIndex is
 * empty. Callers place start and end time strings themselves with drawStartTimeIndex and
 * drawEndTimeIndex.
 */
package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class TrendDailySleepBackground extends TrendChartBackground {


	public TrendDailySleepBackground(Context context, Canvas canvas, float width, float textSize) {
		super(context, canvas, width, textSize);
	}

	protected void drawTimeIndex(int index, float startX, float y) {
	}
	
	public void drawStartTimeIndex(String time, float x, float y) {
		if (mCanvas == null)
			return;

		// With left alignment the start text begins at x; drawEndTimeIndex right-aligns its text
		// so it ends at x. A null time is skipped by drawTextTime.
		mPaintTextTimeIndex.setTextAlign(Paint.Align.LEFT);
		drawTextTime(time, x, y);
	}
	
	public void drawEndTimeIndex(String time, float x, float y) {
		if (mCanvas == null)
			return;

		mPaintTextTimeIndex.setTextAlign(Paint.Align.RIGHT);
		drawTextTime(time, x, y);
	}
}
