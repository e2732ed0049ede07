package com.ralneza.bodysensor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots, centred; the dot of the current page is dark.
 */
public class ViewDotProgress extends View {
    private int mSize = 0;
    private int mProgress = 0;
    private final Paint mPaintDot = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewDotProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSize(int count) {
        mSize = count;
        invalidate();
    }

    /**
     * index is zero-based.
     */
    public void setProgress(int index) {
        mProgress = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSize <= 0)
            return;

        // Each dot gets a cell as wide as the view is high, the dot a third of it across.
        float cell = getHeight();
        float radius = cell / 6;
        float x = (getWidth() - cell * mSize) / 2 + cell / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < mSize; i++) {
            mPaintDot.setColor(getResources().getColor(i == mProgress ? R.color.app_grey58 : R.color.app_greyba));
            canvas.drawCircle(x + i * cell, y, radius, mPaintDot);
        }
    }
}
