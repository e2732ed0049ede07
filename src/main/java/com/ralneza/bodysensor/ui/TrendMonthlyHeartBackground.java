/*
 * Monthly heart-rate background that reuses the monthly day labels, pushed one text height lower,
 * and prints the max, midpoint and min of the range to the left of the plot. setRange supplies the
 * values and should be called before drawing, because both fields otherwise print as 0.
 */
package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.ralneza.bodysensor.R;

public class TrendMonthlyHeartBackground extends TrendMonthlyBackground implements NeedDrawTrendRange {

	private int mMin;
	private int mMax;
	
	private Paint mPaintTextHeartRange = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	

	public TrendMonthlyHeartBackground(Context context, Canvas canvas, float width, float textSize) {
		super(context, canvas, width, textSize);
		
		mPaintTextHeartRange.setTextSize(mTimeIndexTextSize);
		mPaintTextHeartRange.setColor(context.getResources().getColor(R.color.app_greyba));
		Typeface lightFont = ViewBase.getTypeface(context, "Avenir-Book.ttf");
		if (lightFont != null)
			mPaintTextHeartRange.setTypeface(lightFont);

	}

	@Override
	protected void drawTimeIndex(int index, float startX, float y) {
		// The parent adds another text size to y, so the day labels end up two text heights below
		// the bottom edge.
		super.drawTimeIndex(index, startX, y + mTimeIndexTextSize);
	}

	@Override
	public void drawDividerLinesAndTimeIndex(int countOfBars, float startX, float startY, float endY) {
		super.drawDividerLinesAndTimeIndex(countOfBars, startX, startY, endY);
		
		// Integer division truncates; for example, max 120 and min 55 give 87.
		int avg = (mMax + mMin) / 2;
		// This is the vertical midpoint between top and bottom, and the midpoint label is
		// baselined one text height below it.
		float average = startY + (endY - startY) / 2;
        // Numbers are drawn at a third of startX, inside the left margin, as on the daily heart
        // chart.
        mCanvas.drawText(String.valueOf(mMax),startX/3,mTimeIndexTextSize+startY,mPaintTextHeartRange);
        mCanvas.drawText(String.valueOf(mMin),startX/3,endY,mPaintTextHeartRange);
        mCanvas.drawText(String.valueOf(avg),startX/3,mTimeIndexTextSize+average,mPaintTextHeartRange);
        
	}

	@Override
	public void setRange(int max, int min) {
		mMax = max;
		mMin = min;
		
	}

}
