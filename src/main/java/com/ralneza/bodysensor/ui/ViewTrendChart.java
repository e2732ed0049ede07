/*
 * Draws a trend chart into an off-screen bitmap that onDraw copies to the screen: rounded bars per
 * slot for activity or sleep scores, or a timeline of sleep stages for one night. A second overlay
 * bitmap holds a touch-driven time hint and is drawn over the chart. setChartData, setSleepScore
 * and every size change rebuild the chart bitmap through updateBmpCache, which picks a background
 * helper by period and type and then draws bars, goal lines or sleep level lines. The layout
 * fields set in onSizeChanged are shared by all drawing, and nothing is drawn until the view has a
 * positive size.
 */
package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.SleepMoveData;
import com.ralneza.bodysensor.data.SleepScore;
import com.ralneza.bodysensor.data.TrendPeriod;
import com.ralneza.bodysensor.data.TrendType;
import com.ralneza.bodysensor.data.sleep.SleepLevel;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilDBG;
import com.ralneza.bodysensor.util.UtilLocale;

public class ViewTrendChart extends ViewBase {

    /**
     * Sleep score bands for bar colors: 85 and above is very good, 60 up to 85 is good, below 60
     * is poor.
     */
    private static final float TRESHOLD_DSLEEP_VERY_GOOD = 85.0f;
    private static final float TRESHOLD_DSLEEP_GOOD = 60.0f;

    /**
     * Holds one slot per bar. A value of -1 means no bar is drawn for that slot, a goal of 0 means
     * the slot takes the goal of the slot before it, and mColorIndexes is filled in by the chart
     * itself. mMaxValueIndex names the slot whose value scales activity bars and where the best
     * mark sits.
     */
    public static class ViewChartData {
        public boolean mIsValid = false;
        public boolean mHasBest;
        public int mSize;
        public int mMaxValueIndex;
        public int[] mColorIndexes;
        public double[] mValues;
        public int[] mGoals;

        /**
         * Starts every value at -1 (no bar) and every goal at 0 (inherit), and sets the max index
         * to -1 so activity bars scale against 100 until a real index is set.
         */
        public ViewChartData(int size, boolean hasBest) {
            mHasBest = hasBest;
            mSize = size;
            mMaxValueIndex = -1;

            mValues = new double[mSize];
            mGoals = new int[mSize];
            mColorIndexes = new int[mSize];;
            for (int i = 0; i < mSize; i++) {
                mValues[i] = -1;
                mGoals[i] = 0;
                mColorIndexes[i] = 0;
            }
        }

        /**
         * Overwrites every slot; passing -1 hides all bars.
         */
        void initValues(double value) {
            for (int i = 0; i < mSize; i++) {
                mValues[i] = value;
            }
        }

        void initGoals(int value) {
            for (int i = 0; i < mSize; i++) {
                mGoals[i] = value;
            }
        }
    }

    /**
     * Receives the touched position as a fraction 0..1 of the inner width, or -1 once the finger
     * lifts or the gesture is cancelled.
     */
    public interface OnTimeHintListener {
        void onTimeHintUpdated(float percentage);
    }

    private Context mContext;

    private int mWidth;
    private int mHeight;

    // Variables Line Chart
    private final Paint mPaintLineDivider;
    private final Paint mPaintLineGoal;
    /**
     * The drawing area is inset 2 px on each side; its bottom edge sits above the padding kept for
     * the time labels.
     */
    private float mXCanvasStart;
    private float mYCanvasStart;
    private float mXCanvasEnd;
    private float mYCanvasEnd;
    private float mInnerWidth;
    private float mInnerHeight;
    private float mPaddingCanvasBottom;
    private TrendType mTrendType = TrendType.Activity;
    private TrendPeriod mTrendPeriod = TrendPeriod.Daily;
    private float mTimeIndexTextSize;
    private Bitmap mBmpBest;
    private float mBestHeight;

    // Variables Sleep
    private String mStrDailySleepStart;
    private String mStrDailySleepStop;
    private SleepScore mSleepScore;

