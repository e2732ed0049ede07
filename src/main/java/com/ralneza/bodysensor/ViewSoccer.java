/*
 * Animated goal-progress view: a ball over a background fades in with the goal percentage and, on
 * reaching 100%, is kicked along a curve while shrinking and spinning. A 30 ms timer posts
 * drawCache to the UI thread; while mDirty is set, it advances the kick and eases back any drag
 * offset, then invalidates, and onDraw copies the cached bitmap shifted by mShiftY. Setters
 * repaint the cache through updateBmpCache and set mDirty. onSizeChanged must run first, since it
 * creates the canvas, bitmaps and curve that updateBmpCache uses. A downward swipe asks
 * MainActivity to toggle BLE sync.
 */
package com.ralneza.bodysensor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralneza.bodysensor.ui.OnSwipeTouchListener;

import java.util.Timer;
import java.util.TimerTask;

public class ViewSoccer extends View {
    /**
     * Timer ticks do work only while this is set; drawCache clears it once no drag, release or
     * kick remains to animate.
     */
    private boolean    mDirty = false;
    private int        mWidth = 0;
    private int        mHeight = 0;
    /**
     * Kept within 0..1; sets the ball's opacity and starts the kick when it reaches exactly 1.
     */
    private double     mPercentage = 0.1;

    Timer            mTimerDraw = null;
    Bitmap           mBmpCache = null;
    Bitmap           mBmpBG = null;
    Bitmap           mBmpBall = null;
    Bitmap           mBmpIndicator = null;
    Canvas           mCanvasCache = null;
    Paint            mPaintOpaque = new Paint();
    Paint            mPaintBall = new Paint();
    Paint            mPaintText = new Paint();
    String           mStrNormal = ""; 
    String           mStrWarning = "";
    /**
     * Chooses whether updateBmpCache draws mStrWarning or mStrNormal.
     */
    volatile boolean mWarning;
    int              mIndicatorTextSize;
    /**
     * Fraction of the view width the slide-down indicator image is scaled to.
     */
    private final double mIndicatorSize = 0.8;

    /**
     * Rebuilt in onSizeChanged from four points given as fractions of the view size;
     * updateBmpCache takes the ball centre from it at mKickTime.
     */
    GBezierCurvePath mCurvePath = null;

    final int KICK_NONE = 0;
    final int KICK_KICKING = 1;
    final int KICK_FINISH = 2;

    /**
     * False only until the first setGoalPercentage call; a first value of 100% jumps straight to
     * the finished pose without animating.
     */
    boolean mKickAllow = false;
    int mKickState = KICK_NONE;
    /**
     * Kick progress from 0 to 1, used as the curve parameter and to shrink the ball.
     */
    float mKickTime = 0F;

    private int mStartY = 0;
    /**
     * mStartY is the raw Y at the first MOVE of a drag; mShiftY is the offset onDraw applies to
     * the whole picture.
     */
    private int mShiftY = 0;
    private boolean mPressDown = false;

    /**
     * One-shot timer for the warning timeout; replaced on each startTimeOut call.
     */
    private Timer mTimer = null;

    public ViewSoccer(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaintBall.setFilterBitmap(true);

        setOnTouchListener(new OnSwipeTouchListener(getContext()) {
            public void onSwipeBottom() {
                Activity activity = (Activity)getView().getContext();
                if (activity instanceof MainActivity) {
                    MainActivity ma = (MainActivity)activity;
                    if (ma.canBleConnect()) {
                        ma.bleSyncToggle();
                    }
                }
            }
        });

        // Marked dirty so the first tick after sizing draws.
        mDirty = true;

        startDrawTimer();
    }

