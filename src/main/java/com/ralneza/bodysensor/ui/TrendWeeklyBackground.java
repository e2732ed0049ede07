/*
 * Draws the weekly chart's time labels, one short weekday name centered under each bar column, on
 * top of what the parent background draws.
 */
package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ralneza.bodysensor.R;

public class TrendWeeklyBackground extends TrendChartBackground
{
	/**
	 * Label resources in column order, Monday first; drawTimeIndex looks one up directly by column
	 * index.
	 */
	private final int [] STRINGS_TIME_INDEX_WEEKLY = {
		R.string.monday_short,
		R.string.tuesday_short,
		R.string.wednesday_short,
		R.string.thursday_short,
		R.string.friday_short,
		R.string.saturday_short,
		R.string.sunday_short
	};

	public TrendWeeklyBackground(Context context, Canvas canvas, float width, float sizeOfTextTimeIndex)
	{
		super(context, canvas, width, sizeOfTextTimeIndex);
	}

	@Override
	protected void drawTimeIndex(int idx, float xCanvasStart, float yCanvasEnd)
	{
		if (idx >= mCountOfBars)
			return;

		mPaintTextTimeIndex.setTextAlign(Paint.Align.CENTER);
		String strTimeIndex = mContext.getString(STRINGS_TIME_INDEX_WEEKLY[idx]);
		// With mWidth 700 and 7 bars a column is 100 wide, so the centered text lands at
		// xCanvasStart + 50, its baseline one text size below yCanvasEnd.
		drawTextTime(strTimeIndex,
				xCanvasStart + (mWidth / mCountOfBars) / 2f,
				mTimeIndexTextSize + yCanvasEnd);
	}
}