    // Bar Types
    private final int BAR_ACTIVITY_DAY = 0;
    private final int BAR_ACTIVITY_WEEK = 1;
    private final int BAR_SLEEP_VERY_GOOD = 2;
    private final int BAR_SLEEP_GOOD = 3;
    private final int BAR_SLEEP_POOR = 4;
    private final int BAR_DEEP_SLEEP = 5;
    private final int BAR_LIGHT_SLEEP = 6;
    private final int BAR_AWAKE = 7;
    /**
     * Corner radius for score and activity bars only; sleep stage blocks are drawn square.
     */
    private final float BAR_RADIUS = 8;

    // Bar Colors
    private final Paint[] mBarPaints;

    // Variables TrendChartBackground
    private TrendChartBackground mTrendBackground;

    // Chart Data
    private ViewChartData mChartData;

    // Variables Bitmap
    private Bitmap mBmpCache;
    /**
     * Overlay redrawn on its own as the finger moves, so the bars under it are not repainted on
     * each touch event.
     */
    private Bitmap mBmpCacheTimeHint;

    // Variables Time Hint
    private float mHintPercentage = -1;
    /**
     * -1 means no hint is shown.
     */
    private Bitmap mBmpTimeHint;
    private float mTimeHintHeight;
    private OnTimeHintListener mOnTimeHintListener;
    private final Paint mPaintTextSleepTime;

    public ViewTrendChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Initialize Variables
        mContext = context;
        mWidth = 0;
        mHeight = 0;
        mHintPercentage = -1;

        // Create Line Paints
        mPaintLineDivider = createStrokeLinePaint(2, R.color.app_greye6);
        mPaintLineGoal = createStrokeLinePaint(2, R.color.app_grey58);
        // Dashes of 2 px on and 4 px off, shared by goal lines, sleep level lines and the hint
        // line.
        mPaintLineGoal.setPathEffect(new DashPathEffect(new float[]{2, 4}, 0));

        // Bar Colors
        mBarPaints = new Paint[8];
        mBarPaints[BAR_ACTIVITY_DAY] = createBarPaint(R.color.app_activity_day);
        mBarPaints[BAR_ACTIVITY_WEEK] = createBarPaint(R.color.app_activity_week);
        mBarPaints[BAR_SLEEP_VERY_GOOD] = createBarPaint(R.color.app_sleep_very_good);
        mBarPaints[BAR_SLEEP_GOOD] = createBarPaint(R.color.app_sleep_good);
        mBarPaints[BAR_SLEEP_POOR] = createBarPaint(R.color.app_sleep_poor);
        mBarPaints[BAR_DEEP_SLEEP] = createBarPaint(R.color.app_deep_sleep);
        mBarPaints[BAR_LIGHT_SLEEP] = createBarPaint(R.color.app_light_sleep);
        mBarPaints[BAR_AWAKE] = createBarPaint(R.color.app_awake);

        // Create Activity Best Bitmap
        mBmpBest = BitmapFactory.decodeResource(getResources(), R.drawable.activity_best);

        // Create Time Hint Bitmap
        mBmpTimeHint = BitmapFactory.decodeResource(getResources(), R.drawable.sleep_time_hint);

        // Create Variables Sleep
        mPaintTextSleepTime = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mPaintTextSleepTime.setTextAlign(Paint.Align.CENTER);
        mPaintTextSleepTime.setColor(getResources().getColor(R.color.app_white));
        Typeface typefaceAR = ViewBase.getTypeface(context, "Avenir-Roman.ttf");
        if (typefaceAR != null) {
            mPaintTextSleepTime.setTypeface(typefaceAR);
        }

