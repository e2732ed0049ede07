package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.text.DateFormatSymbols;

/**
 * Twelve columns, January first, each labelled with the locale's short month name.
 */
public class TrendYearlyBackground extends TrendChartBackground
{
	private final String[] mMonths = new DateFormatSymbols().getShortMonths();

	public TrendYearlyBackground(Context context, Canvas canvas, float width, float sizeOfTextTimeIndex)
	{
		super(context, canvas, width, sizeOfTextTimeIndex);
	}

	/**
	 * idx 0 is January; the closing line (idx == mCountOfBars) gets no label.
	 */
	@Override
	protected void drawTimeIndex(int idx, float xCanvasStart, float yCanvasEnd)
	{
		if (idx >= mCountOfBars || idx >= 12)
			return;

		mPaintTextTimeIndex.setTextAlign(Paint.Align.CENTER);
		drawTextTime(mMonths[idx],
				xCanvasStart + (mWidth / mCountOfBars) / 2f,
				mTimeIndexTextSize + yCanvasEnd);
	}
}
