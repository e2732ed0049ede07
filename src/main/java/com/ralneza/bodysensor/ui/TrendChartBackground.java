/*
 * Base class for trend chart backgrounds drawn onto a Canvas the caller supplies.
 * drawDividerLinesAndTimeIndex draws evenly spaced vertical dividers across mWidth. For each
 * divider it calls the subclass's drawTimeIndex, which picks a label and draws it through
 * drawTextTime using the shared time-label paint. Subclasses change that paint's alignment per
 * label, so it holds whatever alignment was set last.
 */
package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.ralneza.bodysensor.R;

public abstract class TrendChartBackground {

	protected Context mContext;

	protected Canvas mCanvas;

	protected float mWidth;

	protected final Paint mPaintTextTimeIndex;

	private final Paint mPaintLineDivider;

	protected float mTimeIndexTextSize;

	/**
	 * Set by drawDividerLinesAndTimeIndex before any drawTimeIndex call, so subclasses can compare
	 * an index against the right-edge divider.
	 */
	protected int mCountOfBars;

	public TrendChartBackground(Context context, Canvas canvas, float width, float textSize) {
		mContext = context;
		mCanvas = canvas;
		mWidth = width;
		mTimeIndexTextSize = textSize;

		mPaintTextTimeIndex = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		mPaintTextTimeIndex.setTextSize(mTimeIndexTextSize);
		mPaintTextTimeIndex.setColor(mContext.getResources().getColor(R.color.app_greyba));
		// If ViewBase.getTypeface returns null, the label paint keeps its default typeface.
		Typeface lightFont = ViewBase.getTypeface(context, "Avenir-Black.ttf");
		if (lightFont != null)
			mPaintTextTimeIndex.setTypeface(lightFont);

		mPaintLineDivider = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		mPaintLineDivider.setStyle(Paint.Style.STROKE);
		mPaintLineDivider.setStrokeWidth(2F);
		mPaintLineDivider.setColor(mContext.getResources().getColor(R.color.app_greye6));
	}

	protected void drawTextTime(String time, float x, float y) {
		if (time != null) {
			mCanvas.drawText(time, x, y, mPaintTextTimeIndex);
		}
	}

	protected abstract void drawTimeIndex(int index, float startX, float y);

	// startX是第一根柱子左边竖线的X坐标
	// startY是柱子的顶部
	// endY是柱子的底部
	public void drawDividerLinesAndTimeIndex(int countOfBars, float startX, float startY, float endY) {
		// Without a canvas nothing is drawn and mCountOfBars is left unchanged.
		if (mCanvas == null)
			return;

		mCountOfBars = countOfBars;
		float[] point = new float[4];
		// The loop runs countOfBars + 1 times so both outer edges get a line. For example, 4 bars
		// across width 200 from startX 10 put lines at 10, 60, 110, 160 and 210.
		for (int i = 0; i <= countOfBars; ++i) {
			float x = startX + (i * mWidth / countOfBars);
			point[0] = x;
			point[1] = startY;
			point[2] = x;
			point[3] = endY;
			mCanvas.drawLines(point, mPaintLineDivider);

			// The label is placed relative to the bottom of the bars; each subclass decides its
			// offset and text.
			drawTimeIndex(i, x, endY);
		}
	}

}