        if (isInEditMode()) {
            return;
        }
    }

    public void setOnTimeHintListener(OnTimeHintListener listener) {
        mOnTimeHintListener = listener;
    }

    @Override
    public void releaseResource() {
        // Line Chart
        releaseBitmap(mBmpCache);
        releaseBitmap(mBmpCacheTimeHint);
        releaseBitmap(mBmpBest);

        // Time Hint
        releaseBitmap(mBmpTimeHint);
    }

    private Paint createStrokeLinePaint(float strokeWidth, int iColorID) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(strokeWidth);
        p.setColor(getResources().getColor(iColorID));
        return p;
    }

    private Paint createBarPaint(int iColorID) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        p.setColor(getResources().getColor(iColorID));
        return p;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (w <= 0 || h <= 0) {
            return;
        }

        // Create Bitmap
        if (mWidth != w || mHeight != h) {
            mBmpCache = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mBmpCacheTimeHint = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }

        mWidth = w;
        mHeight = h;

        // Canvas Size
        mXCanvasStart = 2;
        mYCanvasStart = 2;
        switch (mTrendType) {
            case Activity:
                mPaddingCanvasBottom = mHeight * 0.16f;
                mTimeIndexTextSize = mPaddingCanvasBottom * 0.4f;
                break;
            case Sleep:
                mPaddingCanvasBottom = mHeight * 0.146f;
                mTimeIndexTextSize = mPaddingCanvasBottom * 0.6f;
                break;
        }
        mXCanvasEnd = mWidth - 2;
        mYCanvasEnd = mHeight - mPaddingCanvasBottom - 2;
        mInnerWidth = mWidth - 4;
        mInnerHeight = mHeight - mPaddingCanvasBottom - 4;
        mBestHeight = mInnerHeight / 25;

        mTimeHintHeight = mInnerHeight / 6;
        mPaintTextSleepTime.setTextSize(mTimeHintHeight * 0.5f);

        updateBmpCache();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBmpCache != null) {
            canvas.drawBitmap(mBmpCache, 0, 0, mPaintLineDivider);
        }
        if (mBmpCacheTimeHint != null) {
            canvas.drawBitmap(mBmpCacheTimeHint, 0, 0, mPaintLineDivider);
        }

        super.onDraw(canvas);
    }

    /**
     * Keeps a reference to chartData, whose mColorIndexes is then written while drawing, and
     * repaints at once if the view is already sized.
     */
    public void setChartData(TrendType type, TrendPeriod period, ViewChartData chartData) {
        mTrendType = type;
        mTrendPeriod = period;
        mChartData = chartData;
        updateBmpCache();
    }

    /**
     * Forces the daily sleep layout, so a later setChartData is needed to return to bar charts.
     */
    public void setSleepScore(SleepScore score) {
        mTrendType = TrendType.Sleep;
        mTrendPeriod = TrendPeriod.Daily;
        mSleepScore = score;
        updateBmpCache();
    }

    /**
     * Only stores the labels; they show up the next time the chart bitmap is rebuilt.
     */
    public void setDailySleepDuration(String start, String stop) {
        mStrDailySleepStart = start;
        mStrDailySleepStop = stop;
    }

    private void updateBmpCache() {
        // Before the first size change there is no bitmap or layout to draw with.
        if (mWidth <= 0 || mHeight <= 0) {
            return;
        }

        // A new background helper bound to this canvas is built on each rebuild. Daily charts
        // split by type, while weekly, monthly and yearly use the bar layout for both activity and
        // sleep.
        Canvas canvas = new Canvas(mBmpCache);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        switch (mTrendPeriod) {
            case Daily:
                if (mTrendType == TrendType.Activity) {
                    mTrendBackground = new TrendDailyActivityBackground(getContext(), canvas, mInnerWidth, mTimeIndexTextSize);
                    drawBmpCacheLineChart(canvas);
                } else {
                    mTrendBackground = new TrendDailySleepBackground(getContext(), canvas, mInnerWidth, mTimeIndexTextSize);
                    drawBmpCacheDailySleep(canvas);
                }
                break;
            case Weekly:
                mTrendBackground = new TrendWeeklyBackground(getContext(), canvas, mInnerWidth, mTimeIndexTextSize);
                drawBmpCacheLineChart(canvas);
                break;
            case Monthly:
                mTrendBackground = new TrendMonthlyBackground(getContext(), canvas, mInnerWidth, mTimeIndexTextSize);
                drawBmpCacheLineChart(canvas);
                break;
            case Yearly:
                mTrendBackground = new TrendYearlyBackground(getContext(), canvas, mInnerWidth, mTimeIndexTextSize);
                drawBmpCacheLineChart(canvas);
                break;
        }

        // Notify to draw
        invalidate();
    }

    private void drawBmpCacheLineChart(Canvas canvas) {
        // Order matters: dividers and labels first, then bar colors, which the bars need, then
        // bars, and goal or level lines last so they lie on top. Each bar rises from 16 px above
        // the bottom, so a zero value still shows a stub. When a best mark is shown, twice its
        // height is kept free at the top. Example: inner height 416 with a best mark of 16.64
        // gives a range of 416 - 16 - 33.28 = 366.72.
        if (mChartData != null) {
            mTrendBackground.drawDividerLinesAndTimeIndex(mChartData.mSize, mXCanvasStart, mYCanvasStart, mYCanvasEnd);

            calculateChartBarColors();

            double dMaxValue = getMaxActivityValue();
            float yBarBottom = mYCanvasEnd;
            float yBarTopBase = mYCanvasEnd - 16;
            float yBarYExtend = mInnerHeight - 16 - (mChartData.mHasBest ? mBestHeight * 2 : 0);

            // Draw Bars
            drawChartBars(canvas, dMaxValue, yBarBottom, yBarTopBase, yBarYExtend);

            // Draw Line Of Daily Goal
            if (needDrawLineOfDailyGoal()) {
                drawLineOfDailyGoal(canvas, dMaxValue, yBarTopBase, yBarYExtend);
            }

            // Draw Lines Of Sleep Level
            if (needDrawLinesOfSleepLevell()) {
                drawLinesOfSleepLevel(canvas, yBarTopBase, yBarYExtend);
            }
        }
    }

    /**
     * Goal lines only appear on weekly and monthly activity charts.
     */
    private boolean needDrawLineOfDailyGoal() {
        return mTrendType == TrendType.Activity && (mTrendPeriod == TrendPeriod.Weekly || mTrendPeriod == TrendPeriod.Monthly);
    }

    /**
     * Sleep charts on every period except daily get the two level lines.
     */
    private boolean needDrawLinesOfSleepLevell() {
        return mTrendType != TrendType.Activity && mTrendPeriod != TrendPeriod.Daily;
    }

    /**
     * Weekly and monthly activity bars take the day color when they meet the inherited goal and
     * the week color otherwise; for example 8000 against a goal of 10000 gives BAR_ACTIVITY_WEEK.
     * Sleep scores map by band: 85 gives very good, 70 good, 59.9 poor. Empty slots (-1) still get
     * a color but draw no bar.
     */
    private void calculateChartBarColors() {
        int[] goals = getInheritedGoals();
        for (int i = 0; i < mChartData.mSize; i++) {
            switch (mTrendType) {
                case Activity:
                    switch (mTrendPeriod) {
                        case Daily:
                            mChartData.mColorIndexes[i] = BAR_ACTIVITY_DAY;
                            break;
                        case Weekly:
                        case Monthly:
                            mChartData.mColorIndexes[i] = mChartData.mValues[i] >= goals[i] ? BAR_ACTIVITY_DAY : BAR_ACTIVITY_WEEK;
                            break;
                        case Yearly:
                            mChartData.mColorIndexes[i] = BAR_ACTIVITY_DAY;
                            break;
                    }
                    break;
                case Sleep:
                    double score = mChartData.mValues[i];
                    if (score >= TRESHOLD_DSLEEP_VERY_GOOD) {
                        mChartData.mColorIndexes[i] = BAR_SLEEP_VERY_GOOD;
                    } else if (score < TRESHOLD_DSLEEP_VERY_GOOD && score >= TRESHOLD_DSLEEP_GOOD) {
                        mChartData.mColorIndexes[i] = BAR_SLEEP_GOOD;
                    } else {
                        mChartData.mColorIndexes[i] = BAR_SLEEP_POOR;
                    }
                    break;
                default:
                    UtilDBG.e("not expected, when drawing ViewChart");
                    break;
            }
        }
    }

    /**
     * Activity bars scale so the value at mMaxValueIndex reaches full height; sleep scores and any
     * out-of-range index scale against 100.
     */
    private double getMaxActivityValue() {
        double dMaxValue = 100;
        if (mTrendType == TrendType.Activity) {
            if (mChartData.mMaxValueIndex >= 0 && mChartData.mMaxValueIndex < mChartData.mSize) {
                dMaxValue = mChartData.mValues[mChartData.mMaxValueIndex];
            }
        }
        return dMaxValue;
    }

    private void drawChartBars(Canvas canvas, double dMaxValue, float yBarBottom, float yBarTopBase, float yBarYExtend) {
        // Draw Bars
        int countOfBars = mChartData.mSize;
        float left;
        float top;
        float right;
        float bottom;
        RectF rect = new RectF();
        for (int i = 0; i < countOfBars; i++) {
            if (mChartData.mValues[i] != -1) {
                left = mXCanvasStart + (i * mInnerWidth / countOfBars) + (mInnerWidth / 3) / countOfBars;
                top = (float)(yBarTopBase - yBarYExtend * (mChartData.mValues[i] / dMaxValue));
                right = mXCanvasStart + (i * mInnerWidth / countOfBars) + (mInnerWidth * 2 / 3) / countOfBars;
                bottom = yBarBottom;
                rect.set(left, top, right, bottom);
                canvas.drawRoundRect(rect, BAR_RADIUS, BAR_RADIUS, mBarPaints[mChartData.mColorIndexes[i]]);
            }
        }

        if (mChartData.mHasBest) {
            drawBestValueMark(canvas);
        }
    }

    private void drawBestValueMark(Canvas canvas) {
        // The icon is mBestHeight tall, keeps the bitmap's aspect ratio and is centered over the
        // max value slot at the very top of the drawing area.
        int countOfBars = mChartData.mSize;
        float left;

        // Draw Best
        float fBestWidth = mBestHeight * mBmpBest.getWidth() / mBmpBest.getHeight();
        left = mXCanvasStart + (mChartData.mMaxValueIndex * mInnerWidth / countOfBars) + (mInnerWidth / 2) / countOfBars - fBestWidth / 2;
        RectF rectDst = new RectF(left, mYCanvasStart, left + fBestWidth, mYCanvasStart + mBestHeight);
        canvas.drawBitmap(mBmpBest, null, rectDst, mPaintLineDivider);
    }

    /**
     * Each slot's goal, with the zeros (no goal of its own) filled in.
     */
    private int[] getInheritedGoals() {
        // Zeros before the first goal take that first goal, and if every goal is 0 the result
        // stays all 0. Example: [0, 0, 5000, 0, 8000, 0] becomes [5000, 5000, 5000, 5000, 8000,
        // 8000].
        int countOfBars = mChartData.mSize;
        int[] iDrawGoals = new int[mChartData.mSize];
        int i;
        int iPreviousGoal = 0;

        // Seed with the first valid goal.
        for (i = 0; i < countOfBars; i++) {
            if (mChartData.mGoals[i] != 0) {
                iPreviousGoal = mChartData.mGoals[i];
                break;
            }
        }

        for (i = 0; i < countOfBars; i++) {
            if (mChartData.mGoals[i] != 0) {
                iDrawGoals[i] = mChartData.mGoals[i];
                iPreviousGoal = mChartData.mGoals[i];
            } else {
                iDrawGoals[i] = iPreviousGoal;
            }
        }
        return iDrawGoals;
    }

    /**
     * Walks runs of equal inherited goals, draws a dashed horizontal segment across each run, then
     * a vertical step at the run's end up or down to the next goal. Example with [5000, 5000,
     * 8000] and max 10000: a line at the 5000 level over slots 0 to 2, a step at slot 2 to the
     * 8000 level, then a line over slot 2 alone with no step since the run ends at the last slot.
     */
    private void drawLineOfDailyGoal(Canvas canvas, double dMaxValue, float yBarTopBase, float yBarYExtend) {
        int countOfBars = mChartData.mSize;
        int[] iDrawGoals = getInheritedGoals();
        int i;
        int iGoalDraw;
        int iBegin;
        int iEnd;

        // Draw Goals
        for (i = 0; i < countOfBars; ) {
            iBegin = i;
            iGoalDraw = iDrawGoals[iBegin];

            // The scan starts at i itself, so each run holds at least one slot and the outer loop
            // always moves forward.
            for (iEnd = i; iEnd < countOfBars; iEnd++) {
                if (iGoalDraw != iDrawGoals[iEnd]) {
                    break;
                }
            }
            // A goal at or above the max value would lie above the bar range, so that run is not
            // drawn.
            if (iGoalDraw >= 0 && iGoalDraw < dMaxValue) {
                canvas.drawLine(mXCanvasStart + iBegin * mInnerWidth / countOfBars, (float)(yBarTopBase - iGoalDraw * yBarYExtend / dMaxValue), mXCanvasStart + iEnd * mInnerWidth / countOfBars, (float)(yBarTopBase - iGoalDraw * yBarYExtend / dMaxValue), mPaintLineGoal);
                if (iEnd >= 0 && iEnd < mChartData.mSize) {
                    canvas.drawLine(mXCanvasStart + iEnd * mInnerWidth / countOfBars, (float)(yBarTopBase - iGoalDraw * yBarYExtend / dMaxValue), mXCanvasStart + iEnd * mInnerWidth / countOfBars, (float)(yBarTopBase - iDrawGoals[iEnd] * yBarYExtend / dMaxValue), mPaintLineGoal);
                }
            }
            i = iEnd;
        }
    }

    private void drawLinesOfSleepLevel(Canvas canvas, float yBarTopBase, float yBarYExtend) {
        // With sleep scores scaled against 100, these lines mark scores of about 33 and 67.
        canvas.drawLine(mXCanvasStart, (float)(yBarTopBase - yBarYExtend / 3), mXCanvasEnd, (float)(yBarTopBase - yBarYExtend / 3), mPaintLineGoal);
        canvas.drawLine(mXCanvasStart, (float)(yBarTopBase - yBarYExtend * 2 / 3), mXCanvasEnd, (float)(yBarTopBase - yBarYExtend * 2 / 3), mPaintLineGoal);
    }

    /**
     * Draws the start and stop labels under the chart, then maps each entry's time linearly across
     * the inner width from the score's start to its stop. Each entry covers 900 s after its time,
     * so a run ends 900 s after its last entry. Deep sleep fills a third of the height, light two
     * thirds and awake the full height. Example: a night of 28800 s, inner width 720, a run from
     * 3600 to 5400 spans x 92 to 159.5.
     */
    private void drawBmpCacheDailySleep(Canvas canvas) {
        if (isDailySleep()) {
            TrendDailySleepBackground background = (TrendDailySleepBackground)mTrendBackground;
            background.drawStartTimeIndex(mStrDailySleepStart, mXCanvasStart, mYCanvasEnd + mTimeIndexTextSize);
            background.drawEndTimeIndex(mStrDailySleepStop, mXCanvasEnd, mYCanvasEnd + mTimeIndexTextSize);

            if (mSleepScore != null) {
                long lStartSecond = mSleepScore.mStartTime.getUnixTime();
                long lTotalSecond = mSleepScore.mStopTime.getUnixTime() - lStartSecond;

                float fSectionTop = 0;
                float yBarBottom = mYCanvasEnd;
                float yBarYExtend = mInnerHeight - mTimeHintHeight * 3 / 2;

                int iColorIndex = 0;
                RectF rect = new RectF();
                int sizeOfSleepMove = mSleepScore.mListSleepMove.size();
                // i moves one entry at a time, so every entry of a run draws a block from its own
                // time to the run's end; these overlap in the same color.
                for (int i = 0; i < sizeOfSleepMove; i++) {
                    // Find the last entry of the run with the same level
                    int j = i + 1;
                    for (; j < sizeOfSleepMove; j++) {
                        if (mSleepScore.mListSleepMove.get(i).mLevel != mSleepScore.mListSleepMove.get(j).mLevel) {
                            break;
                        }
                    }
                    j--;

                    // Calculate each rect of deep/light sleep/awake
                    SleepMoveData dataStart = mSleepScore.mListSleepMove.get(i);
                    float fStart = mXCanvasStart + (mInnerWidth * (dataStart.mTime.getUnixTime() - lStartSecond) / lTotalSecond);
                    float fEnd = mXCanvasStart + (mInnerWidth * (mSleepScore.mListSleepMove.get(j).mTime.getUnixTime() + 900L - lStartSecond) / lTotalSecond);

                    // Clamped because the first entry can fall before the start and the last one
                    // plus 900 s can pass the stop.
                    if (fStart < mXCanvasStart) {
                        fStart = mXCanvasStart;
                    }
                    if (fEnd > mXCanvasEnd) {
                        fEnd = mXCanvasEnd;
                    }

                    // A level that is none of these three keeps the previous top and color, which
                    // start as 0 and BAR_ACTIVITY_DAY.
                    if (dataStart.mLevel == SleepLevel.DEEP) {
                        fSectionTop = yBarBottom - yBarYExtend / 3;
                        iColorIndex = BAR_DEEP_SLEEP;
                    } else if (dataStart.mLevel == SleepLevel.LIGHT) {
                        fSectionTop = yBarBottom - yBarYExtend * 2 / 3;
                        iColorIndex = BAR_LIGHT_SLEEP;
                    }
                    else if (dataStart.mLevel == SleepLevel.AWAKE)
                    {
                        fSectionTop = yBarBottom - yBarYExtend;
                        iColorIndex = BAR_AWAKE;
                    }

                    rect.set(fStart, fSectionTop, fEnd, yBarBottom);
                    canvas.drawRect(rect, mBarPaints[iColorIndex]);
                }

                if (mHintPercentage >= 0) {
                    // Time Hint
                }
            }
        }
    }

    private boolean isDailySleep() {
        return mTrendType == TrendType.Sleep && mTrendPeriod == TrendPeriod.Daily;
    }

    /**
     * Makes sure the overlay bitmap matches the view size, then installs a touch listener that
     * replaces any earlier one. startTime and endTime are kept by the listener to label the
     * touched moment.
     */
    public void drawTimeHint(final long startTime, final long endTime) {
        createTimeHintBitmap();

        OnTouchListener onTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The low byte holds the action without the pointer index.
                int iMask = event.getAction() & 0xFF;
                // ACTION_CANCEL hides the hint just as ACTION_UP does.
                boolean isActionUp = iMask == MotionEvent.ACTION_UP || iMask == MotionEvent.ACTION_CANCEL;

                int x = (int) event.getX();
                float percentage = getTouchPercentage(x, isActionUp);

                // The overlay is only redrawn when the fraction changes, but the listener is told
                // on every event.
                if (mHintPercentage != percentage) {
                    mHintPercentage = percentage;
                    updateBmpCacheTimeHint(startTime, endTime);
                }

                if (mOnTimeHintListener != null) {
                    mOnTimeHintListener.onTimeHintUpdated(mHintPercentage);
                }

                // Consuming the event keeps the move events of the gesture coming to this view.
                return true;
            }
        };

        setOnTouchListener(onTouchListener);
    }

    private void createTimeHintBitmap() {
        // Allocates the overlay once the view has a size, and replaces it when its size no longer
        // matches the view.
        if (mBmpCacheTimeHint == null) {
            if (mWidth > 0 && mHeight > 0) {
                mBmpCacheTimeHint = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            }
        } else {
            // Create Bitmap Cache
            if (mBmpCacheTimeHint.getWidth() != mWidth || mBmpCacheTimeHint.getHeight() != mHeight) {
                mBmpCacheTimeHint.recycle();
                mBmpCacheTimeHint = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            }
        }
    }

    /**
     * Example: inner width 700, x 352 gives (352 - 2) / 700 = 0.5; x 900 is capped at 1, and x 0
     * is raised to 0.
     */
    private float getTouchPercentage(int x, boolean isActionUp) {
        float percentage;
        if (isActionUp) {
            percentage = -1;
        } else {
            percentage = (x - mXCanvasStart) / mInnerWidth;
            if (percentage > 1) {
                percentage = 1;
            } else if (percentage < 0) {
                percentage = 0;
            }
        }
        return percentage;
    }

    private void updateBmpCacheTimeHint(long startTime, long endTime) {

        if (mWidth <= 0 || mHeight <= 0) {
            return;
        }

        Canvas canvas = new Canvas(mBmpCacheTimeHint);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // 从屏幕上获得的百分比是有可能大于1.0f的, 去掉有可能出现的误差
        if (mHintPercentage >= 0.0 && mHintPercentage <= 1.0) {

            /* 先画一条竖线 */
            float fLeft = mXCanvasStart + (mInnerWidth * mHintPercentage);
            drawTimeHintLine(canvas, fLeft);

            /* 再画时间hint图片 */
            float fTimeHintWidth = mTimeHintHeight * mBmpTimeHint.getWidth() / mBmpTimeHint.getHeight();
            fLeft -= fTimeHintWidth / 2;
            // The bubble starts centered on the line, then is kept inside the chart.
            fLeft = getLeftBound(fLeft, fTimeHintWidth);

            drawTimeHintBitmap(canvas, fLeft, fTimeHintWidth);

            /* 最后再加上处理后的时间 */
            fLeft += fTimeHintWidth / 2;
            drawTimeHintText(canvas, fLeft, startTime, endTime);
        }

        invalidate();
    }

    /**
     * Dashed line from the chart's bottom up to the underside of the bubble.
     */
    private void drawTimeHintLine(Canvas canvas, float fLeft) {
        canvas.drawLine(fLeft, mYCanvasEnd, fLeft, mYCanvasStart + mTimeHintHeight, mPaintLineGoal);
    }

    /**
     * Keeps the bubble within 0 and inner width minus its width. Example: width 60 and inner width
     * 700 turn -10 into 0 and 660 into 640.
     */
    private float getLeftBound(float fLeft, float fTimeHintWidth) {
        if (fLeft < 0) {
            fLeft = 0;
        }
        if (fLeft > mInnerWidth - fTimeHintWidth) {
            fLeft = mInnerWidth - fTimeHintWidth;
        }
        return fLeft;
    }

    private void drawTimeHintBitmap(Canvas canvas, float fLeft, float fTimeHintWidth) {
        // The bubble sits at the very top of the view and is mTimeHintHeight tall.
        RectF rectDst = new RectF(fLeft, 0, fLeft + fTimeHintWidth, mTimeHintHeight);
        canvas.drawBitmap(mBmpTimeHint, null, rectDst, mPaintLineDivider);
    }

    /**
     * Interpolates the touched time linearly between the two bounds: start 1000, end 4600 and
     * fraction 0.25 give 1900. The baseline sits at two thirds of the bubble's height.
     */
    private void drawTimeHintText(Canvas canvas, float fLeft, long startTime, long endTime) {
        long lTime = startTime + (long) ((endTime - startTime) * mHintPercentage);
        UtilCalendar calTime = new UtilCalendar(lTime);
        canvas.drawText(UtilLocale.calToString(calTime,  UtilLocale.DateFmt.HMa), fLeft, mYCanvasStart + mTimeHintHeight * 2 / 3, mPaintTextSleepTime);
    }
}
