/*
 * Background for a daily heart-rate chart that adds the range's max and min to the left of the
 * plot and labels the time axis with three fixed words. setRange supplies the range values and
 * should be called before drawing, because both fields otherwise print as 0.
 */
package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.ralneza.bodysensor.R;

public class TrendDailyHeartBackground extends  TrendChartBackground  implements NeedDrawTrendRange  {

	private int mMin;
	private int mMax;
	
	/**
	 * This separate paint for the range numbers is not affected by the alignment changes made to
	 * the time-label paint.
	 */
	private Paint mPaintTextHeartRange = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	

	public TrendDailyHeartBackground(Context context, Canvas canvas, float width, float textSize) {
		super(context, canvas, width, textSize);
		
		mPaintTextHeartRange.setTextSize(mTimeIndexTextSize);
		mPaintTextHeartRange.setColor(context.getResources().getColor(R.color.app_greyba));
		Typeface lightFont = ViewBase.getTypeface(context, "Avenir-Book.ttf");
		if (lightFont != null)
			mPaintTextHeartRange.setTypeface(lightFont);

	}
	
	@Override
	public void drawDividerLinesAndTimeIndex(int countOfBars, float startX, float startY, float endY) {
		super.drawDividerLinesAndTimeIndex(countOfBars, startX, startY, endY);
		
        // Range numbers are drawn at a third of startX, inside the left margin. Max is baselined
        // one text height below the top so it sits within the bar area, and min is baselined on
        // the bottom line.
        mCanvas.drawText(String.valueOf(mMax),startX/3,mTimeIndexTextSize+startY,mPaintTextHeartRange);
        mCanvas.drawText(String.valueOf(mMin),startX/3,endY,mPaintTextHeartRange);
        
	}

	protected void drawTimeIndex(int index, float startX, float y) {
		// Pushes the label baseline one text height below the bottom edge.
		y = y + mTimeIndexTextSize;
		// Index 0 and index 12 get labels and the last divider gets PM; every other index draws
		// nothing.
		if (index == 0) {
			mCanvas.drawText("AM", startX, y, mPaintTextTimeIndex);
		} else if (index == 12) {
			mCanvas.drawText("Noon", startX, y, mPaintTextTimeIndex);
		} else if (index == mCountOfBars) {
			// The final label is right-aligned so that it ends at the chart's right edge.
			mPaintTextTimeIndex.setTextAlign(Paint.Align.RIGHT);
			mCanvas.drawText("PM", startX, y, mPaintTextTimeIndex);
		}
	}

	@Override
	public void setRange(int max, int min) {
		mMax = max;
		mMin = min;
		
	}

}
