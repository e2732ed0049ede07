/*
 * Draws a heart-rate trend chart as one vertical bar per record, from its minimum to its maximum,
 * with a dot at each end. The bars sit over a period-specific background that draws the dividers,
 * time labels and range labels. Everything is painted into a cached bitmap that onDraw copies to
 * the screen. setChartData and onSizeChanged both call updateBmpCache; the redraw only runs once a
 * size is known. Data set before layout is kept and drawn when onSizeChanged first runs.
 */
package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.TrendPeriod;
import com.ralneza.bodysensor.data.heart.HeartRateTrendData;
import com.ralneza.bodysensor.util.UtilDBG;

import java.util.List;

public class ViewHeartRateChart extends ViewBase
{
	/**
	 * Off-screen bitmap that is recreated when the view size changes and recycled by
	 * releaseResource.
	 */
	private Bitmap mBmpCache;
	private TrendChartBackground mTrendBackground;

	/**
	 * Placeholder bounds that setChartData replaces before any bar is drawn.
	 */
	private int mHeartRateMax = -1;
	private int mHeartRateMin = 1000;

	private float mPaddingChartTop;
	private float mPaddingChartBottom;
	private float mPaddingChartLeft;
	private float mPaddingChartRight;

	private List<HeartRateTrendData> mRecords;
	private TrendPeriod mTrendPeriod = TrendPeriod.Daily;

	private int mWidth = 0;
	private int mHeight = 0;

	private final Paint mPaintLineDivider = createStrokeLinePaint(2f, R.color.app_greye6);
	private final Paint mPaintBar;
	private final Paint mPaintPoint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	private float mXCanvasStart;
	private float mYCanvasStart;
	private float mXCanvasEnd;
	private float mYCanvasEnd;
	private float mSizeOfTextTimeIndex;
	private float mInnerWidth;

	public ViewHeartRateChart(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		mPaintPoint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaintPoint.setColor(getResources().getColor(R.color.app_orange));

		mPaintBar = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		mPaintBar.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaintBar.setColor(getResources().getColor(R.color.app_orange_a33));
	}
	
	private Paint createStrokeLinePaint(float strokeWidth, int iColorID)
	{
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(strokeWidth);
		p.setColor(getResources().getColor(iColorID));
		return p;
	}

	/**
	 * The range labels and the y scale both use the max and min passed in here, not ones computed
	 * from the records.
	 */
	public void setChartData(TrendPeriod trendPeriod, List<HeartRateTrendData> records, int heartRateMax, int heartRateMin)
	{
		UtilDBG.d(getClass().getSimpleName() + " > setChartData");

		mTrendPeriod = trendPeriod;
		mRecords = records;
		mHeartRateMax = heartRateMax;
		mHeartRateMin = heartRateMin;

		// Equal bounds would make dataRange zero in drawBars; 70 and 70 become 90 and 50 instead.
		if (mHeartRateMin == mHeartRateMax)
		{
			mHeartRateMax += 20;
			mHeartRateMin -= 20;
		}

		updateBmpCache();
	}

	private void updateBmpCache()
	{
		UtilDBG.d(getClass().getSimpleName() + " > updateBmpCache > " + mWidth + " | " + mHeight);

		//after onSizeChanged was invoked, bitmap can be updated
		if (mWidth <= 0 || mHeight <= 0)
			return;

		Canvas canvas = new Canvas(mBmpCache);
		// Clears the previous frame so old bars and labels don't show through.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		// A new background is built on every redraw, bound to this canvas and the current inner
		// width.
		switch (mTrendPeriod)
		{
			case Daily:
				mTrendBackground = new TrendDailyHeartBackground(getContext(), canvas, mInnerWidth, mSizeOfTextTimeIndex);
				break;
			case Weekly:
				mTrendBackground = new TrendWeeklyHeartBackground(getContext(), canvas, mInnerWidth, mSizeOfTextTimeIndex);
				break;
			case Monthly:
				mTrendBackground = new TrendMonthlyHeartBackground(getContext(), canvas, mInnerWidth, mSizeOfTextTimeIndex);
				break;
			case Yearly:
				mTrendBackground = new TrendYearlyHeartBackground(getContext(), canvas, mInnerWidth, mSizeOfTextTimeIndex);
				break;
		}

		((NeedDrawTrendRange) mTrendBackground).setRange(mHeartRateMax, mHeartRateMin);
		// The background gets the range before drawing, and the bars are drawn after it so they
		// overlay the divider lines.
		mTrendBackground.drawDividerLinesAndTimeIndex(mRecords == null ? 0 : mRecords.size(), mXCanvasStart, mYCanvasStart, mYCanvasEnd);
		drawBars(canvas);
		invalidate();
	}