    /**
     * Timer threads must not touch views, so each tick is posted to the UI thread; this requires
     * the context to be an Activity.
     */
    private void startDrawTimer() {
        Runnable drawing = new Runnable(){
            public void run(){
                drawCache();
            }
        };

        TimerTask task = new TimerTask(){
            public void run(){
                ((Activity)getContext()).runOnUiThread(drawing);
            }
        };
        mTimerDraw = new Timer();
        mTimerDraw.schedule(task, 30, 30);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching cancels and nulls the timer, so reattaching restarts it; the constructor's
        // timer is not duplicated.
        if (mTimerDraw == null)
            startDrawTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mTimerDraw != null) {
            mTimerDraw.cancel();
            mTimerDraw = null;
        }
        super.onDetachedFromWindow();
    }

    public void drawCache() {
        if (!mDirty || mWidth <= 0 || mHeight <= 0 || mBmpCache == null) 
            return; 

        if (mKickState == KICK_KICKING) {
            updateBmpCache();
        }

        // After release the drag offset decays by 0.9125 per tick and snaps to 0 within 3 px, e.g.
        // 100, 91, 83, …; mDirty stays set until the offset is zero and no kick is running.
        if (mPressDown) // Don't do anything when the user is pressing soccerField
            mDirty = false;
        else if (mShiftY > 0) {
            if (mShiftY > 3)
                mShiftY = (int)(((double)mShiftY) * 0.9125);
            else
                mShiftY = 0;
        } 
        else if (mShiftY < 0) {
            if (mShiftY < -3)
                mShiftY = (int)(((double)mShiftY) * 0.9125);
            else
                mShiftY = 0;
        }
        else if (mKickState == KICK_NONE || mKickState == KICK_FINISH)
            mDirty = false;
        invalidate();
    }

    @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (w > 0 && h > 0) {
            // Only the cache is reused when the size is unchanged; background, ball and indicator
            // are always decoded again.
            if (mWidth != w || mHeight != h) {
                recycleBitmap(mBmpCache);
                mBmpCache = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }

            mWidth = w;
            mHeight = h;
            recycleBitmap(mBmpBG);
            recycleBitmap(mBmpBall);
            recycleBitmap(mBmpIndicator);
            mCanvasCache = new Canvas(mBmpCache);

            Bitmap bmp;
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.fh_soccerbg);
            mBmpBG = Bitmap.createScaledBitmap(bmp, mWidth, mHeight, true);
            mBmpBall = BitmapFactory.decodeResource(getResources(), R.drawable.fh_soccer);
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.fh_slidedown);
            // Indicator scaled to 80% of the width, keeping its aspect ratio: a 400x100 source in
            // a 1000 px view becomes 800x200, giving text size 200*0.7*2/3 = 93.
            mBmpIndicator = Bitmap.createScaledBitmap(bmp, 
                    (int)(mWidth * mIndicatorSize), 
                    (int)(((double)bmp.getHeight()) * mWidth / bmp.getWidth() * mIndicatorSize), 
                    true);
            mIndicatorTextSize = (int)(((double)mBmpIndicator.getHeight()) * 0.7 * 2.0 / 3.0);
            mPaintText.setTextSize(mIndicatorTextSize);
            mPaintText.setAntiAlias(true);

            mCurvePath = new GBezierCurvePath(new Point((int)(0.775 * mWidth), (int)(0.75 * mHeight)), 
                    new Point((int)(0.400 * mWidth), (int)(0.10 * mHeight)),
                    new Point((int)(0.000 * mWidth), (int)(0.40 * mHeight)),
                    new Point((int)(0.225 * mWidth), (int)(0.61 * mHeight))); 
            updateBmpCache();
            mDirty = true;
            // Draws immediately rather than waiting for the next tick.
            drawCache();
            recycleBitmap(bmp);
        }
    }

    @Override
        protected void onDraw(Canvas canvas) {
        if (mBmpCache != null)
            canvas.drawBitmap(mBmpCache, 0F, mShiftY, mPaintOpaque);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Screen coordinates keep the drag delta independent of the view's position.
        int y = (int)event.getRawY(); 
        int iMask = event.getAction() & MotionEvent.ACTION_MASK;
        // ACTION_CANCEL also counts as UP, and ACTION_DOWN counts as neither.
        boolean bUp = iMask == MotionEvent.ACTION_UP || iMask == MotionEvent.ACTION_CANCEL;
        boolean bMove = iMask == MotionEvent.ACTION_MOVE;

        if (bUp) {
            mPressDown = false;
            mDirty = true;
        }
        else if (bMove){
            // DOWN is ignored, so the first MOVE records the start point and later MOVEs update
            // the offset.
            if (!mPressDown) {
                mPressDown = true;
                mStartY = y; 
            }
            else {

                mShiftY = y - mStartY;

                mDirty = true;
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Cancelling the previous timer means only the latest warning's countdown reverts the text to
     * the normal string in black.
     */
    void startTimeOut(int millis) {
        Runnable setTimeOut = new Runnable(){
            public void run(){
                mWarning = false;
                mPaintText.setColor(ViewSoccer.this.getResources().getColor(R.color.black));
                updateBmpCache();
                mDirty = true;
            }
        };

        TimerTask task = new TimerTask(){
            public void run(){
                ((Activity)getContext()).runOnUiThread(setTimeOut);
            }
        };
        if (mTimer != null)
            mTimer.cancel();
        mTimer = new Timer();
        mTimer.schedule(task, millis);
    }

    /**
     * A warning shows in red and reverts after 5 s; normal text shows in black. The string of the
     * other kind is kept for later.
     */
    public void setIndicatorText(boolean bWarning, String text) {
        mWarning = bWarning;
        if (bWarning) {
            startTimeOut(5000); // Protection, timeout for setting text to black
            mPaintText.setColor(getResources().getColor(R.color.red));
            mStrWarning = text;
        }
        else {
            mPaintText.setColor(getResources().getColor(R.color.black));
            mStrNormal = text;
        }

        updateBmpCache();
        mDirty = true;
    }

    public void setGoalPercentage(double dPercentage) {
        mPercentage = dPercentage;
        if (mPercentage > 1.0) 
            mPercentage = 1.00;
        else if (mPercentage < 0.0) 
            mPercentage = 0.00;

        // Because of the clamp, any value of 1.0 or above starts the kick, but only from
        // KICK_NONE, so it runs once.
        if (mKickAllow) {
            if (mKickState == KICK_NONE &&
                    mPercentage == 1.0) {
                mKickState = KICK_KICKING;
            }
        }
        else {
            if (mPercentage == 1.0) {
                mKickTime = 1.0F;
                mKickState = KICK_FINISH;
            }
        }

        mKickAllow = true;

        updateBmpCache();
        mDirty = true;
    }

    float mRotation = 0F;
    private void updateBmpCache() {
        if (mWidth <= 0 || mHeight <= 0)
            return;

        // Ball scale shrinks linearly from 0.9 at the start of the kick to 0.3 at its end.
        float fScaleRatio = 0.9F - 0.6F * mKickTime;
        mCanvasCache.drawBitmap(mBmpBG, 0F, 0F, mPaintOpaque); 
        mCanvasCache.drawBitmap(mBmpIndicator, (int)(mWidth * (1.00 - mIndicatorSize) / 2.0), 0F, mPaintOpaque); 
        mPaintText.setTextAlign(Paint.Align.CENTER);
        if (mWarning) {
            mCanvasCache.drawText(mStrWarning, mWidth / 2, mIndicatorTextSize, mPaintText);
        }
        else {
            mCanvasCache.drawText(mStrNormal, mWidth / 2, mIndicatorTextSize, mPaintText);
        }
        if (mKickTime <= 0) mRotation = 0F;
        // Alpha goes from 10% at 0 to 100% at 1; 0.5 gives 0.55, i.e. 140 of 255.
        mPaintBall.setAlpha((int)(255 * getSoccerAlpha())); 
        Point ptCenter = mCurvePath.getPoint(mKickTime);
        Matrix matrix = new Matrix();
        matrix.reset();
        // The order of steps matters: scaling and rotation act about the ball's centre only
        // because it is first moved to the origin.
        matrix.postTranslate(-mBmpBall.getWidth() / 2, -mBmpBall.getHeight() / 2); // 圖片中心移到原點
        matrix.postScale(fScaleRatio, fScaleRatio); 
        matrix.postRotate(mRotation); 
        matrix.postTranslate(ptCenter.x, ptCenter.y); // 圖片從原點移到正在操作的位置 
        mCanvasCache.drawBitmap(mBmpBall, matrix, mPaintBall); 

        // The step falls from 0.02 to 0.01 as the kick progresses, so the ball slows, reaching 1
        // in roughly 70 ticks. FINISH is set on the call after mKickTime reaches 1, so the final
        // pose is drawn once while still kicking; the ball also turns 12° per tick.
        if (mKickState == KICK_KICKING) {
            float fAdd = 0.02F - 0.01F * mKickTime;
            if (mKickTime >= 1.0F) mKickState = KICK_FINISH;
            mKickTime += fAdd; 
            if (mKickTime >= 1.0F) mKickTime = 1.0F;
            mRotation += 12F;
        }
    }

    private float getSoccerAlpha() {
        float fAlpha;
        if (mPercentage > 1.0) 
            fAlpha = 1.00F;
        else {
            float fStart = 0.10F; 
            fAlpha = (float)(mPercentage * (1.0F - fStart) + fStart); 
        }
        return fAlpha;
    }

    private void recycleBitmap(Bitmap bitmap) { 
        if (bitmap != null) { 
            bitmap.recycle(); 
        }
    }

    /**
     * Zeroing the size makes drawCache and updateBmpCache return early, and makes the next
     * onSizeChanged allocate a new cache bitmap.
     */
    public void _recycleAllBitmap() {
        recycleBitmap(mBmpCache);
        recycleBitmap(mBmpBG);
        recycleBitmap(mBmpBall);
        recycleBitmap(mBmpIndicator);
        mWidth = mHeight = 0;
    }
}
