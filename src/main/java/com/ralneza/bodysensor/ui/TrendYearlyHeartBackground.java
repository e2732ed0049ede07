/*
 * Adds heart-rate range labels to the yearly background. The maximum, midpoint and minimum passed
 * to setRange are printed at the top, center and bottom of the left margin after the parent's
 * dividers and time labels are drawn. Time labels are shifted one text line further down. setRange
 * must be called first, otherwise the labels show 0.
 */
package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.ralneza.bodysensor.R;

public class TrendYearlyHeartBackground extends TrendYearlyBackground implements NeedDrawTrendRange
{
	private int mMax;
	private int mMin;

	/**
	 * Paint for the range numbers; its size matches the time labels and it uses Avenir-Book when
	 * that font can be loaded.
	 */
	private Paint mPaintTextHeartRange = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public TrendYearlyHeartBackground(Context context, Canvas canvas, float width, float sizeOfTextTimeIndex)
	{
		super(context, canvas, width, sizeOfTextTimeIndex);

		mPaintTextHeartRange.setTextSize(mTimeIndexTextSize);
		mPaintTextHeartRange.setColor(context.getResources().getColor(R.color.app_greyba));
		Typeface type = ViewBase.getTypeface(context, "Avenir-Book.ttf");
		if (type != null)
			mPaintTextHeartRange.setTypeface(type);
	}

	@Override
	protected void drawTimeIndex(int idx, float xCanvasStart, float yCanvasEnd)
	{
		// The extra text size pushes the yearly labels down so they clear the area under the plot.
		super.drawTimeIndex(idx, xCanvasStart, yCanvasEnd + mTimeIndexTextSize);
	}

	@Override
	public void drawDividerLinesAndTimeIndex(int columns, float xCanvasStart, float yCanvasStart, float yCanvasEnd)
	{
		super.drawDividerLinesAndTimeIndex(columns, xCanvasStart, yCanvasStart, yCanvasEnd);

		// Truncating midpoint: a range of 150 to 55 prints 102.
		int middle = (mMax + mMin) / 2;
		float yCanvasCenter = yCanvasStart + (yCanvasEnd - yCanvasStart) / 2;

		// The top label's baseline is one text size below yCanvasStart so it stays inside the
		// plot, while the min label's baseline rests on yCanvasEnd.
		mCanvas.drawText(String.valueOf(mMax), xCanvasStart / 3f, mTimeIndexTextSize + yCanvasStart, mPaintTextHeartRange);
		mCanvas.drawText(String.valueOf(mMin), xCanvasStart / 3f, yCanvasEnd, mPaintTextHeartRange);
		mCanvas.drawText(String.valueOf(middle), xCanvasStart / 3f, mTimeIndexTextSize + yCanvasCenter, mPaintTextHeartRange);
	}

	@Override
	public void setRange(int max, int min)
	{
		mMax = max;
		mMin = min;
	}

}