	private void drawBars(Canvas canvas)
	{
		if (mRecords == null || mRecords.size() == 0)
			return;

		int columnCount = mRecords.size();
		// Each record gets an equal column; the bar fills the middle third and the end dots have a
		// radius of a quarter column.
		float columnWidth = mInnerWidth / columnCount;
		float radiusOnCircle = columnWidth / 4f;
		float canvasHeight = mYCanvasEnd - mYCanvasStart;
		float dataRange = mHeartRateMax - mHeartRateMin;
		RectF rect = new RectF();

		for (int i = 0; i < columnCount; i++)
		{
			HeartRateTrendData dataRecord = mRecords.get(i);
			// Invalid records are skipped, leaving their column empty while keeping the later
			// columns in place.
			if (!dataRecord.isValid())
				continue;

			float xCanvasLeft = (mXCanvasStart + i * columnWidth + columnWidth / 3f);
			float xCanvasRight = xCanvasLeft + columnWidth / 3f;
			float xCanvasCenter = mXCanvasStart + i * columnWidth + columnWidth / 2f;

			// Higher values sit nearer the top. With a range of 60 to 120 and a plot 300 tall
			// starting at y 36, a record max of 100 gives proportion 20/60 and y 136. The dot is
			// then moved one radius down so it stays inside the bar's extent.
			float proportion = (mHeartRateMax - dataRecord.getMax()) / dataRange;
			float yCanvasCircleTop = mYCanvasStart + (proportion * canvasHeight) + radiusOnCircle;

			proportion = (mHeartRateMax - dataRecord.getMin()) / dataRange;
			float yCanvasCircleBottom = mYCanvasStart + (proportion * canvasHeight) - radiusOnCircle;

			// A record whose max equals its min collapses to a single dot at the top position.
			if (dataRecord.getMax() == dataRecord.getMin())
				yCanvasCircleBottom = yCanvasCircleTop;

			// if out of range, adjust it
			yCanvasCircleTop = adjustYPositionIfOutOfBound(yCanvasCircleTop, radiusOnCircle);
			yCanvasCircleBottom = adjustYPositionIfOutOfBound(yCanvasCircleBottom, radiusOnCircle);

			rect.set(xCanvasLeft, yCanvasCircleTop, xCanvasRight, yCanvasCircleBottom);
			canvas.drawRect(rect, mPaintBar);

			canvas.drawCircle(xCanvasCenter, yCanvasCircleTop, radiusOnCircle, mPaintPoint);
			canvas.drawCircle(xCanvasCenter, yCanvasCircleBottom, radiusOnCircle, mPaintPoint);
		}
	}

	private float adjustYPositionIfOutOfBound(float yCanvasCircle, float radiusOnCircle)
	{
		// Shifts the point by a single radius rather than clamping it. A point at or above the
		// plot top moves down, and one below the plot bottom moves up.
		if (yCanvasCircle <= mYCanvasStart)
			yCanvasCircle = yCanvasCircle + radiusOnCircle;
		else if (yCanvasCircle > mYCanvasEnd)
			yCanvasCircle = yCanvasCircle - radiusOnCircle;
		return yCanvasCircle;
	}

	@Override
	public void releaseResource()
	{
		if (mBmpCache != null)
		{
			mBmpCache.recycle();
			mBmpCache = null;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		UtilDBG.d(getClass().getSimpleName() + " > onSizeChanged > " + w + " | " + h);
		
		if(w<=0 || h<=0)
			return;

		// The bitmap is reallocated only when the size actually changes, so a repeat call with the
		// same size reuses it.
		if (mWidth != w || mHeight != h)
			mBmpCache = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mWidth = w;
		mHeight = h;

		// Padding is a fixed fraction of the view. At 1000 by 500 the plot spans x 120 to 950
		// (inner width 830) and y 60 to 420, and the time text size is 30.
		mPaddingChartTop = mHeight * 0.12f;
		mPaddingChartBottom = mHeight * 0.16f;
		mPaddingChartLeft = mWidth * 0.12f;
		mPaddingChartRight = mWidth * 0.05f;

		mXCanvasStart = mPaddingChartLeft;
		mYCanvasStart = mPaddingChartTop;
		mXCanvasEnd = mWidth - mPaddingChartRight;
		mYCanvasEnd = mHeight - mPaddingChartBottom;
		mInnerWidth = mXCanvasEnd - mXCanvasStart;
		mSizeOfTextTimeIndex = mPaddingChartLeft * 0.25f;
		
		updateBmpCache();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// mPaintLineDivider only serves as the paint for copying the cached bitmap; nothing is
		// drawn until the cache exists.
		if (mBmpCache != null)
			canvas.drawBitmap(mBmpCache, 0, 0, mPaintLineDivider);

		super.onDraw(canvas);
	}
}
