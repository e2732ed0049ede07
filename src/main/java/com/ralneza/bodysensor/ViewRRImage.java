/*
 * Draws a filled rounded square centred in the view, in a colour read from a styled attribute when
 * the view is built. Whenever the view gets a non-zero size, the shape is rendered once into a
 * cached bitmap the size of the view. onDraw then only copies that bitmap, so the shape is redrawn
 * just on resize, not on every frame.
 */
package com.ralneza.bodysensor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralneza.bodysensor.util.UtilDBG;

public class ViewRRImage extends View {
    Bitmap mBmpCache = null;
    Paint mPaintFill = new Paint();

    public ViewRRImage(Context context, AttributeSet attrs) 
        { this(context, attrs, 0); } 

    public ViewRRImage(Context context, AttributeSet attrs, int defStyle) { 
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.mxw, 0, 0);
            // Attribute index 0 of the styleable is read with 0xFF123456 as a sentinel default; if
            // the attribute is unset, a hint is logged but the sentinel is still used as the fill
            // colour.
            int iColor = a.getInt(0, 0xFF123456);
            if (iColor == 0xFF123456) {
                UtilDBG.i("check the fillColor of ViewRRImage is set or not");
            }
            mPaintFill.setStyle(Paint.Style.FILL);
            mPaintFill.setColor(iColor);
            mPaintFill.setAntiAlias(true);
            // The TypedArray is recycled once the colour has been copied into the paint.
            a.recycle();
        }
        else {
            UtilDBG.e("not expected, the attrs is null in ViewRRImage constructor");
        }
    } 

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w > 0 && h > 0) {
            int iRectX, iRectY, iRectW, iRectH, radius;
            // The square's side is the shorter dimension and the corner radius is a fifth of it;
            // for w=300, h=200 the square spans x 50..250, y 0..200 with radius 40.
            if (w > h) {
                iRectX = (w - h) / 2;
                iRectY = 0;
                iRectW = iRectH = radius = h;
                radius /= 5;
            }
            else {
                iRectX = 0;
                iRectY = (h - w) / 2;
                iRectW = iRectH = radius = w;
                radius /= 5;
            }
            mBmpCache = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvasCache = new Canvas(mBmpCache);
            RectF rect = new RectF(iRectX, iRectY, iRectX + iRectW, iRectY + iRectH);
            canvasCache.drawRoundRect(rect, radius, radius, mPaintFill);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The cache stays null until the first non-zero size, so nothing of this view is drawn
        // before layout.
        if (mBmpCache != null)
            canvas.drawBitmap(mBmpCache, 0F, 0F, mPaintFill);
        super.onDraw(canvas);
    } 
}
